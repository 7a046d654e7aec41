package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

/**
 * A watcher that is told once per batch: all the events a watchable published within the
 * watcher's delay come together in one {@link MHChangedInfo}.
 */
public interface IMHWatcherComposited<T extends IMHWatchable> extends IMHWatcher<T> {
    /**
     * @param watchable   the watchable that published the events (for forwarded events, the
     *                    original source, not the dependent)
     * @param changedInfo the events of this batch, in publishing order
     */
    void onChanged(@NonNull T watchable, MHChangedInfo changedInfo);
}
