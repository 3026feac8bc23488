/*
 * Loads bitmaps on a five-thread pool into ImageViews and keeps them in a shared LruCache. Each
 * task runs doBefore on a worker thread, then posts doAfter to the Handler of the thread that
 * built it. doAfter shows the result only if the view's tag still equals the request's tag. clear
 * sets mIsDestroy, stops the pool, recycles every cached bitmap and empties the cache; queued or
 * posted work then returns early.
 */
package com.lanvilio.videophone.common.photoloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.util.SDCardUtils;
import com.lanvilio.lib.ylalbum.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract public class AbsPhotoLoader implements IPhotoLoader{

    private static final String TAG = "IPhotoLoader";

    private static final int mThreadCount = 5;

    protected boolean mIsDestroy;
    /**
     * The cache limit is in bytes, one tenth of the maximum heap: a 256 MB heap gives about 25.6
     * MB.
     */
    protected int mCacheSize = ((int) Runtime.getRuntime().maxMemory()) / 10;

    protected ExecutorService mExecutorService = Executors.newFixedThreadPool(mThreadCount);
    protected LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(mCacheSize){
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts each entry by its pixel byte count, so the byte limit above applies, and a
            // null value counts as zero.
            return value == null ? 0 : value.getByteCount();
        }
    };

    protected static final int STATUS_SUCCESS = 1;
    protected static final int STATUS_FAIL = 2;

    @Override
    public void loadImageInSize(ImageView imageView, String path, int width, int height, String tag, int defaultId) {

        if (imageView == null) {
            return;
        }

        // Empty paths, the "FILE_LOADED_BUT_EMPTY" marker and missing files show the default image
        // on the caller's thread without queuing any task.
        if (path == null || path.length() == 0 || "FILE_LOADED_BUT_EMPTY".equals(path) || !SDCardUtils.fileIsExists(path)) {
            setImageDefault(imageView, defaultId);
            return;
        }

        // Loads through PhotoTask, which keys the cache by tag rather than by path.
        mExecutorService.execute(new PhotoTask(path, imageView, tag, width, height, defaultId));
    }

    @Override
    public Bitmap getCacheBitmap(String key) {

        Bitmap bitmap = mBitmapCache.get(key);

        if (bitmap != null) {

            // A recycled bitmap cannot be drawn, so it is reported as absent, though its entry
            // stays in the cache.
            if (bitmap.isRecycled()) {
                return null;
            }

            return bitmap;

        } else {
            return null;
        }
    }

    @Override
    public void setImageDefault(ImageView imageView, int resourceId) {
        imageView.setImageResource(resourceId);
    }

    @Override
    public void clear() {

        // The flag is set first so that running tasks and posted callbacks stop before they can
        // touch bitmaps recycled below.
        mIsDestroy = true;

        if (mExecutorService != null) {
            // Interrupts running workers and drops queued tasks.
            mExecutorService.shutdownNow();
        }

        YLog.d(TAG, "clear cache");

        if (mBitmapCache != null) {

            // The snapshot is a copy, so recycling loops over a fixed set of entries rather than
            // the live cache.
            Map<String, Bitmap> snapshot = mBitmapCache.snapshot();
            Collection<Bitmap> bitmaps = snapshot.values();

            for (Bitmap bit : bitmaps) {
                if (bit != null && !bit.isRecycled()) {
                    bit.recycle();
                }
            }
            // Entries are removed only after their bitmaps have been recycled.
            mBitmapCache.evictAll();
        }
    }

    public synchronized void removeBitmapCache(String tag) {

        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // A null or empty tag, or a key not in the cache, leaves the cache unchanged.
        if (mBitmapCache != null && mBitmapCache.get(tag) != null) {
            YLog.d(TAG, "removeBitmapCache " + tag);
            mBitmapCache.remove(tag);
        }
    }

    public synchronized void removeBitmapCacheByUserId(String userId) {

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        Map<String, Bitmap> snapshot = mBitmapCache.snapshot();
        ArrayList<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Bitmap> entry : snapshot.entrySet()) {
            // Matching is by plain string prefix, so userId "12" also removes keys that begin with
            // "123".
            if (entry.getKey().startsWith(userId)) {
                ids.add(entry.getKey());
            }
        }
        for (String key : ids) {
            mBitmapCache.remove(key);
        }
    }

    public interface OnObtainPhoto{
        void onObtainPhoto(Bitmap bitmap);
        void onLoadFailed();
        void onIllegalPath();
    }

    /**
     * The Handler binds to the Looper of the constructing thread, so a task must be built on a
     * Looper thread, and doAfter runs on that thread.
     */
    public abstract class InfoTask<T> implements Runnable{

        public InfoTask(T path){
            mPath = path;
            mHandler = new Handler();
        }

        @Override
        public void run() {

            if (mIsDestroy) {
                return;
            }

            // doBefore runs on the pool thread and may decode files there.
            int iRet = doBefore();

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Checked again because clear may run after the worker finishes but before
                    // this posted callback runs.
                    if (mIsDestroy) {
                        return;
                    }

                    doAfter(iRet == STATUS_SUCCESS);

                }
            });
        }

        protected abstract int doBefore();

        protected abstract void doAfter(boolean success);

        protected T mPath;

        private Handler mHandler;

    }

    /**
     * Keys the cache by path and reloads whenever the cached bitmap's size differs from the
     * request: a cached 100x100 bitmap with a 200x200 request is resized and replaces that entry.
     */
    protected class PhotoInSizeTask extends InfoTask<String>{
        private ImageView mImageView;
        private int mWidth;
        private int mHeight;
        private String mTag;
        private int mDefaultId;
        private Bitmap bitmap;
        private int iRet = STATUS_FAIL;

        public PhotoInSizeTask(String path, ImageView imageView, int width, int height, String tag, int defaultId) {
            super(path);
            mImageView = imageView;
            mWidth = width;
            mHeight = height;
            mTag = tag;
            mDefaultId = defaultId;
        }

        @Override
        protected int doBefore() {

            bitmap = mBitmapCache.get(mPath);

            if (bitmap == null || bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
                bitmap = ScreenUtils.resizeImage(mPath, mWidth, mHeight);
                if (bitmap != null) {
                    mBitmapCache.put(mPath, bitmap);
                }
            }

            if (bitmap != null) {
                iRet = STATUS_SUCCESS;
            }

            return iRet;
        }

        @Override
        protected void doAfter(boolean success) {
            // On failure with a tag that no longer matches, control reaches the else branch, finds
            // bitmap null and returns, so the view is left as it is.
            if (iRet == STATUS_FAIL && mTag.equals(mImageView.getTag())) {
                setImageDefault(mImageView, mDefaultId);
            } else {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                if (mTag.equals(mImageView.getTag())) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Keys the cache by tag without checking size, so two requests with the same tag share one
     * bitmap whatever their paths or sizes.
     */
    protected class PhotoTask extends InfoTask<String>{

        private ImageView mImageView;
        private String mTag;
        private int mWidth;
        private int mHeight;
        private int mDefaultId;

        private Bitmap bitmap;
        private int iRet = STATUS_FAIL;

        public PhotoTask(final String path, ImageView imageView, String tag, int width, int height, int defaultId){
            super(path);
            mImageView = imageView;
            mTag = tag;
            mWidth = width;
            mHeight = height;
            mDefaultId = defaultId;
        }

        @Override
        protected int doBefore() {

            bitmap = mBitmapCache.get(mTag);

            if (bitmap == null) {

                bitmap = SDCardUtils.getLocalBitmap(mPath, mWidth, mHeight);

                if (bitmap != null) {
                    mBitmapCache.put(mTag, bitmap);
                }
            }

            if (bitmap != null) {
                iRet = STATUS_SUCCESS;
            }

            return iRet;
        }

        @Override
        protected void doAfter(boolean success) {

            // If the view's tag changed after this request, a newer request owns the view and this
            // result is dropped; nothing is shown, not even the default.
            if (!mTag.equals(mImageView.getTag())) {
                return;
            }

            // Shows the default on failure, or when the cached bitmap was recycled between load
            // and display.
            if ((iRet == STATUS_FAIL) || (bitmap != null && bitmap.isRecycled())) {
                setImageDefault(mImageView, mDefaultId);
            } else {
                mImageView.setImageBitmap(bitmap);
            }
        }

    }
}
