/*
 * Describes the login digest call: a JSON POST to the security host's login path, sent without
 * authorization and without accepting gzip, whose body holds the username, type and appkey given
 * at construction.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestDigest extends RequestByJson {
    private final String username;
    private final String type;
    private final String appKey;

    public RequestDigest(String username, String type, String appKey, ICallback callback) {
        super(callback);
        this.username = username;
        this.type = type;
        this.appKey = appKey;
    }

    @Override
    public String getName() {
        return "login.digest";
    }

    @Override
    public String getUrlPath() {
        return "/mhauth/login";
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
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
     * Overriding makeParams bypasses RequestByJson's validate and field serialization. A null
     * username or type returns false, so getBody returns null and no body is built. appKey is
     * added without any check.
     */
    @Override
    protected boolean makeParams(JsonObject json) {
        //这里可以验证用户名是否满足某种特定条件
        if (username == null || type == null)
            return false;
        json.addProperty("username", username);
        json.addProperty("type", type);
        json.addProperty("appkey", appKey);
        return true;
    }
}
