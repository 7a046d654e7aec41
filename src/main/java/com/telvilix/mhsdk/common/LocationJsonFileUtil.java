/*
 * Keeps location data in daily JSON files named location_<yyyyMMdd>.json inside a per-user
 * directory. getLocationFile picks the file for a timestamp: it reuses the last recorded day's
 * file when the timestamp is not later, and otherwise moves on to a new day. Once maxFileCount
 * files exist, it deletes the oldest before creating the new one. The day in use is kept in the
 * currentLocationDate preference, and listLocationFiles rescans the directory on every call.
 */
package com.telvilix.mhsdk.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class LocationJsonFileUtil {
    /**
     * Built once at class load from the current contact id, so the directory does not follow a
     * later change of id. It must be declared before instance, whose constructor reads it during
     * static initialization.
     */
    private static final String directoryPath = SundryUtil.getFilesDirPath(true) + "/location/" +MHCore.getInstance().getContactService().getMyId()+"/";
    private static String filePrefix = "location";
    private static String fileSuffix = ".json";
    private static int maxFileCount = 3;

    private LocationJsonFileUtil() {
        File directory = new File(directoryPath);
        if (!directory.exists())
            directory.mkdirs();
    }

    private static final LocationJsonFileUtil instance = new LocationJsonFileUtil();

    public static LocationJsonFileUtil getInstance() {
        return instance;
    }

    private static File getDirectory() {
        return new File(directoryPath);
    }

    /**
     * Uses the default time zone. The eight digits, read as a long, keep calendar order, and
     * getLocationFile relies on that for its comparisons.
     */
    public static String formatDate(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date(timeStamp));
    }

    public ArrayList<File> listLocationFiles() {
        ArrayList<File> listFiles = new ArrayList<>();
        File directory = getDirectory();
        if (directory != null && directory.exists()) {
            File[] files = directory.listFiles();
            ArrayList<LocationFileEntry> fileMap = new ArrayList<>();
            for (File file : files) {
                String fileName = file.getName();
                // Only names that start with "location" and end in "json" count; the date is the
                // text between the first "_" and the last ".".
                if (file.exists() && fileName.startsWith(filePrefix) && fileName.endsWith("json")) {
                    String substring = file.getName().substring(file.getName().indexOf("_") + 1, file.getName().lastIndexOf("."));
                    fileMap.add(new LocationFileEntry(substring, file));
                }
            }
            // Sorted ascending by date, so index 0 is the oldest file.
            Collections.sort(fileMap);
            for (int i = 0; i < fileMap.size(); i++) {
                MxLog.info2("LocationJsonFileUtil", i + ":" + fileMap.get(i).file.getName());
                listFiles.add(fileMap.get(i).file);
            }
        } else {
            MxLog.warn("location dir is null");
        }
        return listFiles;
    }

    /**
     * Records the day in currentLocationDate even when the file already existed. On IOException
     * the preference is left unchanged, but the File object is still returned.
     */
    private File createLocationFile(long locationTime) {
        File file = null;
        try {
            file = new File(getDirectory(), filePrefix + "_" + formatDate(locationTime) + fileSuffix);
            file.createNewFile();
            MHSDKPreference.getInstance().currentLocationDate.setValue(formatDate(locationTime));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public File getLocationFile(long currentTimeStamp) {
        File file = null;
        if (listLocationFiles().size() == 0) {
            file = createLocationFile(currentTimeStamp);
        } else {
            String lastLocationDate = MHSDKPreference.getInstance().currentLocationDate.getValue();
            MxLog.info2("LocationJsonFileUtil", "lastLocationDate:", lastLocationDate);
            // An empty preference counts as today, so the branches below reuse today's file.
            long lastLocationTime = TextUtils.isEmpty(lastLocationDate) ? Long.valueOf(formatDate(currentTimeStamp)) : Long.valueOf(lastLocationDate);
            //文件数量未达上限
            if (listLocationFiles().size() != 0 && (listLocationFiles().size() < maxFileCount || listLocationFiles().get(0) == null)) {
                if (Long.valueOf(formatDate(currentTimeStamp)) <= lastLocationTime) {
                    MxLog.info2("LocationJsonFileUtil", Long.valueOf(formatDate(currentTimeStamp)) - lastLocationTime);

                    file = new File(getDirectory(), filePrefix + "_" + lastLocationTime + fileSuffix);

                } else {
                    MHSDKPreference.getInstance().currentLocationDate.setValue(formatDate(currentTimeStamp));
                    file = new File(getDirectory(), filePrefix + "_" + formatDate(currentTimeStamp) + fileSuffix);
                }
            } else {
                // At the limit, a same or earlier day still reuses the recorded file, and only a
                // later day frees a slot.
                if (Long.valueOf(formatDate(currentTimeStamp)) <= lastLocationTime) {
                    MxLog.info2("LocationJsonFileUtil", Long.valueOf(formatDate(currentTimeStamp)) - lastLocationTime);
                    file = new File(getDirectory(), filePrefix + "_" + lastLocationTime + fileSuffix);
                } else {
                    // drop the oldest file to make room for the new day
                    listLocationFiles().get(0).delete();
                    file = createLocationFile(currentTimeStamp);
                }
            }
        }
        return file;
    }

    /**
     * Orders entries by their date as a number, ascending; an empty date on either side compares
     * equal.
     */
    private class LocationFileEntry implements Comparable {
        String date;
        File file;

        @Override
        public int compareTo(@NonNull Object o) {
            return compareDate((LocationFileEntry) o);
        }

        LocationFileEntry(String date, File file) {
            this.date = date;
            this.file = file;

        }

        public int compareDate(@NonNull LocationFileEntry object) {
            if (TextUtils.isEmpty(object.date) || TextUtils.isEmpty(this.date)) {
                return 0;
            }
            // Long.valueOf throws NumberFormatException when the date part of a name is not
            // numeric.
            if (Long.valueOf(object.date) < Long.valueOf(this.date)) {
                return 1;
            }
            // Reaching here means the other date is not smaller; this returns 0 only when both
            // fields are the same String object, and -1 otherwise.
            return object.date != this.date ? -1 : 0;
        }
    }

}
