package com.telvilix.mhsdk.watch;

/**
 * Where a watcher is notified.
 */
public enum MHThreadModeEnum {
    /**
     * On the main thread, once the watcher's delay has passed.
     */
    MAIN,
    /**
     * On the watch framework's own notify thread, once the watcher's delay has passed.
     */
    ASYNC,
    /**
     * At once, on the thread that publishes the event; the delay is not used.
     */
    POSTING
}
