/*
 * Process-wide singleton for changes to the running call; updateCall only looks up the core's
 * current call and logs it together with the core's video device.
 */
package org.linphone;

import com.telvilix.mhsdk.util.MxLog;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/** Changes to the running call. */
public class CallManager {

    private static final CallManager instance = new CallManager();

    public static CallManager getInstance() {
        return instance;
    }

    private CallManager() {
    }

    /**
     * Applies a changed video device to the current call. The core takes the new device at
     * setVideoDevice and sends no media, so there is nothing to renegotiate: this only checks
     * that there is a call to update.
     */
    public void updateCall() {
        // Null once the manager is destroyed, so a call after shutdown only logs the warning.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        LinphoneCall call = lc == null ? null : lc.getCurrentCall();
        if (call == null) {
            MxLog.warn("no call to update");
            return;
        }
        MxLog.info2("update call", call, lc.getVideoDevice());
    }
}
