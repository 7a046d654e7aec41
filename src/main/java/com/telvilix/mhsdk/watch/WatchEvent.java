/*
 * Base event that carries only a name; subclasses add values or collection items, and toString
 * prints the concrete class name with the name.
 */
package com.telvilix.mhsdk.watch;

/**
 * An event that a watchable publishes to its watchers. For field and collection events the name
 * is the name of the Java field that changed.
 */
public class WatchEvent {
    /**
     * An event without a name or payload: "something changed".
     */
    public static final WatchEvent ANONYMOUS = new WatchEvent(null);

    public final String name;

    public WatchEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
