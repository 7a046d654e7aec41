/*
 * Base class for GET requests that send no body. buildFormBody always returns null, so getBody
 * does as well.
 */
package com.telvilix.mhsdk.network.http;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public abstract class RequestGet extends CommonRequest {
    @Override
    public RequestBody getBody() {
        return buildFormBody();
    }

    public RequestGet(ICallback callback) {
        super(callback);
    }


    public FormBody buildFormBody() {
        return null;
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }
}
