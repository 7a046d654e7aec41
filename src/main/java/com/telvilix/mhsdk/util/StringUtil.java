/*
 * Null-safe string checks and comparisons; null and "" count as different unless the caller asks
 * otherwise.
 */
package com.telvilix.mhsdk.util;

/**
 * Null-safe string helpers. Plain null-safe equality is ObjectUtil.objectsEqual.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Null-safe equality with options.
     *
     * @param nullEqualsEmpty null and "" count as the same value
     * @param ignoreCase      compare ignoring case
     */
    public static boolean isEqualWithOptions(String a, String b, boolean nullEqualsEmpty, boolean ignoreCase) {
        if (nullEqualsEmpty) {
            a = emptyIfNull(a);
            b = emptyIfNull(b);
        }
        if (a == null || b == null) {
            // Here at least one is null, so the result is true only when both are. Examples:
            // (null, "", true, false) is true, (null, "", false, false) is false, ("A", "a",
            // false, true) is true.
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }
}
