/*
 * Builds a POST request that sends one order sequence value to the fetch order path, named
 * contact.fetch.order. It turns off the HTTPS requirement and requires a non-empty oid.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

//查询某个订单的信息。
public class RequestFetchOrder extends RequestContact {
    /**
     * The value is stored as oid but serialized as order_seq, the same key the fetch devices
     * request uses.
     */
    @SerializedName("order_seq")
    private final String oid;

    RequestFetchOrder(String oid, ICallback callback) {
        super(callback);
        this.oid = oid;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "contact.fetch.order";
    }

    @Override
    public String getUrlPath() {
        return "/contact/fetch/order";
    }

    /**
     * Returns false, so this request does not require HTTPS; it is the only request here that
     * overrides this.
     */
    @Override
    public Boolean requireHttps() {
        return false;
    }

    @Override
    protected boolean validate() {
        // An empty oid gives false.
        return !StringUtil.isEmpty(oid);
    }

}
