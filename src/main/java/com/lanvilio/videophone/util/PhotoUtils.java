package com.lanvilio.videophone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.lib.ylalbum.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers for compressing photos before upload: bounds, sample size and orientation.
 */
public class PhotoUtils {
    private static final String TAG = PhotoUtils.class.getSimpleName();

    private PhotoUtils() {
    }

    /**
     * The pixel size of the image at {@code uri} (x = width), read without decoding its pixels.
     * (0, 0) when it cannot be read.
     */
    public static Point getImageBounds(Context context, Uri uri) {
        Point point = new Point();
        if (context == null || uri == null) {
            return point;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                point.set(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
            }
        } catch (Exception e) {
            YLog.e(TAG, "getImageBounds " + e.getLocalizedMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return point;
    }

    /**
     * The largest power of two by which the image of size {@code in} can be divided while both
     * sides stay at least as large as {@code out}. For example, 4000x3000 into 1080x1920 gives 2
     * (2000x1500 still covers 1080 wide, but 1000x750 would not). 1 when a size is unknown.
     */
    public static int calculatedInSampleSize(Point in, Point out) {
        if (in == null || out == null || in.x <= 0 || in.y <= 0 || out.x <= 0 || out.y <= 0) {
            return 1;
        }
        // Compare long side with long side, so a portrait screen and a landscape photo match up.
        int inLong = Math.max(in.x, in.y);
        int inShort = Math.min(in.x, in.y);
        int outLong = Math.max(out.x, out.y);
        int outShort = Math.min(out.x, out.y);
        int sampleSize = 1;
        while (inLong / (sampleSize * 2) >= outLong && inShort / (sampleSize * 2) >= outShort) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The clockwise rotation (0, 90, 180 or 270) the EXIF orientation of the file at
     * {@code path} asks for; 0 when the file has none or cannot be read.
     */
    public static int readDegree(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            YLog.e(TAG, "readDegree " + e.getLocalizedMessage());
        }
        return 0;
    }

    /** The bitmap turned clockwise by {@code degrees}; see ScreenUtils.rotateBitmapByDegree. */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degrees) {
        return ScreenUtils.rotateBitmapByDegree(bitmap, degrees);
    }
}
