/*
 * Exchanges a refresh token through a JSON POST to the refresh path on the security host. It is
 * sent without authorization, and its body holds only refresh_token.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestRefreshToken extends RequestByJson {

    private String refreshToken;

    public RequestRefreshToken(String refreshToken, ICallback callback) {
        super(callback);
        this.refreshToken = refreshToken;
    }

    @Override
    public String getName() {
        return "token.refresh";
    }

    @Override
    public String getUrlPath() {
        return "/mhauth/refresh";
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
    }

    /**
     * Overriding makeParams bypasses validate and field serialization. A null or empty token
     * returns false, so getBody returns null.
     */
    @Override
    protected boolean makeParams(JsonObject json) {
        if (this.refreshToken == null || this.refreshToken.length() == 0)
            return false;
        json.addProperty("refresh_token", refreshToken);
        return true;
    }

}
