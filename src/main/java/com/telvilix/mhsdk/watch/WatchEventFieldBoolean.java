/*
 * Boxes two booleans into the generic field event, so neither value can be null.
 */
package com.telvilix.mhsdk.watch;

/**
 * A boolean field changed.
 */
public class WatchEventFieldBoolean extends WatchEventField<Boolean> {
    public WatchEventFieldBoolean(String field, boolean oldValue, boolean newValue) {
        super(field, oldValue, newValue);
    }
}
