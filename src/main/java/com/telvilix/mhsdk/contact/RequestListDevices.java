/*
 * Builds a request that sends a single user id to list that user's devices, named
 * pgm.contact.listDevices, and requires the id to be non-empty.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

//查询用户拥有的所有设备，单个用户id。
class RequestListDevices extends RequestContact {
    /**
     * This field is package-private and not final, unlike the other request fields, so code in the
     * same package can change it after construction.
     */
    @SerializedName("id")
    String id;

    RequestListDevices(String id, ICallback callback) {
        super(callback);
        this.id = id;
    }


    @Override
    public String getName() {
        return "pgm.contact.listDevices";
    }

    @Override
    public String getUrlPath() {
        return "/contact/list/devices";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(id);
    }

}
