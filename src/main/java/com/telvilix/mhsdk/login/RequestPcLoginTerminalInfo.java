/*
 * Sends a caller-supplied JsonObject under the key terminal to the PC terminal info path, built on
 * RequestPcLogin.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

class RequestPcLoginTerminalInfo extends RequestPcLogin {

    @SerializedName("terminal")
    private final JsonObject terminalInfo;

    RequestPcLoginTerminalInfo(JsonObject terminalInfo, ICallback callback) {
        super(callback);
        this.terminalInfo = terminalInfo;
    }

    @Override
    public String getName() {
        return "pclogin.terminal_info";
    }

    @Override
    public String getUrlPath() {
        return "/pclogin/terminalinfo";
    }

    /**
     * Only a null object fails validation. An empty JsonObject passes and is sent as-is.
     */
    @Override
    protected boolean validate() {
        return terminalInfo != null;
    }
}
