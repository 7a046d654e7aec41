/*
 * Base for HTTP callbacks that relay CallbackX outcomes to an optional MHOperationCallback; each
 * forward checks for a null callback first.
 */
package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.MHOperationCallback;

public abstract class HttpCallbackX<T_success, T_failure> extends CallbackX<T_success, T_failure> {
    /**
     * Package-private, so that an anonymous subclass elsewhere (e.g. in LoginService.doLogout) that
     * names "callback" reaches its enclosing method's callback, not this field.
     */
    MHOperationCallback<? super T_success, ? super T_failure> callback;

    protected HttpCallbackX(@Nullable MHOperationCallback<? super T_success, ? super T_failure> callback) {
        this.callback = callback;
    }

    protected HttpCallbackX() {
        this(null);
    }

    @Override
    public final void onError(Exception error) {
        // Exceptions are turned into failures: toErrorCode maps the exception to a code, and
        // because onFailure is a virtual call, a subclass's failure override handles errors too.
        onFailure(MHOperationCallback.toErrorCode(error), null);
    }

    @Override
    protected void onSuccess(@Nullable T_success t_success) {
        // CallbackX's own handling runs before the wrapped callback sees the value; onFailure
        // below keeps the same order.
        super.onSuccess(t_success);
        if (callback != null) {
            callback.onSuccess(t_success);
        }
    }

    @Override
    protected void onFailure(int errorCode, @Nullable T_failure t_failure) {
        super.onFailure(errorCode, t_failure);
        if (callback != null) {
            callback.onFailure(errorCode, t_failure);
        }
    }
}
