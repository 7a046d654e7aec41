/*
 * Sets a conference's control mode by sending the mode string to the conference's ginfo path,
 * which is built from the transient conference id.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestSetControlMode extends RequestConf {

    private final transient String conferenceId;

    @SerializedName("mode")
    private final String mode;

    RequestSetControlMode(String conferenceId, String mode, ICallback callback) {
        super(callback);
        this.conferenceId = conferenceId;
        this.mode = mode;
    }

    @Override
    public String getName() {
        return "pgm.conf.set";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceId + "/ginfo";
    }

    /**
     * Both values must be non-empty, so a null mode fails the second check even when the id is
     * set.
     */
    @Override
    protected boolean validate() {
        if (StringUtil.isEmpty(conferenceId)) return false;
        if (StringUtil.isEmpty(mode)) return false;
        return true;
    }
}
