/*
 * Network helpers: one asks the system connectivity service whether the active network is
 * available, and the other builds a Basic authorization header from the stored login token and the
 * current time.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.telvilix.mhsdk.preference.MHSDKPreference;

public class MHNetworkUtil {
    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                result = activeNetInfo.isAvailable();
            }
        }
        // Stays false when the connectivity service is absent or there is no active network.
        return result;
    }

    /**
     * 获取HttpURLConnection的BasicAuthHeaders
     *
     * @return 返回basicAuth[0]num basicAuth[1]Sign
     */
    public static String[] getBasicAuthHeaders() {
        String[] basicAuth = new String[2];
        basicAuth[0] = "";
        basicAuth[1] = "";
        String token = MHSDKPreference.getInstance().loginToken.getValue();
        basicAuth[0] = token;
        // Only a non-empty token produces a header. For example, token "abc" at time 1000 becomes
        // "abc:1000:v1", which is Base64-encoded without line breaks and prefixed with "Basic ".
        // Slot 0 holds the token exactly as read, even when it is null.
        if (token != null && token.length() != 0) {
            long time = System.currentTimeMillis();
            token = token + ":" + time;
            token = token + ":v1";
            basicAuth[1] = "Basic " + new String(Base64.encode(token.getBytes(), Base64.NO_WRAP));
        }
        return basicAuth;
    }
}
