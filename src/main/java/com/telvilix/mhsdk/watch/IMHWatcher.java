package com.telvilix.mhsdk.watch;

/**
 * Marker of every watcher. T is the kind of watchable whose events the watcher accepts.
 */
public interface IMHWatcher<T extends IMHWatchable> {
}
