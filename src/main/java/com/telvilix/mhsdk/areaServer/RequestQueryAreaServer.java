/*
 * Builds a JSON POST that queries an industry2 endpoint with a dn, a scope, a list of types and a
 * condition object, which Gson writes under the names in the SerializedName annotations. The
 * request is marked synchronous and asks for neither authorization nor HTTPS. Its whole URL is
 * worked out from app preferences on each call.
 */
package com.telvilix.mhsdk.areaServer;

import cn.com.dormetra.util.MHAppPreference;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestQueryAreaServer extends RequestByJson {

    /**
     * Arguments are stored as given; nothing checks them here or in validate.
     */
    public RequestQueryAreaServer(ICallback callback, String dn, String scope, String[] types, Condition condition) {
        super(callback);
        this.dn = dn;
        this.scope = scope;
        this.types = types;
        this.condition = condition;
    }

    @SerializedName("dn")
    private String dn;
    @SerializedName("scope")
    private String scope;
    @SerializedName("types")
    private String[] types;
    @SerializedName("condition")
    private Condition condition;

    /**
     * Serializes as a nested object holding one "type" key.
     */
    public static class Condition {
        @SerializedName("type")
        private String type;

        public Condition(String type) {
            this.type = type;
        }
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public boolean isSync() {
        return true;
    }

    /**
     * The full URL is returned directly, so getUrlPath returns null and is not used to build it:
     * the cloud's address, or the server that the host setting of the other requests names.
     */
    @Override
    public String getFullUrl() {
        MHAppPreference pref = MHAppPreference.getInstance();
        // An empty host falls back to the fixed cloud address; otherwise, with host "h" and port
        // "8080", the result is "h:8080/industry2/query".
        return StringUtil.isEmpty(pref.casHost.getValue()) ? "cloud.example/industry2/query"
                : pref.casHost.getValue() + ":" + pref.httpPort.getValue() + "/industry2/query";
    }

    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public String getName() {
        return ".industry2.query";
    }

    @Override
    public Boolean requireHttps() {
        return false;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    protected boolean validate() {
        return true;
    }
}
