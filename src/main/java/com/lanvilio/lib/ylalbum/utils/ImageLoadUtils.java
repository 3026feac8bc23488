/*
 * Puts local images into ImageViews through a size-keyed bitmap cache, showing the default picture
 * until a loader delivers the real one. Both entry points first pick a target size: the screen
 * size when full is true, otherwise 280 by 280. They then build a key with getCacheKey and store
 * it, or the path, as the view's tag. A cached bitmap is shown at once, while a miss hands the
 * key, size and a fallback drawable to the loader. Full-size path loads first try to play the file
 * as an animated GIF.
 */
package com.lanvilio.lib.ylalbum.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanvilio.lib.ylalbum.PhotoLoaderFactory;
import com.lanvilio.lib.ylalbum.R;
import com.lanvilio.lib.ylalbum.photoloader.AbsPhotoLoader;
import com.lanvilio.lib.ylalbum.photoloader.CachePhotoLoader;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class ImageLoadUtils {
    private static final String TAG = "ImageLoadUtils";

    public static void loadLocalImage(ImageView imageView, String path) {
        loadLocalImage(imageView, path, false);
    }

    /**
     * Thumbnail variant keyed by media id rather than path; an id of zero or below, or no loader
     * from the factory, just shows the default picture.
     */
    public static void loadLocalImageThumbnail(ImageView imageView, long imageId, int kind, boolean full) {
        if (null == imageView) {
            return;
        }

        AbsPhotoLoader photoLoader = PhotoLoaderFactory.create().getLoader();
        if (null == photoLoader) {
            imageView.setImageResource(R.drawable.album_lib_default_picture);
            return;
        }

        int screenWidth;
        int screenHeight;
        if (full) {
            screenWidth = ScreenUtils.getScreenWidth(imageView.getContext());
            screenHeight = ScreenUtils.getScreenHeight(imageView.getContext());
        } else {
            screenWidth = 280;
            screenHeight = 280;
        }


        if (imageId > 0) {
            String cacheKey = getCacheKey(String.valueOf(imageId), screenHeight, screenWidth);
            imageView.setTag(cacheKey);

            Bitmap bitmap = photoLoader.getCacheBitmap(cacheKey);
            // A recycled bitmap can no longer be drawn, so it counts as a cache miss.
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.album_lib_default_picture);
                photoLoader.loadLocalImageThumbnail(imageView, imageId, cacheKey, R.drawable.album_lib_default_picture, kind, full);
            }
        } else {
            imageView.setImageResource(R.drawable.album_lib_default_picture);
        }
    }

    public static void loadLocalImage(ImageView imageView, String path, boolean full) {
        if (null == imageView) {
            return;
        }

        int screenWidth;
        int screenHeight;
        if (full) {
            screenWidth = ScreenUtils.getScreenWidth(imageView.getContext());
            screenHeight = ScreenUtils.getScreenHeight(imageView.getContext());
        } else {
            screenWidth = 280;
            screenHeight = 280;
        }


        if (!TextUtils.isEmpty(path)) {
            if (full) {
                try {
                    Drawable drawable = imageView.getDrawable();
                    // The previous GIF is recycled to free its decoder before a new one replaces
                    // it.
                    if (drawable != null && drawable instanceof GifDrawable) {
                        GifDrawable gifDrawable = (GifDrawable) drawable;
                        gifDrawable.recycle();
                        imageView.setImageDrawable(null);
                    }
                    // Throws when the file is not a readable GIF, which drops through to the
                    // ordinary bitmap lookup below.
                    GifDrawable gifDrawable = new GifDrawable(new File(path));
                    imageView.setTag(path);
                    imageView.setImageDrawable(gifDrawable);
                    return;
                } catch (Exception e) {
                }
            }
            Bitmap bitmap = CachePhotoLoader.getInstance().getCacheBitmap(getCacheKey(path, screenHeight, screenWidth));
            if (bitmap != null) {
                imageView.setTag(path);
                imageView.setImageBitmap(bitmap);
                return;
            }
        }

        imageView.setImageResource(R.drawable.album_lib_default_picture);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // On a miss the tag is the full size key, whereas a cache hit above tags the view with the
        // bare path.
        imageView.setTag(getCacheKey(path, screenHeight, screenWidth));
        if (!TextUtils.isEmpty(path)) {
            CachePhotoLoader.getInstance().loadImageInSize(imageView, path, screenWidth, screenHeight, getCacheKey(path, screenHeight, screenWidth), R.drawable.album_lib_default_picture_fail);
        } else {
            imageView.setImageResource(R.drawable.album_lib_default_picture);
            CachePhotoLoader.getInstance().loadImageInSize(imageView, path, screenWidth, screenHeight, getCacheKey(path, screenHeight, screenWidth), R.drawable.album_lib_default_picture_fail);
        }
    }

    /**
     * Joins path, height and width in that order, and callers pass height before width:
     * "/sdcard/a.jpg" at 280 by 280 gives "/sdcard/a.jpg-280x280", and a full load on a screen
     * 1080 wide and 1920 tall gives "/sdcard/a.jpg-1920x1080".
     */
    public static String getCacheKey(String path, int height, int weight) {
        return path + "-" + height + "x" + weight;
    }
}
