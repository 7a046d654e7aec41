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
        // Only a broadcast whose action is the empty string passes, and when the service is not
        // running, nothing is done.
        if (intent != null && "".equals(intent.getAction())) {
            if (!isServiceRunning(context, "")) {

            }
        }

    }


    private boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 200 running services are looked at.
        List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(200);
        boolean isServiceRunning = false;

        // An empty list returns false right away; a null list goes on and throws at list.size().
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
