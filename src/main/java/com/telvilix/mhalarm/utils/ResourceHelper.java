/*
 * Collects device readings for the alarm service: total and available memory, data partition and
 * external storage sizes, CPU usage, camera presence, network state and app version. Memory,
 * storage and version reads are synchronous and return MB, or fallbacks such as -1, 0 or an empty
 * string. CPU usage and camera state run on named worker threads and report through callback
 * interfaces on those threads. Storage sizes come back as two-element arrays, total then
 * available, in MB.
 */
package com.telvilix.mhalarm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.ShellUtils;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Singleton that reads system metrics. context is the application, taken when the instance is
 * created; productType is never assigned in the shown code, so camera checks match no model until
 * it is set.
 */
public class ResourceHelper {

    private static ResourceHelper instance;
    private Context context;

    String productType = "";


    /**
     * Set true on login and false on logout by the alarm service.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private ResourceHelper() {
        // May be null; the methods that use it check for null and return a fallback value.
        context = MHAppRuntimeInfo.getApplication();
    }

    public static ResourceHelper getInstance() {
        if (instance == null) {
            instance = new ResourceHelper();
        }
        return instance;
    }

    /**
     * Returns true only when there is a context, a ConnectivityManager and an active network that
     * reports isConnected and whose state is CONNECTED.
     */
    public boolean isNetworkConnected() {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns -1 when the file cannot be read or is empty. Example: a first line "MemTotal:
     * 2048000 kB" gives "2048000 kB", then 2048000 after the unit is cut, then 2048000 / 1024 =
     * 2000 MB.
     */
    public long getTotalMemoryMb() {
        List<String> memoryDataList = new ArrayList<>();
        FileReader inputFileReader = null;
        BufferedReader inputBufferedReader = null;

        try {
            inputFileReader = new FileReader("/proc/meminfo");
            inputBufferedReader = new BufferedReader(inputFileReader, 8197);
            String nextLine;
            while ((nextLine = inputBufferedReader.readLine()) != null) {
                // Blank lines are skipped, so index 0 is the first line that has text.
                if (nextLine.trim().length() >= 1) {
                    memoryDataList.add(nextLine);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputFileReader != null) {
                    inputFileReader.close();
                }
                if (inputBufferedReader != null) {
                    inputBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String memoryStr = "";
        if (memoryDataList.size() > 0) {
            memoryStr = memoryDataList.get(0);
        }

        memoryDataList.clear();

        // The value of the first line ends with a two-character unit suffix that is cut off
        if (!TextUtils.isEmpty(memoryStr)) {
            String[] memoryLine = memoryStr.split(":");
            String memoryValue = memoryLine[1].trim();
            if (!TextUtils.isEmpty(memoryValue)) {
                // Removes the last two characters, then trims the space left in front of them
                // before parsing.
                String remainValues = memoryValue.substring(0, memoryValue.length() - 2);
                long value = Long.valueOf(remainValues.trim());
                return value / 1024;
            }
        }

        return -1;
    }

    /**
     * Returns -1 with no context and 0 with no ActivityManager. Otherwise availMem is divided by
     * 1024 twice with integer division, so 536870912 bytes gives 512 MB.
     */
    public long getAvailableMemoryMb() {
        if (context == null) {
            return -1;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

        if (am == null) {
            return 0;
        }
        am.getMemoryInfo(memInfo);

        long memoryInByte = memInfo.availMem / 1024 / 1024;
        return memoryInByte;
    }

    /**
     * Index 0 is the total and index 1 the available space of the data directory's file system,
     * both whole MB because they are computed with long division.
     */
    public double[] getDataPartitionSizes() {
        double[] sizes = new double[2];

        File dataPath = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataPath.getPath());

        double totalSize = getTotalSizeMb(statFs);
        double availableSize = getAvailableSizeMb(statFs);

        sizes[0] = totalSize;
        sizes[1] = availableSize;

        return sizes;
    }

    private long getTotalSizeMb(StatFs statFs) {
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        // The product is taken in long before dividing. Example: 4096-byte blocks × 3,906,250
        // blocks = 16,000,000,000 bytes, which gives 15258 MB after truncation.
        return blockSize * blockCount / 1024 / 1024;
    }

    private long getAvailableSizeMb(StatFs statFs) {
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getAvailableBlocks();
        return blockSize * blockCount / 1024 / 1024;
    }


    /**
     * Both entries stay 0 unless primary external storage is mounted.
     */
    public double[] getSdCardSizes() {

        double[] sizes = new double[2];

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());

            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            long availableBlocks = statFs.getAvailableBlocks();

            sizes[0] = blockCount * blockSize / 1024 / 1024;

            sizes[1] = availableBlocks * blockSize / 1024 / 1024;
        }

        return sizes;
    }

    public interface RequireCpuInfo {
        void onCpuUsage(int cpuUsedRate);
    }

    /**
     * Returns at once. The callback fires on the named thread after the 10-second sampling window.
     */
    public void requestCpuUsage(RequireCpuInfo callback) {
        ThreadUtil.runOnNamedThread("获取当前cpu使用率 ", new CpuInfoRunnable(callback));
    }

    class CpuInfoRunnable implements Runnable {

        private RequireCpuInfo callback;

        public CpuInfoRunnable(RequireCpuInfo callback) {
            this.callback = callback;
        }


        @Override
        public void run() {

            int usage = computeCpuUsageRate();

            if (callback != null) {
                callback.onCpuUsage(usage);
            }
        }
    }

    /**
     * Samples /proc/stat twice, 10 seconds apart, and returns the busy share of the elapsed ticks
     * as a truncated percentage. Example: 1000 total ticks with 250 busy gives 25. Interruption
     * returns 0.
     */
    private int computeCpuUsageRate() {
        int rate = 0;
        try {
            Status status = readCpuStatus();
            Thread.sleep(10 * 1000);
            Status status1 = readCpuStatus();

            double total = status1.getTotalTime() - status.getTotalTime();
            double busy = status1.getBusyTime() - status.getBusyTime();

            // When both samples are equal, 0.0 / 0.0 gives NaN, and casting NaN to int yields 0.
            rate = (int) (busy / total * 100.0);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return rate;
    }

    /**
     * Uses only the first line starting with "cpu", which in /proc/stat is the aggregate line,
     * reading tokens 1 to 8 into the tick counters. Any read or parse error is caught and leaves
     * the fields not yet set at 0.
     */
    private Status readCpuStatus() {

        Status status = new Status();
        InputStreamReader ir = null;
        BufferedReader br = null;

        try {
            ir = new InputStreamReader(new FileInputStream("/proc/stat"));
            br = new BufferedReader(ir);

            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("cpu")) {
                    StringTokenizer st = new StringTokenizer(line);
                    List<String> list = new ArrayList<>();
                    while (st.hasMoreElements()) {
                        list.add(st.nextToken());
                    }
                    status.userTime = Long.parseLong(list.get(1));
                    status.niceTime = Long.parseLong(list.get(2));
                    status.systemTime = Long.parseLong(list.get(3));
                    status.idleTime = Long.parseLong(list.get(4));
                    status.iowaitTime = Long.parseLong(list.get(5));
                    status.irqTime = Long.parseLong(list.get(6));
                    status.softirqTime = Long.parseLong(list.get(7));
                    status.stealstolenTime = Long.parseLong(list.get(8));


                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (ir != null) {
                    ir.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Cumulative tick counters from one /proc/stat sample; only the differences between two
     * samples are meaningful.
     */
    private class Status {
        private long userTime;
        private long niceTime;
        private long systemTime;
        private long idleTime;
        private long iowaitTime;
        private long irqTime;
        private long softirqTime;
        private long stealstolenTime;

        private long getTotalTime() {
            return userTime + niceTime + systemTime + idleTime + iowaitTime + irqTime + softirqTime + stealstolenTime;
        }

        private long getBusyTime() {
            // Busy time counts user, nice and system ticks only, so iowait, irq, softirq and steal
            // count as idle in the rate.
            return userTime + niceTime + systemTime;
        }

        @Override
        public String toString() {
            return "Status{" +
                    "userTime=" + userTime +
                    ", niceTime=" + niceTime +
                    ", systemTime=" + systemTime +
                    ", idleTime=" + idleTime +
                    ", iowaitTime=" + iowaitTime +
                    ", irqTime=" + irqTime +
                    ", softirqTime=" + softirqTime +
                    ", stealstolenTime=" + stealstolenTime +
                    '}';
        }
    }


    public interface RequireCameraState {
        void onCameraState(String productType, boolean isCameraNormal, boolean isReady);
    }

    /**
     * Returns at once. The callback fires on the named thread only for the product types handled
     * below.
     */
    public void checkCameraState(RequireCameraState callback) {
        ThreadUtil.runOnNamedThread("判断摄像头的使用情况", new JudgeCameraRunnable(callback));
    }

    class JudgeCameraRunnable implements Runnable {

        private RequireCameraState callback;

        public JudgeCameraRunnable(RequireCameraState callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // The type is matched ignoring case. Any other value, including the initial empty
            // string, reaches no branch, so the callback is never called.
            if ("M1".equalsIgnoreCase(productType)
                    || "M1s".equalsIgnoreCase(productType)
                    || "M2".equalsIgnoreCase(productType)) {

                // Pings with a count of 2 and a 10-second deadline. Exit code 0 means a reply
                // arrived, which counts as the camera being normal.
                ShellUtils.CommandResult commandResult = ShellUtils.exec2("ping -c 2 -w 10 192.168.80.80", false);
                if (callback != null) {
                    callback.onCameraState(productType, commandResult.exitCode == 0, false);
                }

            } else if ("M3s".equalsIgnoreCase(productType)) {

                boolean cameraExists = fileExists("/dev/video0");

                if (callback != null) {
                    callback.onCameraState(productType, cameraExists, false);
                }

            } else if ("M4".equalsIgnoreCase(productType) || "M4S".equalsIgnoreCase(productType)) {


                boolean isDisplayReady = fileExists("/dev/video1");
                boolean isCameraReady = fileExists("/dev/video0");

                if (callback != null) {
                    // For M4 and M4S the second argument is whether /dev/video1 exists and the
                    // third is whether /dev/video0 exists.
                    callback.onCameraState(productType, isDisplayReady, isCameraReady);
                }

            }
        }
    }

    /**
     * Returns false for an empty path or if File throws.
     */
    private boolean fileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File f = new File(path);
                return f.exists();
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Returns an empty string with no context or when the package lookup fails.
     */
    public String getVersionName() {
        if (context == null) {
            return "";
        }

        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info != null ? info.versionName : "";
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

}
