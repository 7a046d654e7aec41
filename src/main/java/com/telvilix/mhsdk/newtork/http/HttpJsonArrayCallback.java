/*
 * Relays a JSON array result, but while allowNull is false a null array becomes failure code -3
 * instead of a success.
 */
package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.Nullable;

import com.google.gson.JsonArray;

public class HttpJsonArrayCallback extends HttpCallbackX<JsonArray, JsonArray> {
    private boolean allowNull;

    @Override
    protected void onSuccess(@Nullable JsonArray jsonArray) {
        if (jsonArray == null && !allowNull) {
            onFailure(-3, null);
        } else {
            super.onSuccess(jsonArray);
        }
    }
}
