/*
 * Promotes a started service to a foreground service with an ongoing, low-importance notification,
 * declaring the location type on API 29 and later. onStartCommand first builds the notification
 * through createNotification, which creates the notification channel on API 26 and later, and then
 * calls startForeground. If the system refuses, the service logs the error, stops itself and asks
 * not to be restarted. onDestroy takes the notification down again, and nothing binds to the
 * service.
 */
package cn.com.dormetra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.util.MxLog;

/**
 * Keeps the app in the foreground, with an ongoing notification, so that location reporting
 * (MHLocationService) goes on while no screen of the app is shown. Started by the Application.
 * <p>
 * The manifest declares it with android:foregroundServiceType="location".
 */
public class ForegroundLocationService extends Service {
    private static final String CHANNEL_ID = "location";
    /**
     * Must not be 0, because startForeground rejects a zero notification id.
     */
    private static final int NOTIFICATION_ID = 0x10C;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null tells the system that binding
        // is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = createNotification();
        try {
            // The three-argument startForeground with a service type exists only from API 29 (Q);
            // older releases take the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (RuntimeException e) {
            // Newer Android versions refuse a location foreground service without the location
            // permission (SecurityException) or when started from the background
            // (IllegalStateException); the service then ends.
            MxLog.error(null, e);
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY lets the system recreate the service after killing it, which calls
        // onStartCommand again, with a null intent, and repeats the promotion.
        return START_STICKY;
    }

    private Notification createNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when it is missing, so an existing channel keeps its
            // settings. The channel id also serves as its visible name. With a null manager no
            // channel is created, but the builder still uses the id.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            // Before API 26 there are no channels, so the builder takes no channel id.
            builder = new Notification.Builder(this);
        }
        // An icon of 0 means the application declares none; the system location icon takes its
        // place, because a notification needs a small icon.
        int icon = getApplicationInfo().icon;
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("位置服务运行中")
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // Passing true removes the notification together with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }
}
