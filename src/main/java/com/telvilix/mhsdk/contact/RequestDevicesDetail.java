/*
 * Looks up devices by id and returns each device's sn, its admin and its bound users, named
 * contact.device_detail. The device ids go out under the users key, and validate needs at least
 * one. The reply uses users both as the key for the device list and, inside each device, for that
 * device's bound users.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

//通过设备id查询当前绑定设备的人
public class RequestDevicesDetail extends RequestContact {
    /**
     * These ids are sent as strings, while the reply's DeviceInfo reads id as a long.
     */
    @SerializedName("users")
    private final Collection<String> ids;

    RequestDevicesDetail(Collection<String> ids, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.ids = ids;
    }

    @Override
    public String getName() {
        return "contact.device_detail";
    }

    @Override
    public String getUrlPath() {
        return "/contact/device/detail";
    }

    @Override
    protected boolean validate() {
        // ids must be non-null, and an empty collection gives false.
        return ids.size() > 0;
    }

    public static class SuccessRsp {
        @SerializedName("users")
        @Nullable
        public List<DeviceInfo> deviceInfos;

        public static class DeviceInfo {
            /**
             * admin and the nested users list are Nullable, so check both before use.
             */
            @SerializedName("admin")
            @Nullable
            public UserBean admin;
            @SerializedName("id")
            public long id;
            @SerializedName("sn")
            public String sn;
            @SerializedName("users")
            @Nullable
            public List<UserBean> users;

            public static class UserBean {
                @SerializedName("id")
                public long id;
                @SerializedName("nickname")
                public String nickname;
            }
        }
    }
}
