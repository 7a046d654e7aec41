/*
 * Logs the message in its field under the showToast tag, then shows it as a short toast on the
 * application context.
 */
package cn.com.dormetra.util;

import android.widget.Toast;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

final class ToastRunnable implements Runnable {

    String message;

    @Override
    public void run() {
        MxLog.debug("showToast", message);
        Toast.makeText(SundryUtil.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

}
