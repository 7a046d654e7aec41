/*
 * Turns the "zzx_action_record" broadcast into a record command. It ignores repeats within 1200
 * ms, and acts only when the user is logged in, DSJStatusManager is not busy and Linphone has no
 * call. The command goes to RecordAndCaptureService if an instance exists. Otherwise
 * RecordAndCaptureActivity is started with the same RECORD_ACTION extra, so either one can handle
 * it.
 */
package cn.com.dormetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.com.dormetra.ui.activity.RecordAndCaptureActivity;
import cn.com.dormetra.util.DSJStatusManager;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

public class StartOrStopRecordReceiver extends BroadcastReceiver {

    /**
     * Static, so the time of the last accepted trigger is shared by every instance of this
     * receiver.
     */
    private static long lastTriggerTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null
                && "zzx_action_record".equals(intent.getAction())) {
            MxLog.info2(StartOrStopRecordReceiver.class.getSimpleName()
                    , "intent.getAction()---" + intent.getAction() + "  MHCore.getInstance().getLoginService().isLoggedIn()---" + MHCore.getInstance().getLoginService().isLoggedIn());

            // The timestamp is updated before the login, busy and call checks, so a rejected press
            // still starts a new 1200 ms window. For example, presses at 5000 and 5900 ms give 900
            // ms and the second is ignored; a press at 6300 ms gives 1300 ms and is accepted.
            if (SystemClock.elapsedRealtime() - lastTriggerTime >= 1200) {
                lastTriggerTime = SystemClock.elapsedRealtime();

                if (MHCore.getInstance().getLoginService().isLoggedIn() &&
                        !DSJStatusManager.getInstance().isBusy()) {

                    //通话进行中时忽略本次录像操作
                    LinphoneCore lc = LinphoneManager.getLc();
                    if(lc != null && lc.getCallsNb()>0){
                        WidgetUtil.showToast("当前正在会议，忽略当次录像操作");
                        return;
                    }

                    if (context != null) {
                        if (RecordAndCaptureService.getInstance() != null) {
                            Intent intentService = new Intent(context, RecordAndCaptureService.class);
                            intentService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentService.putExtra("RECORD_ACTION", true);
                            context.startService(intentService);
                        } else {
                            Intent activityIntent = new Intent(context, RecordAndCaptureActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // receiver context.
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activityIntent.putExtra("RECORD_ACTION", true);
                            context.startActivity(activityIntent);

                        }
                    }
                }
            }
        }
    }

}
