/*
 * Installed as the process-wide default handler, it writes the crash details into two preference
 * stores and then passes the exception on to the handler it replaced. init must run before any
 * crash it should catch. The runtime calls uncaughtException, which logs, saves through saveCrash
 * and chains on.
 */
package cn.com.dormetra.util;

import android.os.Looper;

import com.telvilix.mhalarm.utils.AlarmOrEventPreference;
import com.telvilix.mhsdk.util.MxLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常捕获: the default handler for uncaught exceptions. It logs the crash and stores it before
 * handing it on to the handler that was installed before it (on Android the one that ends the
 * process):
 * <ul>
 * <li>AlarmOrEventPreference keeps the crash as not yet reported; CollectionAlarmService sends
 * it as a crash event at the next login.</li>
 * <li>MHAppPreference records that the app crashed, when it last did and how many times.</li>
 * </ul>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    private CrashHandler() {
    }

    /**
     * Installs this handler. A second call keeps the handler found by the first one.
     */
    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this handler is already installed keeps previousHandler from pointing at
        // this handler, which would make uncaughtException call itself without end.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only logging and saving are guarded; the hand-off below runs whatever happened while
        // saving.
        try {
            MxLog.error("uncaught exception in thread " + thread.getName(), ex);
            saveCrash(thread, ex);
        } catch (Throwable t) {
            // Storing must not hide the crash itself, which is handed on below.
            MxLog.error(null, t);
        }
        // With no earlier handler, nothing more happens here after saving.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrash(Thread thread, Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));

        // The process is about to end, so every value is committed at once.
        AlarmOrEventPreference alarmPreference = AlarmOrEventPreference.getInstance();
        // True when the crash happened on the main (UI) thread.
        alarmPreference.uiExceptionType.setAndCommit(thread == Looper.getMainLooper().getThread());
        alarmPreference.exceptionType.setAndCommit(ex.getClass().getName());
        alarmPreference.exceptionStacktrace.setAndCommit(stackTrace.toString());
        alarmPreference.isReported.setAndCommit(false);

        MHAppPreference appPreference = MHAppPreference.getInstance();
        appPreference.isAppCrash.setAndCommit(true);
        appPreference.lastCrashCurrentTime.setAndCommit(System.currentTimeMillis());
        // Adds one to the stored total: a stored 2 becomes 3.
        appPreference.lastCrashTimes.setAndCommit(appPreference.lastCrashTimes.getValue() + 1);
    }
}
