/*
 * Shared base of the enterprise requests. It only hands the callback to RequestByJson and adds no
 * fields or behaviour of its own.
 */
package com.telvilix.mhsdk.enterprise;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Base of the enterprise address-book requests (/address2/...): a JSON-body POST to the PGM host
 * with authorization (the RequestByJson defaults); subclasses change the method where needed.
 */
abstract class RequestEnterprise extends RequestByJson {

    RequestEnterprise(ICallback callback) {
        super(callback);
    }
}
