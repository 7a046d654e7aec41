/*
 * Replacement event for an existing key, which is held in item, with the values before and after.
 * Its toString is inherited, so it shows only the map name.
 */
package com.telvilix.mhsdk.watch;

/**
 * The value of a map entry was replaced.
 */
public class WatchEventMapUpdated<K, V> extends WatchEventCollection {
    /**
     * The key of the entry.
     */
    public final K item;
    public final V oldValue;
    public final V newValue;

    public WatchEventMapUpdated(String mapName, K key, V oldValue, V newValue, Cause cause) {
        super(mapName, cause);
        this.item = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
