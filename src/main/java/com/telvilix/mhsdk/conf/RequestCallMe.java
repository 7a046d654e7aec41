/*
 * Describes the call-me request for a conference: confId forms the path /conf/{id}/callme, and
 * device and mbrType are the serialized fields.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

/**
 * 呼叫我
 *
 */

class RequestCallMe extends RequestConf {

    @SerializedName("device")
    private final String device;
    @SerializedName("mbrType")
    private final String mbrType;
    private final transient String confId;

    RequestCallMe(String confId, String device, boolean is3DL, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.device = device;
        // When is3DL is false, mbrType is the empty string rather than null, so Gson still writes
        // the mbrType key.
        this.mbrType = is3DL ? "CONTROL" : "";
    }

    @Override
    public String getName() {
        return "pgm.conf.callme";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/callme";
    }

    @Override
    protected boolean validate() {
        // No field is checked, so a null confId still passes.
        return true;
    }
}
