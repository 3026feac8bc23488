/*
 * Contract for loading images into ImageViews by path, size and tag, with a bitmap cache, a
 * default image and a clear step.
 */
package com.lanvilio.videophone.common.photoloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IPhotoLoader {

    void clear();

    void loadImageInSize(ImageView imageView, String path, int width, int height, String tag, int default_bg_id);

    Bitmap getCacheBitmap(String key);

    void setImageDefault(ImageView imageView, int resID);

}
