/*
 * register watches the whole SMS provider tree, and each change calls onChange on the handler
 * passed to the superclass. onChange queries only the newest inbox row. It then posts that row to
 * the same handler as message 1001 carrying a two-element array {address, body}. Query and
 * registration failures are logged and swallowed.
 */
package cn.com.dormetra.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.telvilix.mhsdk.util.MxLog;

/**
 * Watches the SMS store while registered. On each change it reads the newest inbox message and
 * sends it to SmsHandler as message 1001 with {address, body}; the handler filters it and calls
 * the SmsResponseCallback on the main thread. Without READ_SMS the query fails and nothing is sent.
 */
public class SmsObserver extends ContentObserver {
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    private final Activity activity;
    private final SmsHandler handler;

    public SmsObserver(Activity activity, SmsResponseCallback callback) {
        // One handler serves two roles: it receives the onChange dispatch through super and the
        // posted messages, so both run on its thread.
        this(activity, new SmsHandler(callback));
    }

    private SmsObserver(Activity activity, SmsHandler handler) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    public void register() {
        try {
            activity.getContentResolver().registerContentObserver(SMS_URI, true, this);
        } catch (Exception e) {
            // On failure the observer stays unregistered, and onChange never runs.
            MxLog.warn("register sms observer failed", e);
        }
    }

    public void unregister() {
        activity.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // The provider also reports the raw/outbox changes of a message; only the newest inbox
        // entry is read each time.
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(SMS_INBOX_URI,
                    new String[]{"address", "body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                // Every change sends the newest inbox message again, so the handler can receive
                // the same message more than once.
                handler.obtainMessage(1001, new String[]{address, body}).sendToTarget();
            }
        } catch (Exception e) {
            MxLog.warn("read sms failed", e);
        } finally {
            // Closed in finally, so the cursor is released even after a failed read.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
