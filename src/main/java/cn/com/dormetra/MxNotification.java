package cn.com.dormetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.com.dormetra.ui.activity.SessionActivity;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.compatibility.Compatibility;

/**
 * Posts one message notification per session, tagged with this class name; the contacts list is
 * only reset here.
 */
public class MxNotification
{
    private static List<MHIContact> contacts = new ArrayList<>();

    public static void clearAll()
    {
        NotificationManager notificationManager = (NotificationManager) PhoneCallApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        contacts = new ArrayList<>();
    }

    public static void show(MHISession session, MHIContact sender, String message, boolean isGroup, boolean playSound, boolean vibrate)
    {
        MxLog.warn("[%s-%s] %s, sound=%b, vibration=%b", session, sender, message, playSound, vibrate);

        // In-session messages are suppressed unless the build is the isDsj variant, which still
        // notifies for the current session.
        if (!(SessionActivity.isCurrentSession(session) && !MHAppRuntimeInfo.isDsj()))
        {
            // Realname groups get no notification at all, not even a silent one.
            if (!(session.isGroup() && session.getGroup().isRealnameGroup()))
            {
                Intent notifyIntent = new Intent(PhoneCallApplication.getInstance(), SessionActivity.class);
                notifyIntent.putExtra("id", session.getId());
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT means every session shares one
                // PendingIntent, so the latest notification's session id replaces the extras of
                // earlier ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(PhoneCallApplication.getInstance(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                String info = session.getName();

                String messageStr = message;
                if (isGroup && session.isGroup())
                {
                    messageStr = session.getGroup().getMemberDisplayName(sender) + "：" + message;
                }
                // The count prefix shows only when more than one message is unread, e.g. 3 unread
                // gives "[3条]Alice：hi".
                if (session.getUnreadCount() > 1)
                    messageStr = String.format(Locale.getDefault(), "[%1$d条]%2$s", session.getUnreadCount(), messageStr);

                boolean needAlert = !MHAppRuntimeInfo.isDsj();
                Notification notification = Compatibility.createMessageNotification(PhoneCallApplication.getInstance(), session.getUnreadCount(), info, messageStr, getContactAvatar(sender), pendingIntent, needAlert);
                if (!playSound)
                {
                    // Both the defaults bit and the explicit field are cleared, because either one
                    // alone would still play a sound.
                    notification.defaults &= ~Notification.DEFAULT_SOUND;
                    notification.sound = null;
                }

                if (!vibrate)
                {
                    notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                    notification.vibrate = null;
                }
                NotificationManager notificationManager = (NotificationManager) PhoneCallApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(MxNotification.class.getName(), getNotificationId(session), notification);
            }
        }
    }

    public static void cancel2(MHISession session)
    {
        NotificationManager notificationManager = (NotificationManager) PhoneCallApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MxNotification.class.getName(), getNotificationId(session));
    }

    public static void cancelAll2()
    {
        NotificationManager notificationManager = (NotificationManager)PhoneCallApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        clearAll();
    }

    private static int getNotificationId(MHISession session)
    {
        // The id is a fixed string hash plus the session id, so it is the same for a given session
        // and replaces its earlier notification. Large ids can overflow into other values.
        return ("session".hashCode()) + session.getId();
    }

    private static Bitmap getContactAvatar(MHIContact contact)
    {
        Bitmap bitmap = null;
        if (contact != null)
        {
            Resources resources = PhoneCallApplication.getInstance().getResources();
            // Scaled to 88% of the platform large-icon size; for example a 64dp icon at density 2
            // gives 128 * 0.88 = 112 px.
            int width = (int) (resources.getDimension(android.R.dimen.notification_large_icon_width) * 0.88 );
            int height = (int) (resources.getDimension(android.R.dimen.notification_large_icon_height) * 0.88 );

            bitmap = ContactPhotoHelper.getInstance(contact).getBitmapWithFallback(true);
            MxLog.info2("MXNotification", "-----bitmap=" + bitmap);
                if (bitmap != null)
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
        return bitmap;
    }
}
