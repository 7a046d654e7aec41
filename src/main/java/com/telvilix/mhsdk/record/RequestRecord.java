/*
 * Forwards the caller's callback unchanged to RequestByJson. Because it is abstract and
 * package-private, record requests are defined only inside this package.
 */
package com.telvilix.mhsdk.record;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Base of the history-record requests (legal advice, law help, mediation, conference history): a
 * JSON-body POST to the PGM host with authorization (the RequestByJson defaults).
 */
abstract class RequestRecord extends RequestByJson {

    RequestRecord(ICallback callback) {
        super(callback);
    }
}
