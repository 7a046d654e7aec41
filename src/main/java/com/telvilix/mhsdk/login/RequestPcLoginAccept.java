/*
 * Sends the loginkey given at construction to the PC login accept path, built on RequestPcLogin.
 * The SerializedName annotation names the key loginkey.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestPcLoginAccept extends RequestPcLogin {
    @SerializedName("loginkey") private final String loginkey;

    RequestPcLoginAccept(String loginkey, ICallback callback) {
        super(callback);
        this.loginkey = loginkey;
    }

    @Override
    public String getName() {
        return "pclogin.accept";
    }

    @Override
    public String getUrlPath() {
        return "/pclogin/acceptpcauth";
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
