/*
 * Sends a timeout value for a conference to the ginfo path, which is built from the transient
 * conference id.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestTimeoutContinue extends RequestConf {

    private final transient String conferenceId;

    @SerializedName("timeout")
    private final int              timeout;

    RequestTimeoutContinue(String conferenceId, int timeout, ICallback callback) {
        super(callback);
        this.conferenceId = conferenceId;
        this.timeout = timeout;
    }

    @Override
    public String getName() {
        return "pgm.conf.timeoutContinue";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceId + "/ginfo";
    }

    /**
     * Needs a non-empty id and a timeout above zero, so 0 or any negative value makes validate
     * return false.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(conferenceId) && timeout > 0;
    }

}
