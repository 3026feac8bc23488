/*
 * Keeps one process-wide loader whose cache outlives its callers: clear is turned into a log call,
 * and only destroy releases the pool and bitmaps and drops the instance, so the next getInstance
 * builds a fresh one.
 */
package com.lanvilio.lib.ylalbum.photoloader;

import android.util.Log;

public class CachePhotoLoader extends AbsPhotoLoader {

    private static final String TAG = "CachePhotoLoader";

    private static CachePhotoLoader mCachePhotoLoader;

    private CachePhotoLoader() {

    }

    public static synchronized CachePhotoLoader getInstance() {
        if (mCachePhotoLoader == null) {
            mCachePhotoLoader = new CachePhotoLoader();
        }
        return mCachePhotoLoader;
    }

    @Override
    public void clear() {
        Log.d(TAG,"this must save cache,can not clear");
    }

    public void destroy() {
        try {
            synchronized (CachePhotoLoader.class) {
                super.clear();
                if (mCachePhotoLoader == null) {
                    return;
                }
                mCachePhotoLoader = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy", e);
        }
    }
}
