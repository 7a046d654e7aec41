/*
 * Builds a request that sends one order sequence value under the name contact.fetch.devices;
 * validate requires the value to be non-empty.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestFetchBox extends RequestContact {
    /**
     * The value is stored as oid but sent under the key order_seq.
     */
    @SerializedName("order_seq")
    private final String oid;

    RequestFetchBox(String oid, ICallback callback) {
        super(callback);
        this.oid = oid;
    }

    @Override
    public String getName() {
        return "contact.fetch.devices";
    }

    @Override
    public String getUrlPath() {
        return "/contact/fetch/devices";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(oid);
    }

}
