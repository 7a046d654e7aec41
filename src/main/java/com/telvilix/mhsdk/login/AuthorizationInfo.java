/*
 * Builds a Basic authorization header from the stored login token. refresh() is the only code that
 * fills the fields: given null it creates an instance, and on every call it reloads the account,
 * timestamp and header. The getters therefore return defaults until refresh has run, and stale
 * values until it runs again.
 */
package com.telvilix.mhsdk.login;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.telvilix.mhsdk.preference.MHSDKPreference;

public class AuthorizationInfo {
    private String account;
    private String authorization;
    private long timestamp;

    public String getAccount() {
        return account;
    }

    /**
     * 这里不refresh，you must use after refresh()
     */
    public String getAuthorization() {
        return authorization;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * An empty token only resets account to ""; timestamp and authorization keep whatever an
     * earlier load set. Example: token "abc" at 1000 ms gives "abc:1000:v1", which is
     * Base64-encoded without line breaks and placed after "Basic ".
     */
    private void loadAuthorization() {
        account = MHSDKPreference.getInstance().loginToken.getValueOr("");
        if (!TextUtils.isEmpty(account)) {
            timestamp = System.currentTimeMillis();
            String plainUserName = account + ":" + timestamp + ":v1";
            authorization = "Basic " + new String(Base64.encode(plainUserName.getBytes(), Base64.NO_WRAP));
        }
    }

    public static AuthorizationInfo refresh(@Nullable AuthorizationInfo authorizationInfo) {
        if (authorizationInfo == null) {
            authorizationInfo = new AuthorizationInfo();
        }
        authorizationInfo.loadAuthorization();
        return authorizationInfo;
    }
}
