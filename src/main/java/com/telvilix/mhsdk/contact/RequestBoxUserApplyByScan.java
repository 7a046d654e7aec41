/*
 * Builds a request carrying one device id for the scanbind path under the name box.user.apply; the
 * callback goes to the parent.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestBoxUserApplyByScan extends RequestContact {
    @SerializedName("deviceid")
    private final String deviceId;

    RequestBoxUserApplyByScan(String deviceId, ICallback callback) {
        super(callback);
        this.deviceId = deviceId;
    }

    @Override
    public String getName() {
        return "box.user.apply";
    }

    @Override
    public String getUrlPath() {
        return "/contact/device/scanbind";
    }

    @Override
    protected boolean validate() {
        // The id is the only required value; if StringUtil.isEmpty reports it empty, validate
        // returns false.
        return !StringUtil.isEmpty(deviceId);
    }


}
