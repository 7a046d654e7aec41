/*
 * Holds all file state in static fields guarded by the class lock. init chooses the directory and
 * opens the first file, write appends lines and rotates by size, and readTail reads back the end
 * of the current file. openNewFile prunes old files each time it opens one. close only releases
 * the stream, so currentFile still names the last file for readTail.
 */
package com.telvilix.mhsdk.util;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The file sink behind MxLog. Until init is called MxLog writes to logcat only.
 * <p>
 * Files are named prefix + "_yyyyMMdd_HHmmss" + ext in the log directory (MxLog.getLogFile()).
 * A new file is started at every init and whenever the current one reaches 2 MiB; only the
 * newest 12 files of that name pattern are kept. Other files in the directory (such as
 * logcat_on_launch.log and andoird_ziplog, written by LogUtil) are left alone.
 */
public final class MHLog {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * 2 x 1024 x 1024 = 2,097,152 bytes per file before rotation.
     */
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024;
    private static final int MAX_FILES = 12;

    private static File logDir;
    private static String prefix;
    private static String ext;
    private static File currentFile;
    private static OutputStream out;
    private static long currentSize;

    private MHLog() {
    }

    /**
     * @param app      gives the files directory
     * @param prefix   file name prefix, e.g. "mingxin"
     * @param ext      file name extension, e.g. ".log"
     * @param external true: the app's external files directory (internal one if there is none);
     *                 false: the internal files directory. The logs go to its "log" subdirectory.
     */
    public static synchronized void init(Application app, String prefix, String ext, boolean external) {
        File base = null;
        if (external) {
            base = app.getExternalFilesDir(null);
        }
        if (base == null) {
            base = app.getFilesDir();
        }
        File dir = new File(base, "log");
        // On failure the earlier directory and stream stay in use, since close has not run yet.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            android.util.Log.e("MHLog", "cannot create log dir " + dir);
            return;
        }
        // Closes a file left open by an earlier init before the fields point at the new directory.
        close();
        MHLog.logDir = dir;
        MHLog.prefix = prefix;
        MHLog.ext = ext;
        openNewFile();
    }

    public static synchronized boolean isInitialized() {
        return logDir != null;
    }

    static synchronized File getLogDir() {
        return logDir;
    }

    /**
     * Appends one line to the current file; a no-op before init.
     */
    static synchronized void write(String line) {
        if (out == null) {
            return;
        }
        try {
            byte[] bytes = (line + "\n").getBytes(UTF8);
            out.write(bytes);
            // Flushed after every line, so readTail sees every line already written.
            out.flush();
            currentSize += bytes.length;
            // The size is checked after the write, so a file can end above 2 MiB by part of one
            // line.
            if (currentSize >= MAX_FILE_SIZE) {
                close();
                openNewFile();
            }
        } catch (IOException e) {
            android.util.Log.e("MHLog", "write failed", e);
            // After a failed write out is null, so later writes do nothing until init is called
            // again.
            close();
        }
    }

    /**
     * @return the last maxBytes bytes of the current file (from the start of a line), or "" when
     * there is no file
     */
    static synchronized String readTail(int maxBytes) {
        if (currentFile == null || !currentFile.exists() || maxBytes <= 0) {
            return "";
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(currentFile, "r");
            long length = raf.length();
            // Example: for a 5000-byte file and maxBytes 1000, reading starts at 4000 and takes
            // 1000 bytes; the cast to int holds because the span is at most maxBytes.
            long start = Math.max(0, length - maxBytes);
            byte[] data = new byte[(int) (length - start)];
            raf.seek(start);
            raf.readFully(data);
            int offset = 0;
            if (start > 0) {
                // skip the partial first line
                while (offset < data.length && data[offset] != '\n') {
                    offset++;
                }
                // When the window has no newline, offset already equals data.length and "" is
                // returned; cutting after a newline also avoids starting inside a multi-byte UTF-8
                // character.
                if (offset < data.length) {
                    offset++;
                }
            }
            return new String(data, offset, data.length - offset, UTF8);
        } catch (IOException e) {
            android.util.Log.e("MHLog", "read failed", e);
            return "";
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void openNewFile() {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(logDir, prefix + "_" + stamp + ext);
        try {
            // Opened in append mode, so an existing file with the same name is continued and
            // currentSize starts from its length.
            out = new FileOutputStream(file, true);
            currentFile = file;
            currentSize = file.length();
        } catch (IOException e) {
            android.util.Log.e("MHLog", "cannot open " + file, e);
            // Both are cleared, so write and readTail treat the log as having no file.
            out = null;
            currentFile = null;
            return;
        }
        pruneOldFiles();
    }

    private static void pruneOldFiles() {
        File[] files = logDir.listFiles();
        if (files == null) {
            return;
        }
        List<File> ours = new ArrayList<>();
        for (File f : files) {
            // Any file with this prefix and extension counts, whether or not MHLog wrote it.
            if (f.isFile() && f.getName().startsWith(prefix + "_") && f.getName().endsWith(ext)) {
                ours.add(f);
            }
        }
        if (ours.size() <= MAX_FILES) {
            return;
        }
        // newest first
        Collections.sort(ours, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // With 14 matching files the two oldest are deleted; the current file is kept even if its
        // time sorts it among them.
        for (int i = MAX_FILES; i < ours.size(); i++) {
            if (!ours.get(i).equals(currentFile)) {
                ours.get(i).delete();
            }
        }
    }

    private static void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}
