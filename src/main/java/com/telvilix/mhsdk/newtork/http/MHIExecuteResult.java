package com.telvilix.mhsdk.newtork.http;

import com.telvilix.mhsdk.login.AuthorizationInfo;

import okhttp3.Response;

/**
 * Posted on MHCore's event bus after every request: the authorization it was sent with, and its
 * response or its error.
 */
public interface MHIExecuteResult {
    /**
     * null when the request was sent without authorization.
     */
    AuthorizationInfo getAuthorizationInfo();

    /**
     * null when no HTTP response arrived.
     */
    Response getResponse();

    /**
     * The failure's exception; null on a response, and on a failure without an exception.
     */
    Exception getError();
}
