/*
 * Turns the "zzx_action_capture" broadcast into a take-picture command. It ignores repeats within
 * 1200 ms, does nothing without a login, and shows a toast and skips while a Linphone call is
 * active. Unlike recording, it does not check DSJStatusManager. The TAKE_PICTURE_ACTION extra goes
 * to RecordAndCaptureService if it exists, otherwise to a newly started RecordAndCaptureActivity.
 */
package cn.com.dormetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.com.dormetra.ui.activity.RecordAndCaptureActivity;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

public class TakePictureReceiver extends BroadcastReceiver {

    /**
     * Separate from the record receiver's timestamp, so taking a photo right after a record press
     * is not blocked.
     */
    private static long lastTriggerTime = 0;

    //加入快速点击保护
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && "zzx_action_capture".equals(intent.getAction())) {
            MxLog.info2(TakePictureReceiver.class.getSimpleName()
                    , "intent.getAction()---" + intent.getAction()
                            + "  MHCore.getInstance().getLoginService().isLoggedIn()=" + MHCore.getInstance().getLoginService().isLoggedIn()
                            + "  RecordAndCaptureService.getServiceInstance()=" + RecordAndCaptureService.getInstance()
            );

            // The window restarts on every accepted press, even when the login or call check then
            // drops it.
            if (SystemClock.elapsedRealtime() - lastTriggerTime >= 1200) {
                lastTriggerTime = SystemClock.elapsedRealtime();

                if (MHCore.getInstance().getLoginService().isLoggedIn()) {

                    //通话进行中时忽略本次拍照操作
                    LinphoneCore lc = LinphoneManager.getLc();
                    if(lc != null && lc.getCallsNb()>0){
                        WidgetUtil.showToast("当前正在会议，忽略当次拍照操作");
                        return;
                    }

                    if (context != null) {

                        // A live service instance takes the command directly, which avoids opening
                        // the activity.
                        if (RecordAndCaptureService.getInstance() != null) {
                            Intent serviceIntent = new Intent(context, RecordAndCaptureService.class);
                            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            serviceIntent.putExtra("TAKE_PICTURE_ACTION", true);
                            context.startService(serviceIntent);
                        } else {
                            Intent activityIntent = new Intent(context, RecordAndCaptureActivity.class);
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activityIntent.putExtra("TAKE_PICTURE_ACTION", true);

                            // The activity receives the same extra, so the picture is taken once
                            // it starts.
                            context.startActivity(activityIntent);
                        }
                    }
                }
            }

        }
    }

}
