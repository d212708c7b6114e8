/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize sums
 * getFolderSize over both and formats the total with getFormatSize. clearAllCache deletes each
 * directory's children through deleteContents and the recursive deleteDir. The external directory
 * is only touched while shared storage reports mounted.
 */
package com.example.liansuocahsohi.uitls;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小与清除：内部缓存目录 getCacheDir() 和（已挂载时）外部缓存目录 getExternalCacheDir()。
 */
public class DataCleanManagerUtils {

    /** 缓存总大小的文字，如 "0.0Byte"、"12.34KB"、"1.2MB" */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can still be null here; getFolderSize counts a null directory as
            // 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /** 清空两个缓存目录的内容（目录本身保留） */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * A null, missing or non-directory argument is ignored, and so is a null from listFiles after
     * an I/O error.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteDir(child);
        }
    }

    /**
     * Post-order: children go first because File.delete fails on a non-empty directory. Callers
     * ignore the returned flag, so a file that cannot be deleted is left in place.
     */
    private static boolean deleteDir(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return file.delete();
    }

    /** 文件夹（含子目录）里所有文件的字节数 */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File f : fileList) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /** 字节数转成文字：不足 1KB 为 "xxx.0Byte"，其余保留至多两位小数（至少一位） */
    public static String getFormatSize(double size) {
        // Example: 1536 bytes gives kiloByte 1.5, under one MB, so the result is "1.5KB". 500
        // bytes stays below 1 KB and prints as "500.0Byte" because the double is concatenated as
        // is.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return format(gigaByte) + "GB";
        }
        return format(teraBytes) + "TB";
    }

    private static String format(double value) {
        BigDecimal result = new BigDecimal(Double.toString(value))
                .setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros();
        // stripTrailingZeros can leave scale 0 or negative: 2.00 becomes 2 and 100.00 becomes
        // 1E+2. Raising the scale to 1 yields "2.0" and "100.0".
        if (result.scale() < 1) {
            result = result.setScale(1, RoundingMode.HALF_UP);
        }
        return result.toPlainString();
    }
}
