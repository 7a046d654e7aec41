/*
 * Builds the account query, a JSON POST to the CAS host whose only parameter is the running app's
 * version name. The CommonRequest defaults for authorization and gzip apply.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHRuntimeInfo;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

class RequestGetAccountlInfo extends RequestByJson {
    RequestGetAccountlInfo(ICallback callback) {
        super(callback);
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "account";
    }

    @Override
    public HostType getHostType() {
        return HostType.CAS;
    }

    @Override
    public String getUrlPath() {
        return "/mhauth/account";
    }

    @Override
    public boolean makeParams(JsonObject json) {
        // MHRuntimeInfo is read again on each call. A null or empty version name returns false, so
        // getBody returns null.
        if (MHRuntimeInfo.getVersionName() == null || MHRuntimeInfo.getVersionName().length() == 0)
            return false;
        json.addProperty("version", MHRuntimeInfo.getVersionName());
        return true;
    }
}
