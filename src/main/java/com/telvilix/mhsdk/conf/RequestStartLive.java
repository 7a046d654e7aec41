/*
 * Starts a live broadcast by sending conferID and the shared value to a fixed path. Unlike the
 * ginfo requests, the conference id here is a Gson field and not part of the URL.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestStartLive extends RequestConf {

    @SerializedName("conferID")
    private final String conferID;

    @SerializedName("shared")
    private final int    shared;

    public RequestStartLive(String conferID, int shared, ICallback callback) {
        super(callback);
        this.conferID = conferID;
        this.shared = shared;
    }

    @Override
    public String getName() {
        return "pgm.conf.startlive";
    }

    @Override
    public String getUrlPath() {
        return "/mhistoryconf/live/start";
    }

    /**
     * Only conferID is checked, so any shared value passes.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(conferID);
    }

}
