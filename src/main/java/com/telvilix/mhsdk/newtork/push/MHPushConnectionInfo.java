/*
 * Holds the status and last connect time of a push connection. Package code writes them; any
 * caller can read them.
 */
package com.telvilix.mhsdk.newtork.push;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.WatchEventField;

/**
 * State of one push connection. A status change is published to the watchers of this object and
 * posted on MHCore's event bus as the new Status.
 */
public class MHPushConnectionInfo extends MHWatchableObject {

    public enum Status {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    public static class StatusChanged extends WatchEventField<Status> {
        public StatusChanged(Status oldValue, Status newValue) {
            super("status", oldValue, newValue);
        }
    }

    /**
     * Starts DISCONNECTED. It is volatile so that getStatus sees the latest value without taking
     * the lock.
     */
    private volatile Status status = Status.DISCONNECTED;
    /**
     * SystemClock.elapsedRealtime() of the last connect.
     */
    private volatile long startTime;

    public Status getStatus() {
        return status;
    }

    void setStatus(Status status) {
        Status old;
        // The swap runs under the lock, so concurrent calls each see a distinct old value.
        // Notification runs after the lock is released, so watchers never run while this object is
        // locked.
        synchronized (this) {
            old = this.status;
            this.status = status;
        }
        // Setting the same status again, for example CONNECTED to CONNECTED, publishes nothing.
        if (old != status) {
            getWatchInfo().publish(new StatusChanged(old, status));
            MHCore.getInstance().getEventBus().post(status);
        }
    }

    public long getStartTime() {
        return startTime;
    }

    void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
