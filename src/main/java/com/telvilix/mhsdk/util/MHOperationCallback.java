/*
 * Defines the result contract for asynchronous SDK operations, plus ready-made subclasses that fix
 * its two payload types. SimpleCallback drops both payloads and routes to onDone/onError.
 * JsonCallback and StringCallback fix the types and do nothing by default. ErrorMessageCallback
 * keeps only a failure message, and MHProgressCallback adds progress reports. The static helpers
 * give one error code for any exception and deliver a payload-free success on the main thread.
 */
package com.telvilix.mhsdk.util;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * The SDK's asynchronous result callback: exactly one of onSuccess / onFailure is called once
 * the operation ends. The error code is the HTTP status of a failed request, or a negative code
 * for failures found before or without a response (toErrorCode gives -1 for an exception).
 *
 * @param <S> payload of a success
 * @param <F> payload of a failure
 */
public abstract class MHOperationCallback<S, F> {

    /**
     * The payload may be null, so implementations must check it before use.
     */
    public abstract void onSuccess(@Nullable S data);

    public abstract void onFailure(int errorCode, @Nullable F data);

    /**
     * The error code reported for a request that failed with an exception (network error,
     * timeout, unparsable response): -1.
     */
    public static int toErrorCode(Exception e) {
        // The exception is not inspected, so every exception maps to the same code; being
        // negative, it cannot clash with an HTTP status.
        return -1;
    }

    /** Tells the callback, if any, of a success on the main thread, for callers that set views in it. */
    public static void succeedOnMainThread(@Nullable final SimpleCallback callback) {
        // A null callback means the caller does not want the result, so nothing is scheduled.
        if (callback != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // SimpleCallback turns this into onDone(), so the subclass never sees the null
                    // payload.
                    callback.onSuccess(null);
                }
            });
        }
    }

    /**
     * A callback without payloads: override onDone() for success and onError(int) for failure;
     * both do nothing by default. The callback is told with onSuccess / onFailure.
     */
    public static class SimpleCallback extends MHOperationCallback<Object, Object> {
        /**
         * Final so that subclasses cannot bypass onDone; any payload passed in is discarded.
         */
        @Override
        public final void onSuccess(@Nullable Object data) {
            onDone();
        }

        /**
         * Final for the same reason; only the error code reaches onError.
         */
        @Override
        public final void onFailure(int errorCode, @Nullable Object data) {
            onError(errorCode);
        }

        protected void onDone() {
        }

        protected void onError(int errorCode) {
        }
    }

    /**
     * JSON in both directions; both methods do nothing by default.
     */
    public static class JsonCallback extends MHOperationCallback<JsonObject, JsonObject> {
        @Override
        public void onSuccess(@Nullable JsonObject data) {
        }

        @Override
        public void onFailure(int errorCode, @Nullable JsonObject data) {
        }
    }

    /**
     * A String result; a failure carries a message. Failure does nothing by default.
     */
    public abstract static class StringCallback extends MHOperationCallback<String, String> {
        @Override
        public void onSuccess(@Nullable String data) {
        }

        @Override
        public void onFailure(int errorCode, @Nullable String message) {
        }
    }

    /**
     * Success whatever its payload is (onSuccess calls onDone), failure with an error message.
     */
    public abstract static class ErrorMessageCallback extends MHOperationCallback<Object, String> {
        @Override
        public void onSuccess(@Nullable Object data) {
            onDone();
        }

        /**
         * Redeclared abstract so every subclass must handle the failure message, while handling
         * success stays optional through onDone.
         */
        @Override
        public abstract void onFailure(int errorCode, @Nullable String errorMessage);

        public abstract void onDone();
    }

    /**
     * A long operation (e.g. sending a file) that also reports its progress before the result.
     */
    public abstract static class MHProgressCallback<S, F> extends MHOperationCallback<S, F> {
        /**
         * @param progress percent done, 0..100
         */
        public abstract void onProgress(int progress);
    }
}
