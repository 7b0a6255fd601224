/*
 * Reports free bytes on external and internal storage; both public queries go through
 * getAvailableSize, which asks StatFs and falls back to File.getUsableSpace.
 */
package com.callator.smart360.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间查询
 */
public class FileSizeUtil {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return 外部存储可用字节数，不可用时返回-1
     */
    public static long getAvailableExternalMemorySize() {
        // An unmounted card returns -1 instead of querying a path that may not be readable.
        if (!externalMemoryAvailable()) {
            return -1;
        }
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    /**
     * @return 内部存储可用字节数
     */
    public static long getAvailableInternalMemorySize() {
        return getAvailableSize(Environment.getDataDirectory());
    }

    private static long getAvailableSize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // Free blocks times block size in long arithmetic, e.g. 2,000,000 blocks of 4096 bytes
            // gives 8,192,000,000, beyond int range.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            // Any exception from StatFs falls back to the usable space reported by File.
            return path.getUsableSpace();
        }
    }
}
