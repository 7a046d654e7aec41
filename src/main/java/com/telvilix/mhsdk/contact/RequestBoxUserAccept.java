/*
 * Sends a device id to "/contact/device/acceptbind" as "box.user.accept", with an untyped
 * callback.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestBoxUserAccept extends RequestContact {
    RequestBoxUserAccept(String deviceId, ICallback callback) {
        super(callback);
        this.deviceId = deviceId;
    }

    @SerializedName("deviceid")
    private final String deviceId;      //string	设备id

    @Override
    public String getName() {
        return "box.user.accept";
    }

    @Override
    public String getUrlPath() {
        return "/contact/device/acceptbind";
    }

    @Override
    protected boolean validate() {
        // The request is valid only with a non-empty device id.
        return !StringUtil.isEmpty(deviceId);
    }

}
