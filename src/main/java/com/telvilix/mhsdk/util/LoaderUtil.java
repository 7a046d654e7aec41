/*
 * Gives long loads one place to report progress, and the reports go only to MxLog at verbose
 * level.
 */
package com.telvilix.mhsdk.util;

/**
 * Progress of long loads (database flushes, contact and group member loading).
 */
public class LoaderUtil {

    /**
     * Marks a class that reports its loading progress through reportProgress.
     */
    public interface IProgressive {
    }

    /**
     * Reports that done of total items are loaded. No screen listens for it, so the progress is
     * only written to the verbose log.
     *
     * @param source the loader, normally an IProgressive
     */
    public static void reportProgress(Object source, int done, int total) {
        // Only the simple class name of source is logged, and a null source logs null instead of
        // throwing.
        MxLog.verbose("load progress", source == null ? null : source.getClass().getSimpleName(), done, total);
    }
}
