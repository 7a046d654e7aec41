/*
 * Set-emptied event that carries only the set's name and cause.
 */
package com.telvilix.mhsdk.watch;

/**
 * A set was emptied.
 */
public class WatchEventSetCleared extends WatchEventCollection {
    public WatchEventSetCleared(String setName, Cause cause) {
        super(setName, cause);
    }
}
