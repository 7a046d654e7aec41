/*
 * Request named pgm.conf.synclayout that targets /conf/{id}/ginfo. Its only serialized field is
 * controlInfo, which starts as a new ControlInfo.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

public class RequestCancelSysncControl extends RequestConf {

    RequestCancelSysncControl(String id, ICallback mCallback) {
        super(mCallback);
        this.conferenceID = id;
    }

    @SerializedName("controlInfo")
    ControlInfo controlInfo = new ControlInfo();
    /**
     * Transient, so it is kept out of Gson output. It is set only by the constructor and read only
     * by getUrlPath.
     */
    private transient String conferenceID;

    @Override
    public String getName() {
        return "pgm.conf.synclayout";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceID + "/ginfo";
    }

    @Override
    protected boolean validate() {
        return true;
    }
}
