/*
 * Sends one request to /contact/transfer/device that names the receiving user as "userid" and
 * lists the device ids under "devices".
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;

/**
 * 将多个自己名下的设备，移交给另一个用户。
 */
class RequestTransferDevices extends RequestContact
{
    RequestTransferDevices(String newAdminId, Collection<String> deviceIds, ICallback callback)
    {
        super(callback);
        this.newAdminId = newAdminId;
        this.deviceIdSet = deviceIds;
    }

    @Override
    public String getName()
    {
        return "contact.transfer.devices";
    }

    @Override
    public String getUrlPath()
    {
        return "/contact/transfer/device";
    }

    @Override
    protected boolean validate()
    {
        // Needs a non-empty new admin id and at least one device id. Duplicate or empty ids inside
        // the collection are not filtered, and the collection is kept by reference.
        return !StringUtil.isEmpty(newAdminId) && deviceIdSet != null && deviceIdSet.size() > 0;
    }

    @SerializedName("userid")
    private final String newAdminId;

    @SerializedName("devices")
    private final Collection<String> deviceIdSet;
}
