/*
 * Common base of the set and map events; it adds the cause, so watchers can tell a load from the
 * database apart from an ordinary change.
 */
package com.telvilix.mhsdk.watch;

/**
 * A set or map field of a watchable changed. The name is the name of the collection field.
 */
public class WatchEventCollection extends WatchEvent {
    /**
     * Why the collection changed.
     */
    public enum Cause {
        /**
         * The change comes from loading the objects from the database, so persistence watchers do
         * not write them back.
         */
        LOAD
    }

    /**
     * Why the collection changed; null when not given.
     */
    public final Cause cause;

    public WatchEventCollection(String name, Cause cause) {
        super(name);
        this.cause = cause;
    }
}
