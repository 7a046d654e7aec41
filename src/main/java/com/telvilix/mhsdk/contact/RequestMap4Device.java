/*
 * Builds a GET request to the SECURITY_AP host for the bind4device query, and requires
 * authorization. It has no fields of its own and adds no parameters. The reply lists bind entries,
 * each with a device id, a role, a search key and a user id.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.IRequestAPI;

import java.util.List;

/**
 * 查询一个设备绑定的所有用户。
 */

class RequestMap4Device extends RequestContact {

    @Override
    public boolean makeParams(JsonObject object) {
        // Adds nothing to object and returns false.
        return false;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    @Override
    public String getName() {
        // Unlike the other names here, this one uses slashes and matches the URL path without its
        // leading slash.
        return "mhuser/query/bind4device";
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY_AP;
    }

    @Override
    public boolean requireAuthorization() {
        // Returns true; no other request here overrides this.
        return true;
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/query/bind4device";
    }

    protected RequestMap4Device() {
        super(null);
    }


    public static class SuccessRsp {
        @SerializedName("bindinfo")
        public List<BindInfoBean> bindinfo;

        public static class BindInfoBean {
            /**
             * deviceID is read as a long, while the requests here send device ids as strings.
             */
            @SerializedName("deviceID")
            public long deviceID;
            @SerializedName("role")
            public String role;
            @SerializedName("searchKey")
            public String searchKey;
            @SerializedName("userID")
            public String userID;
        }
    }
}
