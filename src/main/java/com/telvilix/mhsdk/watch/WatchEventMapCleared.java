/*
 * Map-emptied event that carries only the map's name and cause.
 */
package com.telvilix.mhsdk.watch;

/**
 * A map was emptied.
 */
public class WatchEventMapCleared extends WatchEventCollection {
    public WatchEventMapCleared(String mapName, Cause cause) {
        super(mapName, cause);
    }
}
