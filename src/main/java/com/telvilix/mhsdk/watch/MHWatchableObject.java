/*
 * Keeps one MHWatchedInfo per watchable object, created on first use with double-checked locking,
 * and passes watcher removal and event publishing through it.
 */
package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

/**
 * Base of every watchable model object: it owns the object's {@link MHWatchedInfo}.
 */
public abstract class MHWatchableObject implements IMHWatchable {

    /**
     * Created on first use. Subclasses call getWatchInfo() from their field initialisers, so it
     * must not depend on any subclass state.
     */
    private transient volatile MHWatchedInfo watchInfo;

    /**
     * Guards only the creation of watchInfo, so it never meets a subclass's own use of its monitor.
     */
    private static final Object CREATE_LOCK = new Object();

    @NonNull
    public MHWatchedInfo getWatchInfo() {
        MHWatchedInfo info = watchInfo;
        if (info == null) {
            synchronized (CREATE_LOCK) {
                // Read again under the lock, because another thread may have created the info
                // between the first check and here; a second instance would lose the watchers
                // already added to the first.
                info = watchInfo;
                if (info == null) {
                    info = new MHWatchedInfo(this);
                    watchInfo = info;
                }
            }
        }
        return info;
    }

    @Override
    public void removeWatcher(IMHWatcher watcher) {
        // Watchers of any other IMHWatcher type are ignored without a message.
        if (watcher instanceof MHWatcher) {
            getWatchInfo().unwatch((MHWatcher) watcher);
        }
    }

    /**
     * Publish an event of this object to its watchers (and its dependents' watchers).
     */
    public void onEvent(WatchEvent event) {
        getWatchInfo().publish(event);
    }
}
