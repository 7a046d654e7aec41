/*
 * Asks for the conference history display of one conference with a POST to a fixed path, sending
 * the id in the JSON under confID.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestCheckLiveStatus extends RequestConf {
    /**
     * Not transient, because here the id travels in the body under confID; the path is fixed and
     * does not contain it.
     */
    @SerializedName("confID")
    private final String confID;

    public RequestCheckLiveStatus(String confID,ICallback callback) {
        super(callback);
        this.confID=confID;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "mhistoryconf.display.confhistory";
    }

    @Override
    public String getUrlPath() {
        return "/mhistoryconf/display/confhistory";
    }

    @Override
    protected boolean validate() {
        // The request fails validation whenever StringUtil.isEmpty reports confID as empty.
        return !StringUtil.isEmpty(confID);
    }
}
