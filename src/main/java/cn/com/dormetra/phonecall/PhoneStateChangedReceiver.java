/*
 * Puts the running conference call on hold when an ordinary phone call starts ringing, and resumes
 * it when the phone goes idle again. On each broadcast it reads the current call state from
 * TelephonyManager and ignores the intent extras. The held call is kept in a static field, which
 * links a ringing event to the idle event that follows it. If the call cannot be paused or
 * resumed, it is ended instead.
 */
package cn.com.dormetra.phonecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Arrays;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;

public class PhoneStateChangedReceiver extends BroadcastReceiver {

    /**
     * The field is static so it lasts between onReceive calls, even if each broadcast gets a new
     * receiver object. A non-null value means a call is on hold, and further ringing events leave
     * it alone.
     */
    private static LinphoneCall pausedCall = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager.getCallState();
        IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();

        if (TelephonyManager.CALL_STATE_RINGING == state) {
            // 来电时如果有会议正在进行,暂停它
            if (conferenceService.getCurrentConference()!=null && pausedCall == null){
                pausedCall = LinphoneManager.getLc2().getCurrentCall();
                boolean isPaused = LinphoneManager.getLc2().pauseCall(pausedCall);
                MxLog.info2("暂停会议",isPaused);

                // A call that cannot be held is ended so it does not run during the phone call,
                // and the field is cleared so the idle event does not try to resume it.
                if(!isPaused){
                    LinphoneManager.getLc2().terminateCall(pausedCall);
                    pausedCall = null;
                }
            }
        } else if (TelephonyManager.CALL_STATE_IDLE == state) {

            if (pausedCall!=null){

                // verify that the call is still alive first
                LinphoneCall calls[] = LinphoneManager.getLc2().getCalls();
                MxLog.info2(calls);

                // The conference may have ended during the phone call, so only a call that is
                // still in the core's call list is resumed.
                if (Arrays.asList(calls).contains(pausedCall)){

                    boolean isResumed = LinphoneManager.getLc2().resumeCall(pausedCall);
                    MxLog.info2("恢复会议",isResumed);
                    if (!isResumed){
                        LinphoneManager.getLc2().terminateCall(pausedCall);
                    }

                }

                // The field is cleared on every path, whether the call was resumed, ended or
                // already gone, so the next ringing event can hold a new call.
                pausedCall = null;
            }
        }
    }
}
