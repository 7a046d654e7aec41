// Stand-in for the IM SDK (Alibaba OpenIM): YWAPI, the SDK's entry point. The stand-in works in
// memory within the process: no network, no push process.
package com.alibaba.mobileim;

import android.content.Context;

public class YWAPI {

    private static Context context;
    private static String appKey;

    /** Remembers the app context and key; the stand-in needs neither to work. */
    public static void init(Context ctx, String key) {
        context = ctx;
        appKey = key;
    }

    /** A new core for the IM account userId; it is logged in through its login service. */
    public static YWIMCore createIMCore(String userId, String appKey) {
        // Unlike the SDK, this ignores appKey.
        return new YWIMCore(userId);
    }
}
