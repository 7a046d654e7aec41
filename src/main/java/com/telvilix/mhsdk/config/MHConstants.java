/*
 * Holds static global switches: a device type that may be set only once, an HTTPS flag with its
 * URL prefix, the variant type, a version string and one shared Gson instance. isTv and isApp
 * throw until setDeviceType has run, so it must be called at startup before any code asks for the
 * device type.
 */
package com.telvilix.mhsdk.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class MHConstants {
    public enum DeviceType {TV, APP}

    public enum VariantType {mingxin, donghu}

    private static DeviceType deviceType = null;

    public static void setDeviceType(DeviceType type) {
        // A second call throws, even with the same type.
        if (deviceType != null) {
            throw new AssertionError("device type is not null!");
        }
        deviceType = type;
    }

    private static boolean isDeviceType(DeviceType type) {
        // Reading before setDeviceType throws rather than guessing a type.
        if (deviceType == null) {
            throw new AssertionError("device type is null!");
        }
        return deviceType == type;
    }

    public static boolean isTv() { return isDeviceType(DeviceType.TV); }

    public static boolean isApp() { return isDeviceType(DeviceType.APP); }

    public static final Object unknownValue = "?";

    /**
     * Lenient parsing with HTML escaping off, so characters such as < and = are written as they
     * are rather than as unicode escapes.
     */
    public static final Gson gson = new GsonBuilder()
            .setLenient()
            .disableHtmlEscaping()
            .create();

    //https
    private static boolean useHttps = true;
    public static boolean isHttps() {
        return useHttps;
    }

    public static void setHttps(boolean useHttps) {
        MHConstants.useHttps = useHttps;
    }

    public static String getProtocolPrefix() {
        return isHttps() ? "https://" : "http://";
    }
    //Variant
    private static VariantType variantType = VariantType.mingxin;

    private static String version;

    public static VariantType getVariantType() {
        return variantType;
    }

    public static void setVariantType(VariantType variantType) {
        MHConstants.variantType = variantType;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        MHConstants.version = version;
    }
}
