/*
 * Collects a batch of WatchEvents in arrival order, stamped with the time of the first one, and
 * exposes them read-only to a composited watcher.
 */
package com.telvilix.mhsdk.watch;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The events one watchable published for one watcher that were not delivered yet. Filled and
 * read under MHWatcherManager.LOCK; once collected for delivery it is no longer written.
 */
public class MHChangedInfo {
    /**
     * When the first event of this batch came, in SystemClock.elapsedRealtime() milliseconds; the
     * batch is delivered once timestamp + the watcher's delay has passed.
     */
    long timestamp = SystemClock.elapsedRealtime();

    /**
     * Only addEvent, which is package-private, writes to this list, so only the watch package can
     * fill it.
     */
    private final List<WatchEvent> events = new ArrayList<>();

    void addEvent(WatchEvent event) {
        events.add(event);
    }

    public boolean hasChanges() {
        return !events.isEmpty();
    }

    /**
     * @return the events in publishing order (read-only)
     */
    public List<WatchEvent> getEvents() {
        // A read-only view, not a copy; it shows the same list the batch holds.
        return Collections.unmodifiableList(events);
    }
}
