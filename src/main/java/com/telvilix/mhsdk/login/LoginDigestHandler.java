/*
 * First login step: it sends a digest request for the account and expects a 401 whose
 * Www-Authenticate header carries a realm and a nonce. These are saved to preferences for the
 * token step, the chain moves on, and a MessageDigsetRecieved event is posted. Any other outcome
 * aborts the chain, and the static digestValid flag records whether the server's answer was
 * unusable.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;

import okhttp3.Call;
import okhttp3.Response;

public class LoginDigestHandler extends LoginHandler {
    /**
     * Shared across all instances and logins; it is set to false when the server answers without a
     * usable 401 and set back to true once a digest is parsed.
     */
    static boolean digestValid = true;//digest validatation

    LoginDigestHandler(MHChainOfResponsibilityHandler<LoginContext> context) {
        super(context);
    }

    @Override
    protected void process() {
        RequestDigest digest = new RequestDigest(context.account, context.countryCode, context.verifyCode, this);
        MHRequestExecutor.execute(digest);
    }

    @Override
    public void onResult(IRequestAPI api, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResult(api, call, response, parseResult);
        int responseCode = response.code();
        if (responseCode == 401) {
            String wwwAuthenticate = response.header("Www-Authenticate");
            if (wwwAuthenticate != null) {
                // The realm is cut from the first space to the first comma, and the nonce from
                // that comma to the end; each value is then the text between its first pair of
                // double quotes. Example: Digest realm="r1", nonce="n1" yields "r1" and "n1".
                String portalRealm = wwwAuthenticate.substring(wwwAuthenticate.indexOf(" "), wwwAuthenticate.indexOf(","));
                String portalServernonce = wwwAuthenticate.substring(wwwAuthenticate.indexOf(","), wwwAuthenticate.length());
                String[] portalRealmElements = portalRealm.split("\"");
                String[] portalServernonceElements = portalServernonce.split("\"");
                portalRealm = portalRealmElements[1];
                portalServernonce = portalServernonceElements[1];
                MHSDKPreference.getInstance().loginRealm.setValue(portalRealm);
                MHSDKPreference.getInstance().loginNonce.setValue(portalServernonce);
                passToNext();
                digestValid = true;
                MxLog.info2("login digest recieved");
                MHCore.getInstance().getEventBus().post(new MessageDigsetRecieved());
                return;
            }
        }

        MxLog.info2("login digest failed,responseDode=", responseCode);
        // A response code of -1 skips both the flag and the event. Any other status, or a 401
        // without the header, sets digestValid to false and posts the event. Either way the chain
        // is aborted below.
        if (responseCode != -1) {
            MxLog.info2("portal router made digest redirected!");
            digestValid = false;
            MHCore.getInstance().getEventBus().post(new MessageDigsetRecieved());
        }

        abortChain();
    }
}
