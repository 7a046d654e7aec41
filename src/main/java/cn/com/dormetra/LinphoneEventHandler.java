/*
 * Tunes Linphone calls as their state changes. An incoming call gets multistream and fixed video
 * sizes, and a connected call gets echo cancellation from the app preference. An ended, failed or
 * released call gets a hangup time when it was the last call. The one instance is built when the
 * class initialises, and its constructor registers it as a call-state listener and on the Linphone
 * event bus, so both registrations happen once per process.
 */
package cn.com.dormetra;

import android.os.SystemClock;

import cn.com.dormetra.util.AppPreference;

import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class LinphoneEventHandler implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener {
    static LinphoneEventHandler getInstance() {
        return ourInstance;
    }

    /**
     * Static initialisation runs before any call to getInstance, so it never returns null even
     * though this field is declared after that method.
     */
    private static LinphoneEventHandler ourInstance = new LinphoneEventHandler();

    private LinphoneEventHandler() {
        LinphoneManager.addListener(this);
        LinphoneManager.getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @SuppressWarnings("unused")
    public void onEvent(LinphoneManager.Event_initLibLinphone event) {
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @SuppressWarnings("unused")
    public void onEvent(LinphoneService.Event_serviceCreated event) {
        MxLog.debug();
    }

    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        LinphoneCore lc = LinphoneManager.getLc();

        // With no core, nothing here runs, not even the hangup stamp.
        if (lc != null) {
            if (state == LinphoneCall.State.IncomingReceived) {

                onIncomingCall();

                call.enableMultistream(true);

                lc.setPreferredVideoSizeByName("VGA");
                // Stream index 0 gets its own size, separate from the core's preferred size set on
                // the line above.
                lc.setStreamVideoSize(0, "QCIF");

            } else if (state == LinphoneCall.State.Connected) {
                call.enableEchoCancellation(AppPreference.getInstance().enableEchoCancellation.getValue());

            } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
                // 最后一路通话结束且尚未记录挂断时间时记录
                if (1 > lc.getCallsNb() && 0 >= call.getHangupTime())
                    call.setHangupTime(SystemClock.elapsedRealtime());
            }
        }
    }

    private void onIncomingCall() {
    }

}
