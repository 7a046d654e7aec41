/*
 * Collects unrelated static helpers: callback and filter interfaces, a URL query parser, parsing
 * and checks of digit strings, MD5 hex, long list and array conversions, and list reordering. It
 * also gives access to the application, its resources and its files directory, and computes a text
 * baseline. Helpers that need the application fetch it from MHAppRuntimeInfo on each call.
 */
package com.telvilix.mhsdk.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Small helpers that have no better home.
 */
public final class SundryUtil {
    private SundryUtil() {
    }

    /**
     * A callback with an untyped result.
     */
    public interface GenericCallback extends IGenericCallback1<Object> {
    }

    /**
     * A callback with one typed result.
     */
    public interface IGenericCallback1<T> {
        void onResult(T result);
    }

    /**
     * Decides which items a search or filter keeps.
     */
    public interface ISearchFilter<T> {
        boolean accept(T item);
    }

    public static final class UrlParser {
        private UrlParser() {
        }

        /**
         * Parses "a=1&b=x%20y" (or the part after '?' of a URL) into its decoded parameters; a
         * later duplicate wins. Null or empty input gives an empty map.
         */
        public static HashMap<String, String> parseQueryParams(String query) {
            HashMap<String, String> params = new HashMap<>();
            if (query == null) {
                return params;
            }
            // Everything up to and including the first '?' is dropped, so both a full URL and a
            // bare query work.
            int q = query.indexOf('?');
            if (q >= 0) {
                query = query.substring(q + 1);
            }
            // Splitting happens before decoding, so an encoded "%26" or "%3D" stays inside its key
            // or value. Empty pieces, as in "a&&b=2", are skipped, and a piece without '=' maps to
            // "": "flag" gives flag="".
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq >= 0 ? pair.substring(0, eq) : pair;
                String value = eq >= 0 ? pair.substring(eq + 1) : "";
                params.put(decode(key), decode(value));
            }
            return params;
        }

        private static String decode(String s) {
            try {
                // URLDecoder also turns '+' into a space. A malformed escape such as "%zz" makes
                // it throw IllegalArgumentException, and the raw text is kept.
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }
    }

    /**
     * Debug check: when the condition is false an error with the call stack is logged. It does
     * not throw; the caller goes on with its own handling.
     */
    public static void checkCondition(boolean condition, String message) {
        if (!condition) {
            // The exception is created here only to carry a stack trace; MxLog drops the leading
            // null and prints the trace.
            MxLog.error(null, new IllegalStateException("check failed: " + message));
        }
    }

    /**
     * @return the decimal value of s, or def when s is null or not a long
     */
    public static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            // Surrounding whitespace is ignored, so " 42 " gives 42, while "4.2", "" and a value
            // beyond the long range give def.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * True for a non-empty string of ASCII digits only.
     */
    public static boolean isDigits(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII '0'..'9' count; other Unicode digits that Character.isDigit accepts are
            // rejected.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * A login account id is a phone number typed without its country code: 5 to 15 digits.
     */
    public static boolean isAccountId(String s) {
        // "12345" passes; "1234" and "+8612345" fail.
        return isDigits(s) && s.length() >= 5 && s.length() <= 15;
    }

    /**
     * A QQ number: 5 to 11 digits, not starting with 0.
     */
    public static boolean isQqNumber(String s) {
        // "10001" passes; "01234" fails on its leading zero and "123456789012" on its length.
        return isDigits(s) && s.length() >= 5 && s.length() <= 11 && s.charAt(0) != '0';
    }

    /**
     * @return the lowercase hex MD5 of the UTF-8 bytes of s
     */
    public static String md5Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift removes the sign extension of negative bytes, and
                // forDigit gives lowercase letters, so the result is always 32 lowercase hex
                // characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static GregorianCalendar newCalendar(long timeInMillis) {
        // Uses the default time zone and locale, so fields such as the hour follow the device
        // settings.
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(timeInMillis);
        return c;
    }

    /**
     * @return value limited to [min, max]
     */
    public static long clamp(long min, long value, long max) {
        // Example: clamp(0, 15, 10) gives 10 and clamp(0, -3, 10) gives 0; if min exceeds max, the
        // result is min.
        return Math.max(min, Math.min(max, value));
    }

    public static long[] toLongArray(Collection<Long> values) {
        long[] result = new long[values.size()];
        int i = 0;
        for (Long v : values) {
            // Unboxing makes a null element throw NullPointerException; the array follows the
            // collection's iteration order.
            result[i++] = v;
        }
        return result;
    }

    public static List<Long> toLongList(long[] values) {
        List<Long> result = new ArrayList<>(values == null ? 0 : values.length);
        if (values != null) {
            for (long v : values) {
                result.add(v);
            }
        }
        return result;
    }

    public static List<String> toStringList(long[] values) {
        List<String> result = new ArrayList<>(values == null ? 0 : values.length);
        if (values != null) {
            for (long v : values) {
                result.add(String.valueOf(v));
            }
        }
        return result;
    }

    /**
     * Swaps the items at i and j.
     *
     * @return false (and nothing changed) when an index is out of range
     */
    public static <E> boolean swap(List<E> list, int i, int j) {
        // Checked first because Collections.swap would throw IndexOutOfBoundsException.
        if (i < 0 || j < 0 || i >= list.size() || j >= list.size()) {
            return false;
        }
        Collections.swap(list, i, j);
        return true;
    }

    /**
     * Moves item to index (the last position if the list is shorter), keeping the order of the
     * others.
     *
     * @return false (and nothing changed) when item is not in the list
     */
    public static <E> boolean moveToIndex(List<E> list, E item, int index) {
        int from = list.indexOf(item);
        if (from < 0) {
            return false;
        }
        list.remove(from);
        // The index applies to the list after removal: moving a in [a, b, c, d] to 2 gives [b, c,
        // a, d]. A negative index puts the item first, and only the first equal element is moved.
        list.add(Math.max(0, Math.min(index, list.size())), item);
        return true;
    }

    /**
     * @return the index of the first element equal to item, or -1
     */
    public static <E> int indexOf(E[] array, E item) {
        for (int i = 0; i < array.length; i++) {
            // objectsEqual lets a null item match a null element.
            if (ObjectUtil.objectsEqual(array[i], item)) {
                return i;
            }
        }
        return -1;
    }

    public static Context getAppContext() {
        return MHAppRuntimeInfo.getApplication();
    }

    public static Resources getAppResources() {
        return MHAppRuntimeInfo.getApplication().getResources();
    }

    /**
     * Root for the app's own files.
     *
     * @param external true: the external files directory (the internal one when there is none),
     *                 returned with a trailing '/'; false: the internal files directory, returned
     *                 without one
     */
    public static String getFilesDirPath(boolean external) {
        Application app = MHAppRuntimeInfo.getApplication();
        if (external) {
            File dir = app.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not available, hence the
            // fallback.
            if (dir == null) {
                dir = app.getFilesDir();
            }
            // Callers appending file names must allow for the trailing slash, which only this
            // branch adds.
            return dir.getAbsolutePath() + "/";
        }
        return app.getFilesDir().getAbsolutePath();
    }

    /**
     * @return the baseline that centres a line of text drawn with paint vertically between top
     * and bottom (pass the same value twice to centre it on that y)
     */
    public static float getTextBaselineY(Paint paint, float top, float bottom) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so half their sum is how far the glyphs' centre
        // sits from the baseline. Example: ascent -30, descent 10, top 0 and bottom 100 give 50 -
        // (-10) = 60.
        return (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
    }
}
