/*
 * Static helpers for files on external storage that turn any exception into a logged null or a
 * false result, so callers check the return value instead of catching.
 */
package com.lanvilio.lib.ylalbum.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;

/**
 * 描述：Sd卡相关的辅助类
 */
public class SDCardUtils {
    private static final String TAG = SDCardUtils.class.getSimpleName();

    private SDCardUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 从SD卡获取图片资源
     */
    public static Bitmap getLocalBitmap(String path) {
        Bitmap bitmap = null;
        try {

            bitmap = ScreenUtils.resizeImageDefault(path);
        } catch (Exception e) {
            Log.e(TAG, "getLocalBitmap", e);
        }
        return bitmap;
    }

    /**
     * Returns null without decoding when the path is not a regular file, such as a missing path or
     * a directory.
     */
    public static Bitmap getLocalBitmap(String url, int targetWidth, int targetHeight) {
        Bitmap bm = null;
        try {
            File file = new File(url);
            if (file.isFile()) {
                bm = ScreenUtils.resizeImage(url, targetWidth, targetHeight);
            }

        } catch (Exception e) {
            Log.e(TAG, "getLocalBitmap", e);
        }
        return bm;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String strFile) {
        // A null path makes the File constructor throw, which the catch turns into false.
        boolean ret;
        try {
            File f = new File(strFile);
            ret = f.exists();
            if (!ret) {
                ret = false;
            }
            return ret;
        } catch (Exception e) {
            return false;

        }
    }

    /***
     * 获取文件大小
     */
    public static double getFileSize(long filesize) {
        // Converts bytes to megabytes and rounds half up (mode 4) to two places, so 1572864 bytes
        // gives 1.5.
        BigDecimal mfile_size = new BigDecimal(filesize * 1.0 / 1024 / 1024);
        return mfile_size.setScale(2, 4).doubleValue();
    }


}
