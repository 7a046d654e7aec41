/*
 * Public base that only calls MHWatcherSeparately's constructor; a subclass supplies onEvent.
 */
package com.telvilix.mhsdk.watch;

/**
 * Base of the watchers that get each event separately through
 * {@link IMHWatcherSeparately#onEvent(IMHWatchable, WatchEvent) onEvent}. It is public so that
 * watchers outside this package can extend {@link MHWatcherSeparately}. Used raw, the watcher
 * accepts every watchable.
 */
public abstract class MHSimpleWatcher<T extends IMHWatchable> extends MHWatcherSeparately<T> {

    public MHSimpleWatcher() {
        super();
    }
}
