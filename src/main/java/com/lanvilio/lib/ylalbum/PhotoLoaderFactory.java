/*
 * Holds one process-wide AbsPhotoLoader behind a lazily created singleton. create is synchronized
 * so concurrent first calls share an instance, and setLoader replaces the default for later
 * getLoader calls.
 */
package com.lanvilio.lib.ylalbum;

import com.lanvilio.lib.ylalbum.photoloader.AbsPhotoLoader;

public class PhotoLoaderFactory {

    private static PhotoLoaderFactory mCachePhotoLoader;
    private AbsPhotoLoader            mLoader;


    private PhotoLoaderFactory() {
        mLoader = new AbsPhotoLoader();
    }

    public static synchronized PhotoLoaderFactory create() {
        if (mCachePhotoLoader == null) {
            mCachePhotoLoader = new PhotoLoaderFactory();
        }
        return mCachePhotoLoader;
    }

    public AbsPhotoLoader getLoader() {
        return mLoader;
    }

    public void setLoader(AbsPhotoLoader loader) {
        this.mLoader = loader;
    }
}
