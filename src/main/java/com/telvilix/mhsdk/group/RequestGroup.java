/*
 * Shared base of the group module's requests. It only hands the callback to RequestByJson and adds
 * no fields or overrides of its own.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Base of the group module's requests: a JSON-body POST to the PGM host with authorization
 * (the RequestByJson defaults). Subclasses give the name and URL path, and override the body or
 * validation where they differ.
 */
abstract class RequestGroup extends RequestByJson {

    RequestGroup(ICallback callback) {
        super(callback);
    }
}
