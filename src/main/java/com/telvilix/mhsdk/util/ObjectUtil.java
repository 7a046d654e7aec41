/*
 * Null-safe equality and three-way comparison helpers. The primitive overloads of objectsEqual let
 * long and boolean arguments compare by value without boxing into the Object version.
 */
package com.telvilix.mhsdk.util;

/**
 * Null-safe equality and comparison.
 */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean objectsEqual(Object a, Object b) {
        // a == b covers two nulls and the same instance before equals is tried.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean objectsEqual(long a, long b) {
        return a == b;
    }

    public static boolean objectsEqual(boolean a, boolean b) {
        return a == b;
    }

    /**
     * Settles the order where it is clear without knowing the type: the same object (or two
     * nulls) gives 0, null sorts first (-1 / 1), and two Comparables give a.compareTo(b).
     *
     * @return null when none of these applies; the caller then orders by its own rule
     */
    @SuppressWarnings("unchecked")
    public static Integer compareObjects(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable) {
            // b must be a type that a's compareTo accepts, or compareTo may throw
            // ClassCastException. Examples: compareObjects(null, "x") is -1, ("a", "b") is
            // negative, and two plain Objects give null.
            return ((Comparable<Object>) a).compareTo(b);
        }
        return null;
    }
}
