package com.telvilix.mhsdk.watch;

/**
 * An object that can be watched. Every watchable model interface (contact, group, session,
 * conference, ...) extends this one; the typed add-watcher methods live on those interfaces.
 */
public interface IMHWatchable {
    /**
     * Stop the given watcher from receiving events of this watchable. Nothing happens if it is not
     * watching.
     *
     * @param watcher the watcher to remove
     */
    void removeWatcher(IMHWatcher watcher);
}
