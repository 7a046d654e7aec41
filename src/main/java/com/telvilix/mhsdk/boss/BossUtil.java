package com.telvilix.mhsdk.boss;

/**
 * Static shortcut to the single MHBossService instance from getInstance.
 */
public class BossUtil {
    public static MHBossService getBossService() {
        return MHBossService.getInstance();
    }
}
