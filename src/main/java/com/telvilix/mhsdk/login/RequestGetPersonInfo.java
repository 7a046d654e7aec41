/*
 * Requests the display profile from the security host as a GET that needs authorization, does not
 * accept gzip and sends no parameters.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByForm;

import okhttp3.FormBody;

public class RequestGetPersonInfo extends RequestByForm {
    public RequestGetPersonInfo(ICallback callback) {
        super(callback);
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    @Override
    public String getName() {
        return "mhuser.display.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/display/profile";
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
     * Adds no fields and returns true, so buildFormBody returns an empty form rather than null.
     * Returning false here would make getBody return null.
     */
    @Override
    protected boolean populateForm(FormBody.Builder builder) {
        return true;
    }
}
