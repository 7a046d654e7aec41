/*
 * Runs a background handler thread that polls every 50 ms and delivers ASYNC notifications on that
 * thread. When entries are still pending, it posts a message to the main looper, where MAIN
 * notifications are delivered. enqueue puts a watched info into a weak-keyed pending map under
 * LOCK. dispatchPending snapshots that map, delivers outside the lock, then drops entries that
 * have nothing left.
 */
package com.telvilix.mhsdk.watch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * Global handler of all watchers.
 */
class MHWatcherManager {
    static final Object LOCK = new Object();

    private static final Handler notifyHandler;
    private static final Handler mainHandler;

    private static final Runnable POLL_TASK = new Runnable() {
        @Override
        public void run() {
            dispatchPending(MHThreadModeEnum.ASYNC);
            if (hasPendingInfos()) {
                mainHandler.sendEmptyMessage(MSG_DISP_MAIN);
            }
            // Reposting from inside the task keeps the poll running for the life of the process,
            // 50 ms after each run ends.
            notifyHandler.postDelayed(POLL_TASK, 50);
        }
    };

    static {
        HandlerThread handlerThread = new HandlerThread("notifyThread");
        handlerThread.start();
        notifyHandler = new Handler(handlerThread.getLooper(), null);
        notifyHandler.postDelayed(POLL_TASK, 50);
        mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleMessage2(msg);
                return false;
            }
        });
    }

    private static void handleMessage2(Message msg) {
        switch (msg.what) {
            case MSG_DISP_MAIN:
                dispatchPending(MHThreadModeEnum.MAIN);
                break;
        }
    }

    private static void dispatchPending(MHThreadModeEnum threadMode) {
        // Checks pendingInfos under LOCK as a shortcut; the snapshot that follows is taken
        // under the lock.
        if (hasPendingInfos()) {
            HashSet<MHWatchedInfo> pendingInfosCopy;

            synchronized (LOCK) {
                pendingInfosCopy = new HashSet<>(pendingInfos.keySet());
            }
            // One clock value serves the whole pass; with a change stamped 1000 and a delay of
            // 200, delivery happens on the first pass where now is at least 1200.
            long now = SystemClock.elapsedRealtime();
            for (MHWatchedInfo info : pendingInfosCopy) {
                // Called without LOCK held, because deliverPending takes the lock itself and calls
                // the watchers only after releasing it.
                info.deliverPending(threadMode, now);
            }
            synchronized (LOCK) {
                for (MHWatchedInfo info : pendingInfosCopy) {
                    // Infos whose delay has not run out, or that still hold changes for the other
                    // thread mode, stay queued for the next poll.
                    if (!info.hasPendingNotifications()) {
                        pendingInfos.remove(info);
                    }
                }
            }
        }
    }

    static void enqueue(MHWatchedInfo info) {
        synchronized (LOCK) {
            // The value is unused; the weak keys let an info that nothing else references leave
            // the queue.
            pendingInfos.put(info, null);
        }
    }

    private static boolean hasPendingInfos() {
        synchronized (LOCK) {
            return !pendingInfos.isEmpty();
        }
    }

    private static final int MSG_DISP_MAIN = 1;

    // synchronized on LOCK
    private static final WeakHashMap<MHWatchedInfo, Object> pendingInfos = new WeakHashMap<>();
}
