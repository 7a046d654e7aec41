package com.telvilix.mhsdk.config;

/**
 * Device models and upgrade outcomes, plus a numeric device code.
 */
public interface IMHDevice {
    enum Model {
        M1, M1S,
        M2,
        M3S,
        M4, M4S
    }

    int getDeviceCode();

    /** The device's own video type, the default of MHLinphonePreference.VIDEO_TYPE. */
    int getVideoType();

    enum UpgradeResult {
        IN_PROGRESS, SUCCESS, FAILED
    }
}
