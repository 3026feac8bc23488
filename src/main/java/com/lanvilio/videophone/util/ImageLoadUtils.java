/*
 * Shows a local image in an ImageView through CachePhotoLoader, at a fixed 280 by 280 or, for
 * originImage, at screen size. A cached bitmap for that path and size is shown at once. Otherwise
 * the default picture is set and the loader is asked to load the image at that size, with
 * default_picture_fail as its failure image. The view's tag holds the path when a cached bitmap is
 * shown and the cache key when a load starts.
 */
package com.lanvilio.videophone.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.photoloader.CachePhotoLoader;
import com.lanvilio.lib.ylalbum.utils.ScreenUtils;

public class ImageLoadUtils {
    private static final String TAG = "ImageLoadUtils";

    public static void loadLocalImage(ImageView imageView, String path) {
        loadLocalImage(imageView, path, false);

    }

    public static void loadLocalImage(ImageView imageView, String path, boolean originImage) {
        if (imageView == null) {
            return;
        }
        int width = 280;
        int height = 280;
        // Screen size is used instead of 280 by 280 when the full image is wanted, which gives a
        // different cache key for the same path.
        if (originImage) {
            width = ScreenUtils.getScreenWidth();
            height = ScreenUtils.getScreenHeight();
        }
        if (!TextUtils.isEmpty(path)) {
            // getCacheKey takes height before width, and every call here passes them in that
            // order, so the lookup key matches the key the load uses.
            Bitmap bitmap = CachePhotoLoader.getInstance().getCacheBitmap(getCacheKey(path, height, width));
            if (bitmap != null) {
                imageView.setTag(path);
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        imageView.setImageResource(R.drawable.default_picture);
        // With an empty path only the default picture is shown and nothing is loaded.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The tag is set to the same cache key that the loader receives.
        imageView.setTag(getCacheKey(path, height, width));
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.default_picture);
            CachePhotoLoader.getInstance().loadImageInSize(imageView, path, width, height, getCacheKey(path, height, width), R.drawable.default_picture_fail);
        } else {
            CachePhotoLoader.getInstance().loadImageInSize(imageView, path, width, height, getCacheKey(path, height, width), R.drawable.default_picture_fail);
        }
    }

    public static String getCacheKey(String key, int height, int width) {
        // A path a.jpg at the default size gives a.jpg-280x280; at screen size the height comes
        // first.
        return key + "-" + height + "x" + width;
    }
}
