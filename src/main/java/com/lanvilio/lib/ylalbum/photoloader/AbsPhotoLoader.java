/*
 * Loads bitmaps for ImageViews off the main thread and keeps them in a memory cache shared by
 * every request of one loader. Each load becomes a task run on a fixed pool of five threads: the
 * task's first half reads the cache or decodes the image on the pool, then posts its second half
 * through a Handler to set the bitmap or the default image. Results are applied only when the
 * view's tag still equals the tag the request was made with, and nothing is applied once clear has
 * set the destroy flag. After clear the pool is shut down and the cached bitmaps are recycled, so
 * the loader runs no further loads.
 */
package com.lanvilio.lib.ylalbum.photoloader;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanvilio.lib.ylalbum.utils.SDCardUtils;
import com.lanvilio.lib.ylalbum.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbsPhotoLoader implements IPhotoLoader {
    private static final String TAG = "IPhotoLoader";
    /**
     * Status codes returned by InfoTask.doBefore; only STATUS_SUCCESS counts as success when
     * InfoTask.run posts the result.
     */
    protected static final int STATUS_SUCCESS = 1;
    protected static final int STATUS_FAIL = 2;

    private static final int mThreadCount = 5;
    protected ExecutorService mExecutorService;
    protected LruCache<String, Bitmap> mBitmapCache;
    protected int mCacheSize;
    /**
     * Set by clear and never reset; tasks check it before working and again before touching views.
     */
    protected boolean mIsDestroy;

    public interface OnObtainPhoto {
        void onObtainPhoto(Bitmap bitmap);

        void onIllegalPath();

        void onLoadFailed();
    }

    public AbsPhotoLoader() {
        // A tenth of the max heap, measured through sizeOf. Example: 268435456 bytes of max heap
        // gives a cache of 26843545 bytes. Divided before the cast, so a heap of 2 GB or more
        // does not overflow the int.
        mCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
        int poolSize = mThreadCount;
        mExecutorService = Executors.newFixedThreadPool(poolSize);
        // Capacity is in bytes because sizeOf returns each bitmap's byte count; puts beyond it
        // evict the least recently used entries.
        mBitmapCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (value == null) {
                    return 0;
                }
                return value.getByteCount();
            }
        };
    }

    /**
     * The caller must set uniqueId as the view's tag before calling, since the task only draws
     * when the tag equals it; a missing, empty or absent file sets the default image at once on
     * the calling thread.
     */
    @Override
    public void loadImageInSize(ImageView imageView, String path, int width, int height, String uniqueId, int defaultId) {
        if (imageView == null) {
            return;
        }
        if (path == null || path.length() == 0 || !SDCardUtils.fileIsExists(path)) {
            setImageDefault(imageView, defaultId);
        } else {
            mExecutorService.execute(new PhotoTask(path, imageView, uniqueId, width, height, defaultId));
        }
    }

    /**
     * path is a MediaStore image id used to fetch its thumbnail; rotation is applied only below
     * Android Q.
     */
    public void loadLocalImageThumbnail(ImageView imageView, Long path, String uniqueId, int defaultId, final int rotation, final boolean original) {
        mExecutorService.execute(new ImageThumbnailTask(imageView, path, uniqueId, defaultId, rotation, original));
    }

    @Override
    public Bitmap getCacheBitmap(String path) {
        // A recycled bitmap still held by the cache is reported as absent.
        Bitmap bitmap = mBitmapCache.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        return null;
    }

    @Override
    public void setImageDefault(ImageView imageView, int defaultId) {
        imageView.setImageResource(defaultId);
    }

    @Override
    public void clear() {
        // Set first so tasks still running or queued skip their work and their view updates.
        mIsDestroy = true;
        if (mExecutorService != null) {
            // shutdownNow interrupts running tasks and drops queued ones; later execute calls on
            // this loader are rejected.
            mExecutorService.shutdownNow();
        }
        Log.d(TAG, "clear cache");
        if (mBitmapCache != null) {
            // Walks a snapshot copy, so recycling does not touch the cache's own map while
            // iterating; evictAll then empties the cache.
            Map<String, Bitmap> snapshot = mBitmapCache.snapshot();
            Set<String> strings = snapshot.keySet();
            for (String str : strings) {
                Bitmap bitmap = snapshot.get(str);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mBitmapCache.evictAll();
        }
    }

    /**
     * Removes one entry by exact key; synchronized on the loader, as is the prefix variant below.
     */
    public synchronized void removeBitmapCache(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (mBitmapCache != null && mBitmapCache.get(uuid) != null) {
            Log.d(TAG, "removeBitmapCache " + uuid);
            mBitmapCache.remove(uuid);
        }
    }

    /**
     * Removes every key that starts with uuid, for example u1 removes u1_a and also u12. Keys are
     * gathered from a snapshot first and removed afterwards.
     */
    public synchronized void removeBitmapCacheByUserId(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        Map<String, Bitmap> snapshot = mBitmapCache.snapshot();
        ArrayList<String> stringList = new ArrayList<>();
        for (Map.Entry<String, Bitmap> entry : snapshot.entrySet()) {
            if (entry.getKey().startsWith(uuid)) {
                stringList.add(entry.getKey());
            }
        }

        for (String s : stringList) {
            mBitmapCache.remove(s);
        }
    }

    /**
     * Splits a load into doBefore, run on the pool thread, and doAfter, posted to the handler's
     * thread with whether doBefore returned STATUS_SUCCESS.
     */
    public abstract class InfoTask<T> implements Runnable {
        protected T mPath;

        private Handler mHandler;

        public InfoTask(T path) {
            mPath = path;
            // new Handler() binds to the looper of the thread constructing the task, so tasks must
            // be created on a looper thread, usually the main one, and doAfter runs there.
            mHandler = new Handler();
        }

        @Override
        public void run() {
            // The flag is read again inside the posted runnable because clear may run while the
            // result waits in the queue.
            if (!mIsDestroy) {
                final int result = doBefore();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsDestroy) {
                            doAfter(result == STATUS_SUCCESS);
                        }
                    }
                });
            }
        }

        protected abstract int doBefore();

        protected abstract void doAfter(boolean result);
    }

    /**
     * Same two-phase flow as InfoTask, but results travel in a Result object and the handler
     * always uses the main looper, so the task may be built on any thread.
     */
    public abstract class InfoTaskAndroidTen<T> implements Runnable {
        protected T mPath;

        private Handler mHandler;

        public InfoTaskAndroidTen(T path) {
            mPath = path;
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            if (!mIsDestroy) {
                final Result result = new Result();
                doBefore(result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsDestroy) {
                            doAfter(result);
                        }
                    }
                });
            }
        }

        /**
         * Filled by doBefore on the pool thread and read by doAfter on the main thread; the post
         * hands it over.
         */
        protected class Result {
            public boolean isSuccess;
            public boolean isTooLarge;
            public Bitmap bitmap;
            public boolean isGif;
            public boolean isTile;
        }

        protected abstract void doBefore(Result result);

        protected abstract void doAfter(Result result);
    }


    protected class PhotoTask extends InfoTask<String> {
        private ImageView mImageView;
        private String mTag;
        private int mDefaultId;
        private int iRet = STATUS_FAIL;
        private Bitmap bitmap;
        private int mWidth;
        private int mHeight;

        public PhotoTask(String path, ImageView imageView, String tag, int width, int height, int defaultId) {
            super(path);
            mImageView = imageView;
            mTag = tag;
            mWidth = width;
            mHeight = height;
            mDefaultId = defaultId;
        }

        @Override
        protected int doBefore() {
            // The cache key is the tag, not the path or size, so a second request with the same
            // tag reuses the first bitmap whatever width and height it asked for.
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
        protected void doAfter(boolean result) {
            // 防止错位
            if (!mTag.equals(mImageView.getTag())) {
                return;
            }
            // Decides from iRet and the bitmap rather than the result argument; a bitmap recycled
            // by clear in the meantime falls back to the default image.
            if (iRet != STATUS_FAIL && bitmap != null && !bitmap.isRecycled()) {
                mImageView.setImageBitmap(bitmap);
            } else {
                setImageDefault(mImageView, mDefaultId);
            }
        }
    }

    /**
     * Caches by path and reuses an entry only when its width and height equal the request: a
     * cached 200x200 bitmap asked for at 100x100 is resized again and replaces the entry.
     */
    protected class PhotoInSizeTask extends InfoTask<String> {
        private int iRet = STATUS_FAIL;
        private Bitmap bitmap;
        private ImageView mImageView;
        private int mWidth;
        private int mHeight;
        private String mTag;
        private int mDefaultId;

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
        protected void doAfter(boolean result) {
            // On failure the default shows only while the tag still matches; a missing or recycled
            // bitmap otherwise leaves the view unchanged.
            if (iRet == STATUS_FAIL && mTag.equals(mImageView.getTag())) {
                setImageDefault(mImageView, mDefaultId);
                return;
            }
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            if (mTag.equals(mImageView.getTag())) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Holds the view weakly so a queued task does not keep it alive; if it has been collected, no
     * thumbnail is fetched and nothing is drawn.
     */
    protected class ImageThumbnailTask extends InfoTaskAndroidTen<Long> {
        private WeakReference<ImageView> mImageViewRef;
        private String mTag;
        private int mDefaultId;
        private long mId;
        private boolean mOriginal;
        private int mDegrees;

        public ImageThumbnailTask(ImageView imageView, Long path, String tag, int defaultId, final int degree, final boolean original) {
            super(path);
            mImageViewRef = new WeakReference<>(imageView);
            mTag = tag;
            mId = path;
            mDefaultId = defaultId;
            mOriginal = original;
            mDegrees = degree;
        }

        @Override
        protected void doBefore(Result result) {
            Bitmap bitmap = mBitmapCache.get(mTag);

            if (bitmap == null || bitmap.isRecycled()) {
                try {
                    if (mImageViewRef.get() != null) {
                        // Uses the view's context to query the MINI_KIND thumbnail of media id
                        // mId; any exception is logged rather than thrown.
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(mImageViewRef.get().getContext().getContentResolver(), mId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    }
                    // Rotation by mDegrees applies only below Android Q and only for a nonzero
                    // angle; a failed rotation keeps the unrotated thumbnail.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && bitmap != null) {
                        try {
                            if (mDegrees != 0) {
                                bitmap = ScreenUtils.rotateBitmapByDegree(bitmap, mDegrees);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Bitmap Read PhotoTask ERROR", e);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ImageThumbnailTask ERROR", e);
                }
            }
            if (bitmap != null) {
                result.isSuccess = true;
            }
            result.bitmap = bitmap;
        }

        @Override
        protected void doAfter(Result result) {
            try {
                if (result.bitmap != null) {
                    // The cache is written here on the main thread, including bitmaps that came
                    // from the cache, which re-inserts them as most recently used.
                    mBitmapCache.put(mTag, result.bitmap);
                }
            } catch (Exception e) {
                Log.e(TAG, "BitmapCache PhotoTask ERROR", e);
            }
            ImageView imageView = mImageViewRef.get();
            if (imageView != null && mTag.equals(imageView.getTag())) {
                if (result.isSuccess) {
                    imageView.setImageBitmap(result.bitmap);
                } else {
                    setImageDefault(imageView, mDefaultId);
                }
            }
        }
    }
}
