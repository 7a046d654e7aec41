/*
 * Login step that builds an HTTP Digest Authorization header from the realm and nonce saved by the
 * digest step, sends the token request with it, and stores the returned token and refresh token in
 * preferences. Success and failure are both posted on the default EventBus as
 * MessageEventLoginErrorResultNotify, carrying "Success" or the server's "msg". The digest step
 * must run first, or realm and nonce are whatever preferences last held.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LoginGetTokenHandler extends LoginHandler {

    LoginGetTokenHandler(MHChainOfResponsibilityHandler<LoginContext> context) {
        super(context);
    }

    @Override
    protected void process() {
        buildDigestHeader();

        // The header is added through the build hook, and a null authorization leaves the request
        // without one.
        RequestGetToken getToken = new RequestGetToken(this) {
            @Override
            public boolean hookBeforeRequestBuild(Request.Builder builder) {
                if (context.authorization != null) {
                    builder.addHeader("Authorization", context.authorization);
                }
                return true;
            }
        };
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
        context.tokenInfo = GsonUtil.fromJsonElement(root, TokenInfo.class);
        // A reply that parses but has no token counts as failure: the chain aborts and the
        // server's "msg" text is posted instead of "Success".
        if (context.tokenInfo != null && context.tokenInfo.getToken() != null) {
            MHSDKPreference.getInstance().loginToken.setValue(context.tokenInfo.getToken());
            MHSDKPreference.getInstance().loginRefreshToken.setValue(context.tokenInfo.getRefreshToken());
            EventBus.getDefault().post(new MessageEventLoginErrorResultNotify("Success"));
            passToNext();
        } else {
            abortChain();
            String errMsg = GsonUtil.getString(root, "msg");
            EventBus.getDefault().post(new MessageEventLoginErrorResultNotify(errMsg));
        }
    }

    public class MessageEventLoginErrorResultNotify {
        private String message;

        MessageEventLoginErrorResultNotify(String message) {
            this.message = message;
        }
    }

    private void buildDigestHeader() {
        String realm = MHSDKPreference.getInstance().loginRealm.getValue();
        String nonce = MHSDKPreference.getInstance().loginNonce.getValue();
        // Digest username="...", realm="...", nonce="...", response="..."
        String uname = context.account;
        // With no password, a value derived from the account is used instead: each of its last 8
        // characters, read as a digit, picks one character of the nonce. This needs an account of
        // at least 8 characters, all digits in that tail, and a nonce longer than the largest
        // digit.
        String pwd;
        if (context.password == null || context.password.length() == 0)
            pwd = mapByIndex(uname.substring(uname.length() - 8), nonce);
        else
            pwd = context.password;

        // response = md5Hex(md5Hex(user:realm:pwd) + nonce). Example: user "u", realm "r" and pwd
        // "p" first hash "u:r:p", then hash that hex string with the nonce appended.
        String response = SundryUtil.md5Hex(SundryUtil.md5Hex(uname + ":" + realm + ":" + pwd) + nonce);
        // The parts are joined with commas and no spaces, giving Digest
        // username="u",realm="r",nonce="n",response="...".
        String userName = "username=\"" + uname + "\",";
        String portalRealm = "realm=\"" + realm + "\",";
        String portalServernonce = "nonce=\"" + nonce + "\",";
        String portalResponse = "response=\"" + response + "\"";
        String authorization = "Digest " + userName + portalRealm + portalServernonce + portalResponse;
        context.authorization = authorization;

    }

    /**
     * Each character of index is parsed as a digit and used as a position in the second argument,
     * which the only call passes the nonce. Example: index "2010" with "abcd" gives "caba".
     */
    private String mapByIndex(String index, String realm) {
        StringBuffer sb = new StringBuffer(index.length());
        for (int i = 0; i < index.length(); i++) {
            sb.append(String.valueOf(realm.charAt(Integer.parseInt(String.valueOf(index.charAt(i))))));
        }
        return sb.toString();
    }
}
