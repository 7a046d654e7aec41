/*
 * Sends every broadcast that has an action to MxService as a start command with the same action.
 * MxService then reacts to keep-alive alarms, boot and clock changes.
 */
package cn.com.dormetra;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.Log;

import java.util.List;

public class StartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The keep-alive alarms, boot and clock changes are handed to MxService with their action,
        // which starts it when it is not running.
        if (intent != null && intent.getAction() != null) {
            context.startService(new Intent(context, MxService.class).setAction(intent.getAction()));
        }

    }


    /**
     * Compares the class names of up to 200 running services with serviceClassName. It returns
     * false when the list is empty or nothing matches.
     */
    private boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(200);
        boolean isServiceRunning = false;

        if (list != null && list.size() < 1) {
            return false;
        }
        Log.c("StartServiceReceiver", "list.size======" + list.size());
        for (int i = 0; i < list.size(); i++) {
            ComponentName serviceName = list.get(i).service;

            if (serviceName != null) {
                if (serviceClassName.equals(serviceName.getClassName().toString())) {
                    isServiceRunning = true;
                    break;
                }
            }
        }
        return isServiceRunning;
    }
}
