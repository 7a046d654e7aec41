/*
 * Holds the SDK version as static state: the full string and a three-part name derived from it.
 */
package com.telvilix.mhsdk.config;

public class MHRuntimeInfo {

    private static String versionName;
    private static String fullVersion = "1.0.1.2016010120";

    /* package */ static void applyVersion(String version) {
        fullVersion = version;
        versionName = version.replaceFirst("([0-9]+\\.[0-9]+\\.[0-9]+).*", "$1");
    }

    public static void setVersion(String version) {
        applyVersion(version);
    }

    public static String getVersionName() {
        return versionName;
    }

    @SuppressWarnings("unused")
    public static String getFullVersion() {
        return fullVersion;
    }

}
