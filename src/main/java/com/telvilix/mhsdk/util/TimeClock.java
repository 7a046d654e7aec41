/*
 * Keeps a countdown per registered worker and decrements all of them on each one-second tick. A
 * worker that reaches zero is collected as due and its countdown is reset to its period. Each tick
 * posts the next tick while any worker remains and stops once the map is empty; addWorker restarts
 * ticking. Due workers are collected under the instance lock but run after it is released, either
 * inline on the tick thread or posted to the main thread.
 */
package com.telvilix.mhsdk.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A clock that ticks once a second on its own thread while at least one worker is added, and
 * runs each worker every period seconds (push keep-alive, token refresh, PTT queue).
 * <p>
 * A worker first runs initialDelay seconds after it is added (0: on the next tick), then every
 * period seconds, on the tick thread or the main thread as its ThreadMode says. Adding a worker
 * that is already added changes nothing.
 */
public final class TimeClock {
    public enum ThreadMode {
        MAIN_THREAD,
        TICK_THREAD
    }

    public abstract static class TimerWorker {
        private final String name;
        private final ThreadMode threadMode;
        private final int initialDelay;
        private final int period;

        /**
         * First run one period after being added.
         */
        public TimerWorker(String name, ThreadMode threadMode, int periodSeconds) {
            this(name, threadMode, periodSeconds, periodSeconds);
        }

        public TimerWorker(String name, ThreadMode threadMode, int initialDelaySeconds, int periodSeconds) {
            this.name = name;
            this.threadMode = threadMode;
            this.initialDelay = initialDelaySeconds;
            // A period below 1 becomes 1, so such a worker runs on every tick.
            this.period = Math.max(1, periodSeconds);
        }

        public abstract void onTick();

        @Override
        public String toString() {
            return name;
        }
    }

    private static final TimeClock instance = new TimeClock();

    public static TimeClock getInstance() {
        return instance;
    }

    /**
     * worker -> seconds left until its next run
     */
    private final Map<TimerWorker, Integer> workers = new LinkedHashMap<>();
    private HandlerThread tickThread;
    private Handler tickHandler;
    /**
     * True while a tick is posted or running; guarded by this.
     */
    private boolean ticking;

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private TimeClock() {
    }

    public void addWorker(TimerWorker worker) {
        synchronized (this) {
            // A worker that is already registered keeps its current countdown.
            if (workers.containsKey(worker)) {
                return;
            }
            // The count is decremented before it is compared. For example, initialDelay 3 gives 2,
            // 1, 0 and the worker runs on the third tick; 0 or 1 runs on the first tick.
            workers.put(worker, worker.initialDelay);
            MxLog.debug(worker);
            // the thread is gone when its looper was quit (e.g. between tests)
            if (!ticking || !tickThread.isAlive()) {
                ticking = true;
                scheduleTick();
            }
        }
    }

    public synchronized void removeWorker(TimerWorker worker) {
        // Removing the last worker does not stop the clock at once: the next tick sees the empty
        // map, clears ticking and posts no further tick.
        if (workers.remove(worker) != null) {
            MxLog.debug(worker);
        }
    }

    private void scheduleTick() {
        // A false result means the looper is quitting, so a new tick thread is made and the tick
        // is posted again.
        if (tickHandler == null || !tickHandler.postDelayed(tickTask, 1000)) {
            // first use, or the tick looper was quit (e.g. between tests)
            tickThread = new HandlerThread("TimeClock");
            tickThread.start();
            tickHandler = new Handler(tickThread.getLooper());
            tickHandler.postDelayed(tickTask, 1000);
        }
    }

    private void tick() {
        List<TimerWorker> due = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<TimerWorker, Integer> entry : workers.entrySet()) {
                // For example, period 5 after one run: 4, 3, 2, 1, 0, so the worker is due on the
                // fifth tick and is reset to 5.
                int left = entry.getValue() - 1;
                if (left <= 0) {
                    due.add(entry.getKey());
                    left = entry.getKey().period;
                }
                entry.setValue(left);
            }
            // This check runs under the same lock as addWorker. A concurrent add either lands
            // before the check or sees ticking as false and schedules a tick itself.
            if (workers.isEmpty()) {
                ticking = false;
            } else {
                scheduleTick();
            }
        }
        // Runs outside the lock so that a slow onTick does not block addWorker or removeWorker. A
        // worker removed after it was collected still runs this once.
        for (final TimerWorker worker : due) {
            if (worker.threadMode == ThreadMode.MAIN_THREAD) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        worker.onTick();
                    }
                });
            } else {
                // TICK_THREAD workers run inline, one after another; a slow one delays the next
                // tick.
                worker.onTick();
            }
        }
    }
}
