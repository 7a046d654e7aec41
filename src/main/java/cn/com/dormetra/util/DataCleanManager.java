/*
 * Empties the app's internal cache, external cache and databases directories, and reports whether
 * the databases directory is empty. A lazily created singleton keeps one Context, and each clear
 * method turns it into a directory for the recursive clearDirectory.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.os.Environment;

import cn.com.dormetra.PhoneCallApplication;

import java.io.File;

/**
 * 本应用数据清除管理器
 */
public class DataCleanManager {

    private static Context context;
    private static DataCleanManager instance;

    private DataCleanManager() {
    }

    /**
     * Only the first call stores its context; later calls return the existing instance and ignore
     * their argument.
     */
    public static DataCleanManager getInstance(Context context) {
        if (instance == null) {
            DataCleanManager.context = context;
            instance = new DataCleanManager();
        }
        return instance;
    }

    /**
     * 清除本应用内部缓存
     */
    public void clearAppCache() {
        clearDirectory(context.getCacheDir());
    }

    /**
     * 清除外部cache下的内容
     */
    public void clearExternalCache() {
        // The external cache is cleared only while external storage reports MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            clearDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 清除全部数据库
     */
    public void clearDatabases() {
        clearDirectory(new File("/data/data/" + context.getPackageName() + "/databases"));
    }


    /**
     * 清除指定目录下文件
     */
    public void clearDirectory(File directory) {
        // A null, missing or non-directory argument is a no-op.
        if (directory == null || !directory.exists() || !directory.isDirectory())
            return;

        for (File item : directory.listFiles()) {
            if (item.isDirectory()) {
                // Subdirectories are emptied first because File.delete removes a directory only
                // when it is empty.
                clearDirectory(item);
            }
            item.delete();
        }
    }

    /**
     * 数据库目录是否已被清空
     * 有数据库则目录不为空
     */
    public boolean isDatabaseDirEmpty() {
        File file;
        // Reads the package name from the application instance, not the stored context. An absent
        // directory yields false, so true means it exists but lists nothing or cannot be listed.
        if ((file = new File("/data/data/" +
                PhoneCallApplication.getInstance().getPackageName() + "/databases")).exists()) {
            File[] files = file.listFiles();
            if ((files != null && files.length == 0) || files == null) {
                return true;
            }
        }
        return false;
    }
}
