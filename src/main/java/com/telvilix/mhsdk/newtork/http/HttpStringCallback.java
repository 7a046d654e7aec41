/*
 * Relays a string result, turning a null string into failure code -3 while allowNull is false.
 */
package com.telvilix.mhsdk.newtork.http;

public class HttpStringCallback extends HttpCallbackX<String, String> {
    private boolean allowNull;

    @Override
    protected void onSuccess(String string) {
        if (string == null && !allowNull) {
            onFailure(-3, null);
        } else {
            super.onSuccess(string);
        }
    }
}
