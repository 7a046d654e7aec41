/*
 * Boxes two ints into the generic field event, so neither value can be null.
 */
package com.telvilix.mhsdk.watch;

/**
 * An int field changed.
 */
public class WatchEventFieldInt extends WatchEventField<Integer> {
    public WatchEventFieldInt(String field, int oldValue, int newValue) {
        super(field, oldValue, newValue);
    }
}
