/*
 * Turns each log call into one line and sends it to android.util.Log. Once MHLog reports itself
 * initialised, the line also goes to MHLog's file, with a timestamp, level letter, tag and thread
 * name. Every level method funnels into log(), which filters by the volatile level and finds the
 * calling frame to build the tag and the method:line prefix. It then flattens the arguments, lets
 * compose() join or format them, and appends a stack trace for the first Throwable.
 */
package com.telvilix.mhsdk.util;

import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

/**
 * The app's logger: every line goes to android.util.Log and, once MHLog.init has run, to the log
 * file as well.
 * <p>
 * Each level takes any number of objects. The tag is the calling class, and the line starts with
 * the calling method and line number, so a call without arguments marks that the method ran.
 * The objects are joined with spaces; a null first argument is an empty owner slot and is
 * dropped (error(null, e)); an Object[] argument is spread; a Throwable adds its stack trace.
 * When the first message argument is a String containing '%' and more arguments follow, it is
 * used as a String.format pattern for them ("%d -> %d", from, to).
 * <p>
 * The level works like android.util.Log's priorities: lines below it are dropped (2 = VERBOSE
 * logs everything, 4 = INFO and above).
 */
public final class MxLog {
    /**
     * Volatile, so a level set on one thread is seen by logging on every other thread without
     * locking.
     */
    private static volatile int level = Log.VERBOSE;

    private MxLog() {
    }

    public static void setLevel(int level) {
        MxLog.level = level;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * @return the directory holding the log files, or null before MHLog.init
     */
    public static File getLogFile() {
        return MHLog.getLogDir();
    }

    /**
     * @return the end of the current log file, at most maxBytes long ("" when there is none)
     */
    public static String readLog(int maxBytes) {
        return MHLog.readTail(maxBytes);
    }

    /**
     * Call-path tracing (typically with no arguments, at the start of a method); VERBOSE priority.
     */
    public static void trace(Object... args) {
        log(Log.VERBOSE, args);
    }

    public static void verbose(Object... args) {
        log(Log.VERBOSE, args);
    }

    public static void debug(Object... args) {
        log(Log.DEBUG, args);
    }

    public static void info2(Object... args) {
        log(Log.INFO, args);
    }

    public static void warn(Object... args) {
        log(Log.WARN, args);
    }

    public static void error(Object... args) {
        log(Log.ERROR, args);
    }

    private static void log(int priority, Object[] args) {
        // Checked before the stack walk, so filtered calls cost almost nothing.
        if (priority < level) {
            return;
        }
        StackTraceElement caller = findCaller();
        String tag = caller == null ? "MxLog" : tagOf(caller.getClassName());

        List<Object> parts = new ArrayList<>();
        Throwable tr = null;
        // A null varargs array still logs, as the text "null".
        if (args == null) {
            parts.add(null);
        } else {
            for (int i = 0; i < args.length; i++) {
                Object a = args[i];
                // Only a leading null among several arguments is dropped; a null in any other
                // position prints as "null".
                if (i == 0 && a == null && args.length > 1) {
                    continue;
                }
                if (a instanceof Throwable) {
                    // Only the first Throwable supplies a stack trace; later ones are joined into
                    // the text through their toString.
                    if (tr == null) {
                        tr = (Throwable) a;
                    } else {
                        parts.add(a);
                    }
                } else if (a instanceof Object[]) {
                    // The elements are added one by one, so they can also serve as format
                    // arguments.
                    parts.addAll(Arrays.asList((Object[]) a));
                } else {
                    parts.add(a);
                }
            }
        }

        StringBuilder line = new StringBuilder();
        if (caller != null) {
            line.append(caller.getMethodName()).append(':').append(caller.getLineNumber());
        }
        String message = compose(parts);
        if (message.length() > 0) {
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(message);
        }
        if (tr != null) {
            StringWriter trace = new StringWriter();
            tr.printStackTrace(new PrintWriter(trace));
            // trim removes the newline that printStackTrace writes at the end, so the line does
            // not end blank.
            line.append('\n').append(trace.toString().trim());
        }
        String text = line.toString();
        Log.println(priority, tag, text);
        if (MHLog.isInitialized()) {
            // A new SimpleDateFormat on each call, because that class is not thread-safe and log
            // runs on any thread.
            String stamp = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            MHLog.write(stamp + " " + letterOf(priority) + "/" + tag + "("
                    + Thread.currentThread().getName() + "): " + text);
        }
    }

    private static String compose(List<Object> parts) {
        if (parts.isEmpty()) {
            return "";
        }
        Object first = parts.get(0);
        // Example: ("%d -> %d", 3, 5) gives "3 -> 5"; a String containing '%' with no further
        // arguments is printed as it is.
        if (parts.size() > 1 && first instanceof String && ((String) first).indexOf('%') >= 0) {
            try {
                return String.format(Locale.US, (String) first, parts.subList(1, parts.size()).toArray());
            } catch (IllegalFormatException e) {
                // not a pattern after all: joined below
            }
        }
        // Parts are joined by single spaces, so ("id", 7, null) gives "id 7 null".
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(toText(p));
        }
        return sb.toString();
    }

    private static String toText(Object o) {
        if (o != null && o.getClass().isArray()) {
            // Wrapping in an Object[] lets deepToString handle primitive arrays as well: int[]{1,
            // 2} gives "[[1, 2]]", and cutting the outer brackets leaves "[1, 2]".
            String s = Arrays.deepToString(new Object[]{o});
            return s.substring(1, s.length() - 1);
        }
        return String.valueOf(o);
    }

    private static StackTraceElement findCaller() {
        // The stack starts inside MxLog (findCaller, log, the level method), so the first frame
        // from another class is the code that called the logger.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String self = MxLog.class.getName();
        for (StackTraceElement e : stack) {
            if (!e.getClassName().equals(self)) {
                return e;
            }
        }
        return null;
    }

    private static String tagOf(String className) {
        int dot = className.lastIndexOf('.');
        String name = className.substring(dot + 1);
        int dollar = name.indexOf('$');
        // Strips the package and any nested or anonymous suffix: "com.x.Foo$1" becomes "Foo",
        // while a name starting with '$' is kept whole.
        return dollar > 0 ? name.substring(0, dollar) : name;
    }

    private static char letterOf(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            case Log.ERROR:
                return 'E';
            default:
                // ASSERT and any unknown priority are shown as 'A'.
                return 'A';
        }
    }
}
