/*
 * Sends a PUT to /conf/{id}/aff. applyFloor is the only serialized field, while the transient
 * confId goes into the path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;

class RequestApplyFloor extends RequestConf {

    private final transient String confId;

    @SerializedName("applyFloor")
    private final boolean applyFloor;

    RequestApplyFloor(String confId, boolean applyFloor, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.applyFloor = applyFloor;
    }

    @Override
    public String getName() {
        return "pgm.conf.apply";
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.PUT;
    }

    @Override
    public String getUrlPath() {
        return "/conf/"+confId+"/aff";
    }
    @Override
    protected boolean validate() {
        // Always passes, so an empty confId gives the path "/conf//aff".
        return true;
    }
}
