/*
 * Static holder with a private constructor. getMainService always returns null, so every caller
 * must handle the case where no main service exists.
 */
package com.telvilix.mhsdk.mainservice;

import android.support.annotation.Nullable;

/**
 * Gives the main device's service to a deputy device. This app runs no main-device service, so
 * there is none (null), and callers skip the wait for the main device.
 */
public class MainServiceFactory {

    private MainServiceFactory() {
    }

    @Nullable
    public static MainServiceInterface getMainService() {
        return null;
    }
}
