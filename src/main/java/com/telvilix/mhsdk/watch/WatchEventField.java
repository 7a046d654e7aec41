/*
 * Generic field-change event that holds the values before and after the change; the typed
 * subclasses box primitives into it, and toString prints "name: old -> new".
 */
package com.telvilix.mhsdk.watch;

/**
 * A field of a watchable changed from oldValue to newValue. The field already holds newValue when
 * the event is published.
 */
public class WatchEventField<T> extends WatchEvent {
    public final T oldValue;
    public final T newValue;

    public WatchEventField(String field, T oldValue, T newValue) {
        super(field);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ": " + oldValue + " -> " + newValue + ")";
    }
}
