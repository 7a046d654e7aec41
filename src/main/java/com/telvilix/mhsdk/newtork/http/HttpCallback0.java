/*
 * Adapts HttpCallback1 to requests whose success has no payload: the final onSuccess drops the
 * Types.Ignored value, and notifySuccess reports null to the wrapped callback without running
 * HttpCallbackX's own success handling.
 */
package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

public class HttpCallback0 extends HttpCallback1<Types.Ignored> {
    public HttpCallback0(@Nullable MHOperationCallback<Object, Object> callback) {
        super(callback);
    }

    public HttpCallback0() {
        super();
    }

    @Override
    public final void onSuccess(Types.Ignored ignored) {
        notifySuccess();
    }

    protected void notifySuccess() {
        if (callback != null) {
            ((MHOperationCallback)callback).onSuccess(null);
        }
    }
}
