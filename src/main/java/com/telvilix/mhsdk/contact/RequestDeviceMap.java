/*
 * Builds a POST request to the SECURITY_AP host that binds a device using a device id, a search
 * key and a verification code. Rather than using the annotated field names, makeParams copies the
 * three values into the outgoing JsonObject under its own keys. It reports false when any value is
 * empty. The request is created with a null callback.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 绑定一个设备。
 */
class RequestDeviceMap extends RequestContact {
    @SerializedName("deviceID")
    private String deviceID;

    @SerializedName("searchKey")
    private String searchKey;

    @SerializedName("verCode")
    private String verCode;


    @Override
    public boolean makeParams(JsonObject object) {
        boolean valid;
        // All three values are required; if any one is empty, nothing is added to object.
        if (StringUtil.isEmpty(deviceID) || StringUtil.isEmpty(searchKey) || StringUtil.isEmpty(verCode)) {
            valid = false;
        } else {
            object.addProperty("deviceid", deviceID);
            // searchKey is written under phoneNumber, and deviceID under lowercase deviceid, so
            // these keys differ from the SerializedName values above.
            object.addProperty("phoneNumber", searchKey);
            object.addProperty("verCode", verCode);
            valid = true;
        }
        return valid;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "contact.bind_device";
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY_AP;
    }


    @Override
    public String getUrlPath() {
        return "/mhuser/bind/device";
    }

    /**
     * The fields start null, so makeParams returns false until all three are assigned.
     */
    protected RequestDeviceMap() {
        super(null);
    }

}
