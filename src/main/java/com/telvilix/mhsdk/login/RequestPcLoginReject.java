/*
 * Sends the loginkey given at construction to the PC login reject path, built on RequestPcLogin.
 * The SerializedName annotation names the key loginkey.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestPcLoginReject extends RequestPcLogin {
    @SerializedName("loginkey") private final String loginkey;

    RequestPcLoginReject(String loginkey, ICallback callback) {
        super(callback);
        this.loginkey = loginkey;
    }

    @Override
    public String getName() {
        return "pclogin.reject";
    }

    @Override
    public String getUrlPath() {
        return "/pclogin/rejectlogin";
    }

    /**
     * Rejects the request whenever StringUtil.isEmpty reports the loginkey as empty, so a missing
     * key stops the call.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(loginkey);
    }
}
