// Stand-in for the umeng SDK (share): PlatformConfig. The keys are not used.
package com.umeng.socialize;

public class PlatformConfig {

    private PlatformConfig() {
    }

    /** Sets the WeChat app id and secret; the stand-in shares nothing, so it ignores them. */
    public static void setWeixin(String appId, String appSecret) {
    }
}
