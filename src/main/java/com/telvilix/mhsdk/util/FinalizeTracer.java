/*
 * Pairs each tracked object with a phantom reference on one shared queue. On first use it starts
 * one background thread that waits on that queue and runs the action of each reference the
 * collector enqueues. The queue, the set of live references and the started flag are static and
 * shared by all callers, and started is read and written only under the class lock.
 */
package com.telvilix.mhsdk.util;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs an action once an object has been garbage collected, e.g. closing the cursors of a
 * forgotten loader. The action must not refer to the object, or it is never collected. Actions
 * run on the "FinalizeTracer" thread.
 */
public class FinalizeTracer {
    private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();
    /** Keeps the references themselves reachable until they are enqueued. */
    private static final Set<Tracked> TRACKED = Collections.synchronizedSet(new HashSet<Tracked>());
    private static boolean started = false;

    private static final class Tracked extends PhantomReference<Object> {
        /**
         * Held strongly, so the action and anything it captures stay alive until it has run.
         */
        final Runnable onFinalized;

        Tracked(Object referent, Runnable onFinalized) {
            super(referent, QUEUE);
            this.onFinalized = onFinalized;
        }
    }

    public static void track(Object object, Runnable onFinalized) {
        TRACKED.add(new Tracked(object, onFinalized));
        // Called on every track, but only the first call, or the first after the thread has ended,
        // starts a thread.
        startIfNeeded();
    }

    private static synchronized void startIfNeeded() {
        if (started) {
            return;
        }
        started = true;
        ThreadUtil.runOnNamedThread("FinalizeTracer", new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Tracked tracked;
                    try {
                        // Blocks until the collector enqueues a reference; only Tracked instances
                        // are registered with QUEUE, so the cast holds.
                        tracked = (Tracked) QUEUE.remove();
                    } catch (InterruptedException e) {
                        MxLog.warn("FinalizeTracer interrupted");
                        synchronized (FinalizeTracer.class) {
                            // Cleared so that the next track starts a new waiting thread.
                            started = false;
                        }
                        return;
                    }
                    // Removed before the action runs, so the reference is dropped even if the
                    // action throws; a reference is enqueued at most once, so each action runs at
                    // most once.
                    TRACKED.remove(tracked);
                    try {
                        tracked.onFinalized.run();
                    } catch (Throwable e) {
                        // Catching Throwable keeps the one thread alive for later actions.
                        MxLog.error(null, e);
                    }
                }
            }
        });
    }
}
