/*
 * Relays a JSON object result; unless allowNull was passed as true, a null object becomes failure
 * code -3.
 */
package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MHOperationCallback;

public class HttpJsonObjectCallback extends HttpCallbackX<JsonObject, JsonObject> {
    private final boolean allowNull;

    public HttpJsonObjectCallback(MHOperationCallback<JsonObject, JsonObject> realCallback, boolean allowNull) {
        super(realCallback);
        this.allowNull = allowNull;
    }

    public HttpJsonObjectCallback(boolean allowNull) {
        // Without a wrapped callback, outcomes only reach CallbackX.
        super(null);
        this.allowNull = allowNull;
    }

    public HttpJsonObjectCallback(MHOperationCallback.SimpleCallback realCallback, boolean allowNull) {
        super(realCallback);
        this.allowNull = allowNull;
    }

    @Override
    protected void onSuccess(@Nullable JsonObject jsonObject) {
        // Example: with allowNull false, a null result calls onFailure(-3, null), so the wrapped
        // callback gets a failure and no onSuccess.
        if (jsonObject == null && !allowNull) {
            onFailure(-3, null);
        } else {
            super.onSuccess(jsonObject);
        }
    }
}
