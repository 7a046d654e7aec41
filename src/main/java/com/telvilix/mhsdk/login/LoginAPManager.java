/*
 * Lazily created singleton that saves the login access point to preferences and applies it to the
 * current server host; the account-info login step calls it.
 */
package com.telvilix.mhsdk.login;

import android.text.TextUtils;

import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;

public class LoginAPManager {

    private static LoginAPManager instance;

    public static LoginAPManager getInstance() {
        if (instance == null)
            instance = new LoginAPManager();

        return instance;
    }

    public class MessageEventUpdateLoginAP {

    }

    void setLoginAP(String loginAP) {
        MxLog.info2("loginAP：", loginAP);
        MxLog.info2("PgmHost：", MHServerHosts.getCurrentHost().getSocketHost());

        // An empty string is turned into null, so null rather than "" is committed to preferences
        // and set as both the socket and HTTPS host.
        if (TextUtils.isEmpty(loginAP)) {
            loginAP = null;
        }
        MHSDKPreference.getInstance().loginAp.setAndCommit(loginAP);

        MHServerHosts.getCurrentHost().setSocketHost(loginAP);
        MHServerHosts.getCurrentHost().setHttpsHost(loginAP);

    }
}
