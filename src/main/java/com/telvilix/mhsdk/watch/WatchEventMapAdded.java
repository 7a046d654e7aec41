/*
 * Map insertion event; the key is stored in the field named item, as in the set events, and the
 * new value is in mapValue.
 */
package com.telvilix.mhsdk.watch;

/**
 * An entry was added to a map.
 */
public class WatchEventMapAdded<K, V> extends WatchEventCollection {
    /**
     * The key of the entry.
     */
    public final K item;
    public final V mapValue;

    public WatchEventMapAdded(String mapName, K key, V value, Cause cause) {
        super(mapName, cause);
        this.item = key;
        this.mapValue = value;
    }
}
