package com.telvilix.dm;

/**
 * Receives the value of one dm key each time the device configuration is fetched.
 */
public abstract class DMHandler {
    /**
     * @return the dm key handled; null keys are not registered
     */
    public abstract String getKey();

    /**
     * @param value    the trimmed value of the key
     * @param override whether the dm value overrides the local setting
     */
    public abstract void handle(String value, boolean override);
}
