/*
 * Starts the SDK in a fixed order. It records the app version, initialises file logging if not
 * already done, and sets the MxLog level to 2 on TV builds. It fills MHCore's services before the
 * push keeper, login monitor and location service are obtained. Then, if a login is recorded, it
 * checks the current user id.
 */
package com.telvilix.mhsdk;

import com.telvilix.mhsdk.common.MHLocationService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.login.LoginStatusMonitor;
import com.telvilix.mhsdk.newtork.push.MHPushconnectionManager;
import com.telvilix.mhsdk.util.APKUtil;
import com.telvilix.mhsdk.util.MHLog;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;

public class MHSDKManager {
    public static void init() {
        MHRuntimeInfo.setVersion(APKUtil.getVersionName());
        if (!MHLog.isInitialized()) {
            MHLog.init(MHAppRuntimeInfo.getApplication(), "mingxin", ".log", false);
        }
        if (MHConstants.isTv()) {
            MxLog.setLevel(2);
        }
        MxLog.info2();
        // Must precede the login check below, since getLoginService returns null until MHCore.init
        // has run.
        MHCore.getInstance().init();

        MHPushconnectionManager.getInstance().getDefaultKeeper();
        LoginStatusMonitor.init();

        // The returned instance is discarded.
        MHLocationService.getInstance();
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            // A recorded login whose user id cannot be read, through an exception or a result of
            // -1, is logged out with no callback, so it is discarded.
            long id = -1;
            try {
                id = ContactUtil.currentUserId();
            } catch (Exception e) {
                MxLog.error(null, e);
            }
            if (id == -1) {
                MxLog.warn("has login but myself id is invalid:", id);
                MHCore.getInstance().getLoginService().logout((MHOperationCallback.SimpleCallback) null);
            }
        }
    }
}
