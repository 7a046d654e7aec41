package com.telvilix.mhsdk.login;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.newtork.http.HttpCallback1;

/**
 * Both overrides only call the superclass versions.
 */
class LoginService$11 extends HttpCallback1<RequestAutoGetAccount.SuccessRsp> {
    @Override
    protected void notifyFailure(int errCode) {
        super.notifyFailure(errCode);
    }

    @Override
    protected void onSuccess(@Nullable RequestAutoGetAccount.SuccessRsp value) {
        super.onSuccess(value);
    }
}
