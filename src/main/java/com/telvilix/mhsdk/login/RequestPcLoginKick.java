/*
 * Names itself "pclogin.kick" and targets /pclogin/kickpc. It relies on RequestPcLogin for the
 * method, host, body and authorization.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.ICallback;

/**
 * Logs this account's PC client out; the body is an empty JSON object.
 */
class RequestPcLoginKick extends RequestPcLogin {
    RequestPcLoginKick(ICallback callback) {
        super(callback);
    }

    @Override
    public String getName() {
        return "pclogin.kick";
    }

    @Override
    public String getUrlPath() {
        return "/pclogin/kickpc";
    }
}
