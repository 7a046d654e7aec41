/*
 * Token step that sends the stored refresh token instead of digest credentials. On a reply with a
 * token, it saves the new access token to preferences and passes on; a reply that is not an
 * object, or has no token, aborts the chain.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;

import okhttp3.Call;
import okhttp3.Response;

public class LoginRefreshTokenHandler extends LoginHandler {
    private static final Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    LoginRefreshTokenHandler(MHChainOfResponsibilityHandler<LoginContext> context) {
        super(context);
    }

    @Override
    protected void process() {
        // The refresh token saved by an earlier token step is read fresh from preferences on each
        // run.
        String refreshToken = MHSDKPreference.getInstance().loginRefreshToken.getValue();
        RequestRefreshToken getToken = new RequestRefreshToken(refreshToken, this);
        MHRequestExecutor.execute(getToken);
    }

    @Override
    public void onResult(IRequestAPI api, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResult(api, call, response, parseResult);

        if (!(parseResult.data instanceof JsonObject)) {
            MxLog.warn("expect json");
            abortChain();
            return;
        }
        JsonObject root = (JsonObject) parseResult.data;
        // Parsed with this class's lenient Gson rather than GsonUtil; a null result or a null
        // token counts as failure.
        TokenInfo tokenInfo = gson.fromJson(root, TokenInfo.class);
        if (tokenInfo == null || tokenInfo.getToken() == null) {
            MxLog.warn("no token in response");
            abortChain();
            return;
        }
        context.tokenInfo = tokenInfo;

        // Only the access token is written back, so the stored refresh token stays as it was and
        // the next refresh sends the same one.
        MHSDKPreference.getInstance().loginToken.setValue(context.tokenInfo.getToken());
        passToNext();
    }


}
