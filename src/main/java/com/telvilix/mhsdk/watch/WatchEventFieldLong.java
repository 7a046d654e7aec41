/*
 * Boxes two longs into the generic field event, so neither value can be null.
 */
package com.telvilix.mhsdk.watch;

/**
 * A long field changed.
 */
public class WatchEventFieldLong extends WatchEventField<Long> {
    public WatchEventFieldLong(String field, long oldValue, long newValue) {
        super(field, oldValue, newValue);
    }
}
