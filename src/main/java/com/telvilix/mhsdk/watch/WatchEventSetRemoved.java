/*
 * Set removal event; the removed element is in item, next to the set's name and cause.
 */
package com.telvilix.mhsdk.watch;

/**
 * An item was removed from a set.
 */
public class WatchEventSetRemoved<T> extends WatchEventCollection {
    public final T item;

    public WatchEventSetRemoved(String setName, T item, Cause cause) {
        super(setName, cause);
        this.item = item;
    }
}
