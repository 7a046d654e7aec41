package com.telvilix.mhsdk.network.http;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives the outcome of a request; onResult is given both successful and failed HTTP responses.
 */
public interface ICallback {

    void onResult(IRequestAPI requestAPI, Call call, Response response, IRequestAPI.ParseResult result);

    /**
     * Called for exceptions, such as network errors, rather than HTTP error codes.
     */
    void onError(Exception e);

    /**
     * @return the max time, in milliseconds, to wait for a synchronous request.
     */
    long getTimeout();

    /**
     * @return whether the request is executed synchronously.
     */
    boolean isSync();
}
