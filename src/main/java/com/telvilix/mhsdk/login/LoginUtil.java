/*
 * Static entry point that returns the LoginService singleton as an MHILoginService.
 */
package com.telvilix.mhsdk.login;

public class LoginUtil {
    public static MHILoginService getLoginService() {
        return LoginService.getInstance();
    }
}
