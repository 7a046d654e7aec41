/*
 * Ties the SIP manager's lifetime to an Android service. onCreate starts LinphoneManager, then
 * marks the service ready, then posts Event_serviceCreated on the manager's bus. onDestroy clears
 * readiness before it destroys the manager. The static instance is what isReady, and the polling
 * in LinphoneUtils, read.
 */
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvilix.mhsdk.util.MxLog;

/**
 * Keeps the SIP layer alive: creates the {@link LinphoneManager} in onCreate and destroys it in
 * onDestroy. Its events are posted on {@link LinphoneManager#getEventBus()}.
 */
public class LinphoneService extends Service {

    /**
     * Volatile because a worker thread polls it through isReady while the main thread sets and
     * clears it.
     */
    private static volatile LinphoneService instance;

    /** Posted once the service and its manager are created. */
    public static class Event_serviceCreated {
    }

    /** Posted when the media of the current call time out. */
    public static class Event_mediaTimeout {
    }

    /** True between onCreate and onDestroy. */
    public static boolean isReady() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MxLog.info2("LinphoneService onCreate");
        LinphoneManager.createAndStart(this);
        // Set only after createAndStart, so a caller that sees isReady true finds the manager
        // already built.
        instance = this;
        LinphoneManager.getEventBus().post(new Event_serviceCreated());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and builds the manager again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MxLog.info2("LinphoneService onDestroy");
        // Cleared before the manager is destroyed, so no caller sees the service as ready while
        // teardown runs.
        instance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
