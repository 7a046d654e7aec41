/*
 * Static entry point that returns the PushService singleton as an IMHPushService.
 */
package com.telvilix.mhsdk.newtork.push;

public class PushUtil {
    public static IMHPushService getPushService() {
        return PushService.getInstance();
    }
}
