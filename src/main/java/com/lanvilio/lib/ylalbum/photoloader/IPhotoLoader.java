/*
 * Operations a photo loader offers: sized loads into views, cache lookup, default images and
 * releasing resources.
 */
package com.lanvilio.lib.ylalbum.photoloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IPhotoLoader {

    void loadImageInSize(ImageView imageView, String path, int width, int height, String uniqueId, int defaultId);

    Bitmap getCacheBitmap(String path);

    void setImageDefault(ImageView imageView, int defaultId);

    void clear();

}
