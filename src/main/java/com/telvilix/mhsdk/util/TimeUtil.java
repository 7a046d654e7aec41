/*
 * Formats millisecond timestamps as local date-time text, and formats numeric strings of Unix
 * seconds the same way.
 */
package com.telvilix.mhsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting, in the default time zone.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * @return e.g. "2019-01-05 14:03:27"
     */
    public static String formatFullDateTime(long timeMillis) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    /**
     * Formats a Unix time in seconds given as text ("1546668207") like formatFullDateTime; text
     * that is not a number is returned as it is.
     */
    public static String formatUnixSeconds(String seconds) {
        long s = SundryUtil.parseLong(seconds, Long.MIN_VALUE);
        // Long.MIN_VALUE marks a parse failure, so the text is returned unchanged; text that
        // parses to that exact value is returned unchanged too.
        if (s == Long.MIN_VALUE) {
            return seconds;
        }
        return formatFullDateTime(s * 1000L);
    }
}
