/*
 * Builds the server logout request that LoginService sends with the stored refresh token: a POST
 * to /mhauth/logout on the CAS host, sent without authorization and without accepting gzip. The
 * token goes into the JSON body only when it is non-empty.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

class RequestDeleteTGT extends RequestByJson {
    private final String refreshToken;

    RequestDeleteTGT(String refreshToken, ICallback callback) {
        super(callback);
        this.refreshToken = refreshToken;
    }

    @Override
    public String getName() {
        return "cas.logout";
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public HostType getHostType() {
        return HostType.CAS;
    }

    @Override
    public String getUrlPath() {
        return "/mhauth/logout";
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public boolean acceptGzip() {
        return false;
    }

    /**
     * Adds refresh_token and returns true when the token is non-empty, e.g. "abc" gives
     * {"refresh_token":"abc"}; an empty token adds nothing and returns false. LoginService creates
     * this request only with a non-empty token.
     */
    @Override
    protected boolean makeParams(JsonObject jsonObject) {
        boolean hasParam = false;
        if (!StringUtil.isEmpty(refreshToken)) {
            hasParam = true;
            jsonObject.addProperty("refresh_token", refreshToken);
        }
        return hasParam;
    }
}
