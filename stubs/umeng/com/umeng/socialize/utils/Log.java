// Stand-in for the umeng SDK (share): its Log helper; writes to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    private Log() {
    }

    /** Debug message. */
    public static void c(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
