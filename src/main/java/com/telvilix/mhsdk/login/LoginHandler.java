/*
 * Base for every login step: each step is an asynchronous HTTP callback whose getTimeout returns
 * 0, and it writes the response status into the shared context before its own parsing. Request
 * errors are turned into an error code and abort the chain, and abortChain does nothing when the
 * context is null.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MHOperationCallback;

import okhttp3.Call;
import okhttp3.Response;

abstract class LoginHandler extends MHChainOfResponsibilityHandler<LoginContext> implements ICallback {
    LoginHandler(MHChainOfResponsibilityHandler<LoginContext> context) {
        super(context);
    }

    @Override
    public boolean isSync() {
        return false;
    }

    @Override
    public long getTimeout() {
        return 0;
    }

    @Override
    public void onResult(IRequestAPI api, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        // Every step shown calls super first, so resultCode holds this response's status even when
        // the step then aborts.
        context.resultCode = response.code();

    }

    @Override
    public void onError(Exception error) {
        context.resultCode = MHOperationCallback.toErrorCode(error);
        abortChain();
    }

    void abortChain() {
        if (context != null) {
            context.onChainAborted();
        }
    }
}
