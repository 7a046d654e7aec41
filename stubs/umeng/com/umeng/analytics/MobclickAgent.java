// Stand-in for the umeng SDK (analytics): MobclickAgent. Nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** Records a custom event with its parameters; the stand-in drops it. */
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    /** A page of the app comes to the front; the stand-in does nothing. */
    public static void onResume(Context context) {
    }

    /** A page of the app leaves the front; the stand-in does nothing. */
    public static void onPause(Context context) {
    }
}
