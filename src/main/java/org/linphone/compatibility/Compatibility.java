/*
 * Builds the message notification under both notification models. From Android 8 it makes sure the
 * channel exists and builds on it; before that it builds without one. All later settings are the
 * same for both.
 */
package org.linphone.compatibility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/** Builds notifications the way the running Android version wants them. */
public class Compatibility {

    /**
     * Used both as the channel id and as the channel's user-visible name.
     */
    private static final String MESSAGE_CHANNEL_ID = "message";

    private Compatibility() {
    }

    /**
     * A notification of unread messages: title and msg as its text, the sender's picture as large
     * icon, intent on tap (it is cancelled then). With alert, the default sound, vibration and
     * lights are on. From Android 8 it goes to the "message" channel, created here when missing.
     */
    public static Notification createMessageNotification(Context context, int msgCount, String title, String msg,
                                                         Bitmap contactIcon, PendingIntent intent, boolean alert) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created only when missing, so later calls reuse it. Android keeps a channel's
            // importance as first created, so IMPORTANCE_HIGH here takes effect only where the
            // channel does not exist yet.
            if (manager != null && manager.getNotificationChannel(MESSAGE_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(MESSAGE_CHANNEL_ID,
                        MESSAGE_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
            }
            builder = new Notification.Builder(context, MESSAGE_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // An application without an icon reports 0. The system chat icon is used then, since a
        // notification needs a small icon to be shown.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setNumber(msgCount)
                .setWhen(System.currentTimeMillis());
        if (contactIcon != null) {
            builder.setLargeIcon(contactIcon);
        }
        // From Android 8 the channel's settings, not these defaults, decide sound, vibration and
        // lights.
        if (alert) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }
        return builder.build();
    }
}
