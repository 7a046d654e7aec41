/*
 * Keeps MxLog's level in step with the internal-version settings and packs diagnostics into one
 * zip. The static block applies the level when the class initialises and again whenever the
 * internalUpgrade preference changes. createZipLog takes the newest matching log files from the
 * MxLog directory, the database file and the logcat capture, plus the ANR traces file when
 * readable, and compresses them together. captureLogcat writes about two seconds of logcat output
 * to the capture file the zip later includes, then clears the logcat buffer.
 */
package cn.com.dormetra.util;

import android.support.annotation.NonNull;

import cn.com.dormetra.PhoneCallApplication;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUtil {
    static {
        applyLogLevel();
        MHAppPreference.getInstance().internalUpgrade.setChangedListener(new MHPreference.ItemChangedListener() {
            @Override
            public void onItemChanged(MHPreference.MHItem item) {
                applyLogLevel();
            }
        });
    }

    /**
     * Re-run on every internalUpgrade change, so toggling it alters the level without a restart;
     * the SharePreferenceUtil flag is only read at these moments.
     */
    static void applyLogLevel() {
        if ((boolean)MHAppPreference.getInstance().internalUpgrade.getValue() || SharePreferenceUtil.isInternalVersion()) {
            MxLog.setLevel(2);
        } else {
            MxLog.setLevel(4);
        }
    }

    /**
     * Returns at most fileLimit log files, newest first, followed by the database file and the
     * logcat capture, which are added whether or not they exist; an empty list comes back when
     * MxLog has no log directory.
     */
    private static ArrayList<File> collectLogFiles(int fileLimit) {
        ArrayList<File> fileList = new ArrayList<>();
        File logPath = MxLog.getLogFile();
        if (logPath == null) {
            MxLog.warn("log dir is null");
        } else {
            // listFiles returns null if the directory cannot be listed; then no log files are
            // gathered.
            File fileArray[] = logPath.listFiles();
            if (fileArray == null) {
                fileArray = new File[0];
            }
            ArrayList<LogFileEntry> sortList = new ArrayList<>();

            for (File file : fileArray) {
                String fileName = file.getName();
                // Only names with this prefix and a "log" ending count, so the zip archive and the
                // logcat capture are kept out of the newest-first pick.
                if (!fileName.startsWith("mingxin") || !fileName.endsWith("log")) {
                    continue;
                }
                LogFileEntry entry = new LogFileEntry(file.lastModified(), file);
                sortList.add(entry);
            }
            Collections.sort(sortList);

            /*
             *  可压缩的log文件的个数
             */
            if( fileLimit >= sortList.size() ) {
                fileLimit = sortList.size();
            }
            // should compress only the newest log files
            for (int i = 0; i < fileLimit; i++) {
                fileList.add(sortList.get(i).file);
            }
            String databaseFile = MHCore.getInstance().getPersistencePath();
            // getDatabasePath resolves the persistence name against the app's database directory.
            File sqliteFile = PhoneCallApplication.getInstance().getDatabasePath(databaseFile);
            fileList.add(sqliteFile);

            File logcat = new File(logPath, "logcat_on_launch.log");
            fileList.add(logcat);
        }
        return fileList;
    }

    public static File getZipLog() {
        return createZipLog();
    }

    /**
     * Verbose mode applies on a dev or test server or when either internal-version flag is set; it
     * raises the file cap from 4 to 11 and the size limit from 640 KiB (655360 bytes) to 2 MiB
     * (2097152 bytes).
     */
    private static boolean isVerboseLogging() {
        return TvAppMixUtil.isDevOrTestServer()
                || (boolean)MHAppPreference.getInstance().internalUpgrade.getValue()
                || SharePreferenceUtil.isInternalVersion();
    }

    private static int getLogFileLimit() {
        return isVerboseLogging() ? 11 : 4;
    }

    public static int getLogSizeLimit() {
        return isVerboseLogging() ? 2*1024*1024 : 640*1024;
    }

    private static File createZipLog() {
        File zippedFile = null;
        ZipOutputStream out = null;
        File path = MxLog.getLogFile();
        if (path == null) {
            return null;
        }
        // The archive sits in the log directory under a fixed name and FileOutputStream truncates
        // it, so each call replaces the previous zip.
        zippedFile = new File(path, "andoird_ziplog");
        File anrFile = new File("/data/anr/traces.txt");
        // A listed file that does not exist is skipped.
        ArrayList<File> fileList = collectLogFiles(getLogFileLimit());
        byte[] data = new byte[1024];
        try {
            out = new ZipOutputStream(new FileOutputStream(zippedFile.getAbsolutePath()));

            out.setLevel(Deflater.BEST_COMPRESSION);
            for (File f : fileList) {
                if (f.exists()) {
                    addFileToZip(f, out, data);
                }
            }
            // The system ANR traces file is added only when this process can read it.
            if (anrFile.canRead() && anrFile.exists()) {
                addFileToZip(anrFile, out, data);
            }

            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            zippedFile = null;
        } finally {
            // Closes the stream when an exception skipped the close above; after a normal close
            // this second call does nothing more.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zippedFile;
    }

    /**
     * Writes f as an entry named by its base name, with its size and modification time, copying
     * through the shared 1024-byte buffer. A read error mid-copy is logged and leaves the entry
     * short instead of failing the archive, but opening the file can still throw to the caller.
     */
    private static void addFileToZip(File f, ZipOutputStream out, byte[] data)
            throws IOException {
        ZipEntry entry = new ZipEntry(f.getName());
        entry.setSize(f.length());
        entry.setTime(f.lastModified());
        out.putNextEntry(entry);
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
        int count;
        try {
            while ((count = in.read(data, 0, data.length)) != -1) {
                out.write(data, 0, count);
            }
        } catch (Exception e) {
            MxLog.error(null, e);
        } finally {
            in.close();
        }

    }

    /**
     * Pairs a file with a modification time read once, so sorting doesn't query the disk
     * repeatedly; compareTo casts its argument, so entries may only be compared with other
     * LogFileEntry objects.
     */
    private static class LogFileEntry implements Comparable {
        LogFileEntry(long lastModified, File file) {
            this.lastModified = lastModified;
            this.file = file;
        }

        File file;
        long lastModified;

        @Override
        public int compareTo(@NonNull Object another) {
            return compareByModified((LogFileEntry) another);
        }

        // newest first
        public int compareByModified(@NonNull LogFileEntry another) {
            // Returns 1 when the other entry is newer, which puts newer files first: this at 100
            // against another at 200 gives 1, so this sorts after it.
            return another.lastModified > lastModified ? 1 : another.lastModified == lastModified ? 0 : -1;
        }
    }

    /**
     * Copies logcat output into logcat_on_launch.log for about two seconds, then clears the logcat
     * buffer so a later capture holds only newer lines.
     */
    public static void captureLogcat() {
        Process process;
        BufferedReader bufferedReader = null;
        FileWriter fw = null;
        // A one-element array lets the timer task set the flag from its own thread, since a
        // captured local must be effectively final.
        final boolean[] stop = {false};
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stop[0] = true;
            }
        }, 2000);
        try {
            process = Runtime.getRuntime().exec("logcat -v time");
            final Process running = process;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    running.destroy();
                }
            }, 2000);
            MxLog.debug(process);
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.flush();
            File logPath = MxLog.getLogFile();
            if (logPath == null) {
                MxLog.warn("log dir is null");
                return;
            }
            File file = new File(logPath, "logcat_on_launch.log");
            MxLog.debug(file);
            boolean exists = file.exists();
            // A file of 500 KiB (512000 bytes) or more is overwritten instead of appended, so it
            // never exceeds that size by more than one run's output.
            boolean overflow = file.length() >= 500*1024;
            boolean append = exists && !overflow;
            fw = new FileWriter(file, append);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String msg = line + "\r\n";
                fw.write(msg);

                // The flag is checked only after a line arrives; if logcat prints nothing, the
                // timer destroys the process, which ends the read.
                if (stop[0]) {
                    bufferedReader.close();
                    fw.close();
                    process.destroy();
                    stop[0] = false;
                    break;
                }
            }
        } catch (Exception e) {
            MxLog.error(null, e);
        } finally {
            // Runs even after the early return for a missing log directory, so the buffer is
            // cleared in every case; it then waits 100 ms after starting logcat -c.
            try {
                Runtime.getRuntime().exec("logcat -c");
                ThreadUtil.sleep(100);
                MxLog.debug("logcat cleared");
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // These may close again after the stop branch closed them; a second close on a
                // closed reader or writer has no effect.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
