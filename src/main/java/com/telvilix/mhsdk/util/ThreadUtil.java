/*
 * Sends runnables to the main looper, to one service HandlerThread, or to a pool of daemon
 * workers, and can also wait for a result from the service thread. The main and service Handlers
 * are created lazily under the class lock. They are rebuilt when the main looper changes or the
 * service thread dies. postToService also starts a fresh service thread when postDelayed reports
 * that the current looper is quitting. callOnServiceThreadSync wraps a Callable in a FutureTask so
 * that the caller blocks until the service thread has run it. Delayed background work uses the
 * service looper for timing and then hands the task to the pool.
 */
package com.telvilix.mhsdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: the main looper, one "service" HandlerThread on which the SDK keeps its
 * model (contacts, groups, sessions), and a pool of background worker threads.
 * <p>
 * Delayed tasks go through Handlers, so they follow the looper clock (under Robolectric's paused
 * looper mode a test runs them by idling the main looper or advancing the clock).
 */
public final class ThreadUtil {
    /**
     * Guarded by the class lock through mainHandler(); it is replaced when it is bound to a looper
     * other than the current main looper.
     */
    private static Handler mainHandler;
    /**
     * Volatile so that isServiceThread can compare against it without the lock; startServiceThread
     * replaces it each time it runs.
     */
    private static volatile HandlerThread serviceThread;
    private static volatile Handler serviceHandler;

    /**
     * Cached pool: idle threads are reused and new ones are created on demand without a limit;
     * they are daemon threads, so they do not keep the process alive.
     */
    private static final ExecutorService workerExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // The counter gives names worker-1, worker-2, … in the order the threads are created.
            Thread t = new Thread(r, "worker-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadUtil() {
    }

    private static synchronized Handler mainHandler() {
        Looper main = Looper.getMainLooper();
        // A handler bound to an older main looper instance is replaced, not reused.
        if (mainHandler == null || mainHandler.getLooper() != main) {
            mainHandler = new Handler(main);
        }
        return mainHandler;
    }

    private static synchronized Handler serviceHandler() {
        // Only checks that the thread is alive. The case of a quit looper whose thread still runs
        // is caught in postToService, where postDelayed returns false.
        if (serviceThread == null || !serviceThread.isAlive()) {
            startServiceThread();
        }
        return serviceHandler;
    }

    /**
     * Every caller holds the class lock. getLooper blocks until the new thread has prepared its
     * looper, so the handler is never built on a null looper.
     */
    private static void startServiceThread() {
        serviceThread = new HandlerThread("service");
        serviceThread.start();
        serviceHandler = new Handler(serviceThread.getLooper());
    }

    /**
     * Posts to the service thread; a service looper that was quit (e.g. between tests) is
     * replaced by a new thread.
     */
    private static void postToService(Runnable r, long delayMillis) {
        // postDelayed returns false when the looper is quitting. A negative delay is clamped to 0,
        // so the runnable runs as soon as possible.
        if (!serviceHandler().postDelayed(r, Math.max(0, delayMillis))) {
            Handler handler;
            synchronized (ThreadUtil.class) {
                // Starts a new service thread under the class lock and posts the runnable to it
                // once.
                startServiceThread();
                handler = serviceHandler;
            }
            handler.postDelayed(r, Math.max(0, delayMillis));
        }
    }

    // ---------------------------------------------------------------- main thread

    public static boolean isMainThread() {
        // Threads without a looper get null from myLooper, so they count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Logs an error with the call stack when not called on the main thread; it does not throw.
     */
    public static void assertMainThread() {
        if (!isMainThread()) {
            // Passing an exception gives the log the stack of the offending caller.
            MxLog.error(null, new IllegalStateException("not on main thread: " + Thread.currentThread().getName()));
        }
    }

    /**
     * Always posts, also when already on the main thread.
     */
    public static void runOnMainThread(Runnable r) {
        // Because it posts even on the main thread, r runs after the current message has finished,
        // never nested inside the caller.
        mainHandler().post(r);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts.
     */
    public static void runOnMainThreadIfNeeded(Runnable r) {
        if (isMainThread()) {
            // Runs synchronously, so r has finished before this method returns.
            r.run();
        } else {
            runOnMainThread(r);
        }
    }

    public static void runOnMainThreadDelayed(long delayMillis, Runnable r) {
        mainHandler().postDelayed(r, Math.max(0, delayMillis));
    }

    public static void removeMainThreadCallbacks(Runnable r) {
        // Removes only pending posts of this same Runnable instance; a run already in progress is
        // not stopped.
        mainHandler().removeCallbacks(r);
    }

    // ---------------------------------------------------------------- service thread

    public static boolean isServiceThread() {
        // Identity check against the current service thread; once the thread is replaced, the old
        // one no longer counts.
        return Thread.currentThread() == serviceThread;
    }

    /**
     * Logs an error with the call stack when not called on the service thread; it does not throw.
     */
    public static void assertServiceThread() {
        if (!isServiceThread()) {
            MxLog.error(null, new IllegalStateException("not on service thread: " + Thread.currentThread().getName()));
        }
    }

    public static void runOnServiceThread(Runnable r) {
        postToService(r, 0);
    }

    public static void runOnServiceThreadDelayed(long delayMillis, Runnable r) {
        postToService(r, delayMillis);
    }

    public static void removeServiceThreadCallbacks(Runnable r) {
        // Goes through serviceHandler(), so it may start a new thread; it removes only posts
        // queued on the current service looper.
        serviceHandler().removeCallbacks(r);
    }

    /**
     * Runs the callable on the service thread and waits for its result; on the service thread
     * itself it is called directly. An exception of the callable is rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    public static <T> T callOnServiceThreadSync(Callable<?> callable) {
        try {
            // Calling directly avoids a deadlock: posting and then waiting here would block the
            // only thread that can run the task.
            if (isServiceThread()) {
                return (T) callable.call();
            }
            // FutureTask is a Runnable, so it can be posted; get() blocks until the task has
            // completed or thrown.
            FutureTask<?> task = new FutureTask<>(callable);
            postToService(task, 0);
            return (T) task.get();
        } catch (ExecutionException e) {
            // Unwraps the callable's own exception: RuntimeException and Error propagate
            // unchanged, and checked exceptions are wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- other threads

    /**
     * Runs on the background worker pool.
     */
    public static void runOnWorkerThread(Runnable r) {
        // Returns at once; r runs on a pooled thread, with no ordering against other worker tasks.
        workerExecutor.execute(r);
    }

    /**
     * Starts a new thread for the runnable.
     */
    public static void runOnNewThread(Runnable r) {
        runOnNamedThread("new-thread", r);
    }

    public static void runOnNamedThread(String name, Runnable r) {
        // An ordinary non-daemon thread, started immediately.
        new Thread(r, name).start();
    }

    /**
     * Runs the task after delayMillis on the thread that mode names.
     */
    public static void runOnThreadDelayed(long delayMillis, Types.ThreadMode mode, final Runnable r) {
        switch (mode) {
            case MAIN_THREAD:
                runOnMainThreadDelayed(delayMillis, r);
                break;
            case SERVICE_THREAD:
                runOnServiceThreadDelayed(delayMillis, r);
                break;
            case BACKGROUND_THREAD:
            default:
                // For example, a delay of 0 or -5 goes straight to the pool, while 2000 waits on
                // the service looper and is then handed to the pool.
                if (delayMillis <= 0) {
                    runOnWorkerThread(r);
                } else {
                    // the service looper keeps the time, the pool runs the task
                    runOnServiceThreadDelayed(delayMillis, new Runnable() {
                        @Override
                        public void run() {
                            runOnWorkerThread(r);
                        }
                    });
                }
                break;
        }
    }

    public static void sleep(long millis) {
        try {
            // On interrupt it returns early and keeps the thread's interrupt flag set.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
