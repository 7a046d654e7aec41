/*
 * Wraps a Context to read this app's PackageInfo and version name, and offers a static check of
 * the active network that works with any Context passed to it. Failures come back as null, an
 * empty string or 0 instead of exceptions.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the installed app package and the network, read through the given context.
 */
public class APKUtil {
    private final Context context;

    public APKUtil(Context context) {
        this.context = context;
    }

    /**
     * MHSDKManager.init reads the version before logging is set up, so this does not log.
     *
     * @return the package info of this app, or null when the package manager does not know it
     */
    public PackageInfo getPackageInfo2() {
        try {
            // Flags 0 asks only for the basic fields such as versionName, for the package of the
            // wrapped context.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the versionName of the app, or "" when unknown
     */
    public String getVersionName() {
        PackageInfo info = getPackageInfo2();
        // Both a missing package and a package without a versionName give the empty string, so
        // callers never get null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return 0 when not connected, 1 for Wi-Fi, 2 for mobile data, 3 for any other connected
     * network (e.g. Ethernet)
     */
    public static int getNetworkType2(Context context) {
        // Uses the context passed in, not the instance field, so it works without an APKUtil.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Example: connected Wi-Fi gives 1, while a connected Ethernet network falls to default
        // and gives 3.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }
}
