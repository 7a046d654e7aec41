/*
 * Builds a POST request that sends a notification JSON object and a collection of receiver ids to
 * "/mhoper/authpub". The success response carries ret, msg and a data object listing the legal
 * receivers.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;

import java.util.Collection;
import java.util.List;

/**
 * 模块: CONTACT
 *
 * <h1>返回:</h1>
 * <table summary="">
 * <tr>
 *     <td colspan="2">成功得到以下字段:</td>
 * </tr>
 * <tr>
 *      <td>legal_receivers</td> <td>合法的接收者列表</td>
 * </tr>
 * </table>
 */


public class RequestAuthPush extends RequestContact{
    RequestAuthPush(Collection<String> receivers, JsonObject notify, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.receivers = receivers;
        this.notify = notify;
    }

    @SerializedName("receivers")
    private final Collection<String> receivers;   //接收人列表

    @SerializedName("notify")
    private final JsonObject notify;

    @Override
    public IRequestAPI.Method getMethod() {
        // Declares POST itself instead of taking the method from the base request.
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "mhoper.authpub";
    }

    @Override
    public String getUrlPath() {
        return "/mhoper/authpub";
    }

    @Override
    protected boolean validate() {
        // An empty receiver collection fails validation. One or more receivers pass, whatever the
        // notify content holds.
        return receivers.size() > 0;
    }

    public static class SuccessRsp{
        @SerializedName("ret")
        public String ret;

        @SerializedName("msg")
        public String msg;

        @SerializedName("data")
        public Data data;

        /**
         * Non-static inner class that Gson fills from the "data" object of the response.
         */
        public class Data{
            @SerializedName("legal_receivers")
            public List<String> legal_receivers;
        }
    }
}
