/*
 * Shared base of the contact module's requests. It only passes the callback to RequestByJson and
 * adds no fields or overrides of its own.
 */
package com.telvilix.mhsdk.contact;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Base of the contact module's requests: a JSON-body POST to the PGM host with authorization
 * (the RequestByJson defaults). Subclasses give the name and URL path, and override the method,
 * host or body where they differ.
 */
abstract class RequestContact extends RequestByJson {

    RequestContact(ICallback callback) {
        super(callback);
    }
}
