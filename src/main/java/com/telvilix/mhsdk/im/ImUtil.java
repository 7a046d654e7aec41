/*
 * Static shortcut that hands out the MHImService singleton as an IMHImService.
 */
package com.telvilix.mhsdk.im;

public class ImUtil {
    public static IMHImService getImService() {
        return MHImService.getInstance();
    }
}
