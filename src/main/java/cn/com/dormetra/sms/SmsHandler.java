/*
 * Receives SMS content posted as Android Messages, passes it through a filter and hands the result
 * to the callback given at construction.
 */
package cn.com.dormetra.sms;

import android.os.Handler;
import android.os.Message;

public class SmsHandler extends Handler {

    private SmsResponseCallback callback;
    private SmsFilter filter;

    public SmsHandler(SmsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                // For what 1001, msg.obj must be a String[]; anything but a non-null two-element
                // array, or a null callback, is ignored, and DefaultSmsFilter is created on first
                // use.
                String[] strings = (String[]) msg.obj;
                if (strings != null && strings.length == 2) {
                    if (callback != null) {
                        if (filter == null) {
                            filter = new DefaultSmsFilter();
                        }
                        String result = filter.filter(strings[0], strings[1]);
                        callback.onCallbackSmsContent(result);
                    }
                }
                break;
        }
    }
}
