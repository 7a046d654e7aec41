/*
 * Leaves a conference through /conf/{id}/member/quit, sending myMid under the key mid.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

class RequestExitConf extends RequestConf {

    @SerializedName("mid")
    private String myMid;
    private transient String  confId;

    protected RequestExitConf() {
        // Takes no arguments and passes a null callback. The fields are non-final and start null
        // until they are assigned.
        super(null);
    }

    @Override
    public String getName() {
        return "conf.exit";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/member/quit";
    }
    @Override
    protected boolean validate() {
        // Only confId is checked; a null myMid still passes.
        return !StringUtil.isEmpty(confId);
    }
}
