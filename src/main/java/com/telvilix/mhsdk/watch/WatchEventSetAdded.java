/*
 * Set insertion event; the added element is in item, next to the set's name and cause.
 */
package com.telvilix.mhsdk.watch;

/**
 * An item was added to a set.
 */
public class WatchEventSetAdded<T> extends WatchEventCollection {
    public final T item;

    public WatchEventSetAdded(String setName, T item, Cause cause) {
        super(setName, cause);
        this.item = item;
    }
}
