/*
 * Map removal event that holds the removed key in item and its last value in mapValue, with the
 * same field layout as WatchEventMapAdded.
 */
package com.telvilix.mhsdk.watch;

/**
 * An entry was removed from a map.
 */
public class WatchEventMapRemoved<K, V> extends WatchEventCollection {
    /**
     * The key of the entry.
     */
    public final K item;
    /**
     * The value the entry had.
     */
    public final V mapValue;

    public WatchEventMapRemoved(String mapName, K key, V value, Cause cause) {
        super(mapName, cause);
        this.item = key;
        this.mapValue = value;
    }
}
