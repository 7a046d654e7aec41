/*
 * Switches a conference's ppt flag through the ginfo path, keyed by the transient conferenceID;
 * ppt is the only Gson field.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

public class RequestSetToPPTState extends RequestConf {

    private transient String conferenceID;

    @SerializedName("ppt")
    boolean ppt;

    RequestSetToPPTState(String conferenceID, boolean ppt, ICallback callback) {
        super(callback);
        this.conferenceID = conferenceID;
        this.ppt = ppt;
    }

    @Override
    public String getName() {
        return "conf.modify.toPPT.model";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceID + "/ginfo";
    }

    /**
     * Accepts every instance without checking conferenceID or ppt.
     */
    @Override
    protected boolean validate() {
        return true;
    }

    /**
     * Has no fields, so a decoded reply carries no data.
     */
    static class SuccessRsp {

    }
}
