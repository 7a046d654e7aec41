/*
 * Sends the bindkey given at construction to the PC bind accept path, built on RequestPcLogin. The
 * SerializedName annotation names the key bindkey.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestPcLoginBindAccept extends RequestPcLogin {

    @SerializedName("bindkey") private final String bindkey;

    RequestPcLoginBindAccept(String bindkey, ICallback callback) {
        super(callback);
        this.bindkey = bindkey;
    }

    @Override
    public String getName() {
        return "pclogin.bind.accept";
    }

    @Override
    public String getUrlPath() {
        return "/pclogin/acceptbind";
    }

    /**
     * Rejects the request whenever StringUtil.isEmpty reports the bindkey as empty, so a missing
     * key stops the call.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(bindkey);
    }
}
