/*
 * Loads local images as size-bounded bitmaps through ScreenUtils and checks whether a file exists,
 * turning failures into a null bitmap or false instead of exceptions.
 */
package com.lanvilio.videophone.util;

import android.graphics.Bitmap;

import com.lanvilio.base.util.YLog;
import com.lanvilio.lib.ylalbum.utils.ScreenUtils;

import java.io.File;

public class SDCardUtils {

    private static final String TAG = SDCardUtils.class.getSimpleName();

    private SDCardUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    /**
     * 根据路径获取本地图片，为了防止某些图片过大导致OOM，这里对过大的图片进行了压缩
     *
     * @param url
     * @return
     */
    public static Bitmap getLocalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // The image is bounded to the 280-pixel defaults by sampling. For example, a 1120x840
            // file samples by 1120/280 = 4 and decodes to 280x210. Null comes back when decoding
            // fails or throws an Exception.
            bitmap = ScreenUtils.resizeImageDefault(url);
        } catch (Exception e) {
            YLog.e(TAG, "getLocalBitmap", e);
        }
        return bitmap;
    }

    public static Bitmap getLocalBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = ScreenUtils.resizeImage(url, width, height);
        } catch (Exception e) {
            YLog.e(TAG, "getLocalBitmap", e);
        }
        return bitmap;
    }


    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String strFile) {
        // Returns false for a missing file and for any exception, such as the NullPointerException
        // a null path gives.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

}
