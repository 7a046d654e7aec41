/*
 * Builds a request that binds several users to one device. It sends a device id, a collection of
 * user ids and a comment under the name box.user.add. All three fields are fixed at construction,
 * the callback goes to the RequestContact parent, and validate decides whether the values are
 * usable.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;

//用于设备绑定操作的请求。
class RequestBoxUserAdd extends RequestContact {
    @SerializedName("deviceid")
    private final String deviceId;
    /**
     * Serialized under the key contacts even though it holds user ids; it needs at least one entry
     * for validate to pass.
     */
    @SerializedName("contacts")
    private final Collection<String> newUserIds;
    /**
     * The comment is not checked by validate, so a null or empty value is accepted.
     */
    @SerializedName("comment")
    private final String comment;

    RequestBoxUserAdd(String deviceId,
                      Collection<String> newUserIds,
                      String comment,
                      ICallback callback) {
                super(callback);
        this.deviceId = deviceId;
        this.newUserIds = newUserIds;
        this.comment = comment;
    }

    @Override
    public String getName() {
        return "box.user.add";
    }

    @Override
    public String getUrlPath() {
        return "/contact/device/addbinders";
    }

    @Override
    protected boolean validate() {
        // The null test comes before size() so that a null collection short-circuits instead of
        // throwing. For example, deviceId "d1" with an empty list gives false, and with ["u1"]
        // gives true.
        return !(StringUtil.isEmpty(deviceId) || newUserIds == null || newUserIds.size() <= 0);
    }

}
