/*
 * Adapts HttpCallbackX to requests whose failure has no payload: the final onFailure, also reached
 * from HttpCallbackX.onError, replaces the inherited failure handling and passes only the error
 * code, with null, through notifyFailure.
 */
package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

public class HttpCallback1<T_success> extends HttpCallbackX<T_success, Types.Ignored> {
    public HttpCallback1(@Nullable MHOperationCallback<? super T_success, Object> callback) {
        super(callback);
    }

    public HttpCallback1() {
        super();
    }

    @Override
    public final void onFailure(int errorCode, Types.Ignored ignored) {
        notifyFailure(errorCode);
    }

    protected void notifyFailure(int errorCode) {
        if (callback != null) {
            callback.onFailure(errorCode, null);
        }
    }
}
