package com.telvilix.mhsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app package.
 */
public class APKUtil {

    /**
     * The versionName of the app, or "" when unknown. Called before logging is set up, so it
     * does not log.
     */
    public static String getVersionName() {
        Context context = SundryUtil.getAppContext();
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
