/*
 * Builds a request that unbinds a collection of user ids from one device, named box.user.remove.
 * The device id and the user ids are fixed at construction and the callback is handed to the
 * parent.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;

/**
 * 将给定id的用户从设备解绑.
 */
class RequestBoxUserRemove extends RequestContact {
    @SerializedName("deviceid")
    private final String deviceId;
    /**
     * Serialized under the key contacts, the same key the add request uses for its user ids.
     */
    @SerializedName("contacts")
    private final Collection<String> userIds;

    RequestBoxUserRemove(String deviceId, Collection<String> userIds, ICallback callback) {
        super(callback);
        this.deviceId = deviceId;
        this.userIds = userIds;
    }

    @Override
    public String getName() {
        return "box.user.remove";
    }

    @Override
    public String getUrlPath() {
        return "/contact/device/unbind";
    }

    @Override
    protected boolean validate() {
        // The null check runs before size(), so a null collection gives false rather than an
        // exception. An empty deviceId or an empty collection also gives false.
        return !(StringUtil.isEmpty(deviceId) || userIds == null || userIds.size() <= 0);
    }

}
