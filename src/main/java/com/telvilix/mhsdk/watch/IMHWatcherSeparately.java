package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

/**
 * A watcher that is told of every event on its own, in publishing order.
 */
public interface IMHWatcherSeparately<T extends IMHWatchable> extends IMHWatcher<T> {
    /**
     * @param watchable the watchable that published the event (for forwarded events, the original
     *                  source, not the dependent)
     * @param event     the event
     */
    void onEvent(@NonNull T watchable, WatchEvent event);
}
