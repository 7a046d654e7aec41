// Stand-in for the umeng SDK (common): UMConfigure. Initialisation does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    /** Starts the SDK for a device type with an optional push secret; the stand-in does nothing. */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
