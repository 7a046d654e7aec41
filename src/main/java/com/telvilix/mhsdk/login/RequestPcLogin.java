/*
 * Forwards the subclass's callback unchanged to RequestByJson. Because it is abstract and
 * package-private, only login-package classes extend it.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Base of the PC-login requests: JSON POST of the subclass's fields to the PGM host, with
 * authorization.
 */
abstract class RequestPcLogin extends RequestByJson {
    RequestPcLogin(ICallback callback) {
        super(callback);
    }
}
