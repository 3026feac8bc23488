/*
 * Makes the photo loader a lazily created, process-wide singleton. Its clear only logs, so callers
 * that clear through the shared interface keep the cache. destroy does the real teardown and drops
 * the instance, so the next getInstance builds a fresh loader with a new pool and cache.
 */
package com.lanvilio.videophone.common.photoloader;

import com.lanvilio.base.util.YLog;

public class CachePhotoLoader extends AbsPhotoLoader{

    private static final String TAG = "CachePhotoLoader";
    private static CachePhotoLoader mCachePhotoLoader;

    private CachePhotoLoader(){

    }

    public static synchronized CachePhotoLoader getInstance() {

        if (mCachePhotoLoader == null) {
            mCachePhotoLoader = new CachePhotoLoader();
        }
        return mCachePhotoLoader;
    }


    //重写父类的clear()方法，确保CachePhotoLoader,默认不适用clear方法
    public void clear() {
        YLog.d(TAG, "this must save cache,can not clear");
    }


    public void destroy() {
        try {
            synchronized (CachePhotoLoader.class) {
                // Runs the parent teardown before the reference is dropped.
                super.clear();
                if (mCachePhotoLoader == null) return;
                mCachePhotoLoader = null;
            }
        } catch (Exception e) {
            YLog.e(TAG, "onDestroy", e);
        }
    }
}
