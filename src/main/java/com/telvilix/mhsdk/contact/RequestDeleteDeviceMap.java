/*
 * Builds a POST request to the SECURITY_AP host that removes the link between a user and a device.
 * It carries a device id and a user id and is created with a null callback.
 */
package com.telvilix.mhsdk.contact;

import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 解除用户与设备的绑定。
 */

class RequestDeleteDeviceMap extends RequestContact {
    /**
     * Neither field has a SerializedName annotation, unlike most fields in these requests.
     */
    private String deviceId;
    private String userId;

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "mhuser.unbind.device";
    }

    /**
     * The host type is overridden to SECURITY_AP, the same as the bind request and the bind4device
     * query.
     */
    @Override
    public HostType getHostType() {
        return HostType.SECURITY_AP;
    }


    @Override
    public String getUrlPath() {
        return "/mhuser/unbind/device";
    }

    @Override
    protected boolean validate() {
        // Both ids must be non-empty; if either is empty, validate returns false.
        return !(StringUtil.isEmpty(deviceId) || StringUtil.isEmpty(userId));
    }

    /**
     * Both fields start null, so validate fails until they are assigned.
     */
    protected RequestDeleteDeviceMap() {
        super(null);
    }
}
