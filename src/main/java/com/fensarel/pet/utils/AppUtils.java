/*
 * Reports and clears the app's cache for the settings page. The size adds the internal cache
 * directory to the external one, which is read only while external storage is mounted, and walks
 * each tree with getFolderSize. Clearing walks the same two roots with deleteContents, which
 * empties them but keeps the roots.
 */
package com.fensarel.pet.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存：设置页显示缓存大小（内部缓存目录加外部缓存目录）并可清除。
 */
public class AppUtils {

    /**
     * 缓存总大小，以 M 为单位，如 "1.25M"；没有缓存时为 "0M"。
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can be null, and getFolderSize counts that as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        // Only an exact zero gives "0M"; a few hundred bytes still go through the division and
        // come out as "0.00M".
        if (size == 0) {
            return "0M";
        }
        // Two decimals, rounded half up: 1310720 bytes is 1310720 / 1048576 = 1.25, shown as
        // "1.25M".
        BigDecimal mb = new BigDecimal(size).divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP);
        return mb.toPlainString() + "M";
    }

    /**
     * 清除内部与外部缓存目录下的全部文件（目录本身保留）。
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when the directory can't be read, so that directory counts as
        // empty.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child is emptied before its own delete, since a directory only deletes once
                // it is empty; a failed delete is not reported.
                deleteContents(child);
                child.delete();
            }
        }
    }
}
