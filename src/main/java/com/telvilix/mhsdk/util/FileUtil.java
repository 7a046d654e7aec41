/*
 * Copies one file into another path and deletes a folder's files by name pattern, reporting
 * failure through the return value rather than through exceptions; the copy closes both streams
 * through closeQuietly, which logs close errors instead of throwing them.
 */
package com.telvilix.mhsdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying and clean-up.
 */
public class FileUtil {

    /**
     * Copies src to dst, replacing dst; the folder of dst is created when missing.
     *
     * @return false when src cannot be read or dst not written
     */
    public static boolean copyFile(String src, String dst) {
        File parent = new File(dst).getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing, opening dst
            // throws and the copy returns false.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            // The last read may fill the buffer only partly, so exactly n bytes are written each
            // time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            MxLog.error("copy failed:", src, dst, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Deletes the files directly in dir whose whole name matches the regular expression;
     * sub-folders are left alone.
     *
     * @return the number of files deleted
     */
    public static int deleteFilesMatching(String dir, String regex) {
        File[] files = new File(dir).listFiles();
        int deleted = 0;
        // listFiles gives null when dir is missing or is not a folder, and that counts as zero
        // deletions.
        if (files == null) {
            return deleted;
        }
        for (File file : files) {
            // matches needs the whole name: ".*\\.tmp" takes "a.tmp" but not "a.tmp.bak"; a file
            // that fails to delete is not counted.
            if (file.isFile() && file.getName().matches(regex) && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                MxLog.error(null, e);
            }
        }
    }
}
