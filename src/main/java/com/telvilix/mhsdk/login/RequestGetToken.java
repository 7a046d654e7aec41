/*
 * Requests a token with an empty form POST to the login path on the CAS host. RequestDigest uses
 * the same path on the security host; this request, unlike that one, requires authorization.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByForm;

import okhttp3.FormBody;

class RequestGetToken extends RequestByForm  {
    RequestGetToken(ICallback callback) {
        super(callback);
    }

    @Override
    public String getName() {
        return "login.token";
    }

    @Override
    public HostType getHostType() {
        return HostType.CAS;
    }

    @Override
    public String getUrlPath() {
        return "/mhauth/login";
    }

    @Override
    public boolean requireAuthorization() {
        return true;
    }

    @Override
    public boolean acceptGzip() {
        return false;
    }

    /**
     * No fields are needed, so returning true yields an empty, non-null form body.
     */
    @Override
    protected boolean populateForm(FormBody.Builder builder) {
        return true;
    }
}
