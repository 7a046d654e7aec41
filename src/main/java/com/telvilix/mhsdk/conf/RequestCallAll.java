/*
 * Asks the server to call all members of a conference through /conf/{id}/callall. Only the
 * required string is serialized, and the transient confId fills the path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types;

class RequestCallAll extends RequestConf {

    private final transient String confId;

    @SerializedName("required")
    private final String required;

    RequestCallAll(String confId, String required, CallbackX<Types.Ignored, Types.Ignored> callback) {
        super(callback);
        this.confId = confId;
        this.required = required;
    }

    @Override
    public String getName() {
        return "conf.call_all";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/callall";
    }

    @Override
    protected boolean validate() {
        // Rejects an empty conference id before the request is sent.
        return !StringUtil.isEmpty(confId);
    }
}
