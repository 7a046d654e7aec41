/*
 * Lab requests inherit all request behavior from RequestByJson, and the package-private
 * constructor keeps subclasses inside this package.
 */
package com.telvilix.mhsdk.lab;

import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Base of the lab (exam room) requests: a JSON-body POST to the PGM host with authorization (the
 * RequestByJson defaults); replies are {ret, msg, data}. The requests are built without a
 * callback.
 */
abstract class RequestLab extends RequestByJson {

    RequestLab() {
        super(null);
    }
}
