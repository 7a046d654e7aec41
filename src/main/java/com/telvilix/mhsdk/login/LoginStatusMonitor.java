/*
 * Watches HTTP and push results on the event bus and turns authorization failures into login-state
 * changes on LoginService. Missing credentials lead to logoutIfTokenMissing, status 498 or 525 to
 * handleTokenExpired, and 412 to handleLoggedOnOtherDevice; other codes are ignored.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.http.MHIExecuteResult;
import com.telvilix.mhsdk.newtork.push.MHIPushIdentifyResult;
import com.telvilix.mhsdk.util.StringUtil;

import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginStatusMonitor {
    private static LoginStatusMonitor instance;

    /**
     * The constructor registers with the event bus, so init must run before result events are to
     * be handled; each call creates and registers a new instance.
     */
    public static void init() {
        instance = new LoginStatusMonitor();
    }

    private LoginStatusMonitor() {
        MHCore.getInstance().getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHIExecuteResult r) {
        if (r != null && r.getAuthorizationInfo() != null) {
            final Response response = r.getResponse();
            // With no response the code becomes -1, which no case matches, so only the
            // missing-credentials check can act.
            int statusCode = response == null ? -1 : response.code();
            dispatchAuthorizationResult(r.getAuthorizationInfo(), statusCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHIPushIdentifyResult r) {
        if (r != null && r.getAuthorizationInfo() != null) {
            final int statusCode = r.getResultCode();
            dispatchAuthorizationResult(r.getAuthorizationInfo(), statusCode);
        }
    }

    private static void dispatchAuthorizationResult(AuthorizationInfo authInfo, int statusCode) {
        // An empty account or authorization is checked first and ends dispatch, whatever the
        // status code.
        if (authInfo != null &&
                (StringUtil.isEmpty(authInfo.getAccount())
                        || StringUtil.isEmpty(authInfo.getAuthorization()))) {
            LoginService.getInstance().logoutIfTokenMissing();
            return;
        }
        switch (statusCode) {
            case 525:
            case 498:
                LoginService.getInstance().handleTokenExpired(authInfo);
                break;
            case 412: // precondition failed
                LoginService.getInstance().handleLoggedOnOtherDevice(authInfo);
                break;
            default:
                break;
        }
    }
}
