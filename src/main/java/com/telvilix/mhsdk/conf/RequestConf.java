/*
 * Only forwards the callback to RequestByJson; since the class is package-private, its subclasses
 * are built inside com.telvilix.mhsdk.conf.
 */
package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Base of the conference module's requests: a JSON-body POST to the PGM host with authorization
 * (the RequestByJson defaults). Subclasses give the name and URL path, and override the method,
 * body or validation where they differ.
 */
abstract class RequestConf extends RequestByJson {

    RequestConf(ICallback callback) {
        super(callback);
    }
}
