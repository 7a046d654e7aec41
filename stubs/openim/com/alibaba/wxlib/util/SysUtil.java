// Stand-in for the IM SDK (Alibaba OpenIM, wxlib): SysUtil, the process helper the application
// calls first in onCreate.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {

    private static Application application;

    /** Remembers the application; the stand-in keeps it only for the SDK's own use. */
    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * True in the SDK's separate push (TCMS) process. The stand-in runs no such process, so every
     * process is the app's own.
     */
    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }
}
