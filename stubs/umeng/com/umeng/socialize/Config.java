// Stand-in for the umeng SDK (share): Config, read by MultiAddRequest.
package com.umeng.socialize;

public class Config {

    /** Entity key put into share request paths. */
    public static String EntityKey = "";

    private Config() {
    }

    /** Name of an adapter SDK to report with requests; none here. */
    public static String getAdapterSDK() {
        return "";
    }

    /** Version of the adapter SDK; none here. */
    public static String getAdapterSDKVersion() {
        return "";
    }
}
