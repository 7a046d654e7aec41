/*
 * String field event; unlike the primitive variants, either value may be null.
 */
package com.telvilix.mhsdk.watch;

/**
 * A String field changed.
 */
public class WatchEventFieldString extends WatchEventField<String> {
    public WatchEventFieldString(String field, String oldValue, String newValue) {
        super(field, oldValue, newValue);
    }
}
