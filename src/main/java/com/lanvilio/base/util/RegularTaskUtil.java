package com.lanvilio.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Throttles a reload. excuteTask runs the task at once when the last run is at least
 * MIN_INTERVAL ago; otherwise one run is scheduled on the main thread for when the interval has
 * passed, and further calls until then join that run instead of adding more.
 */
public class RegularTaskUtil {
    private static final long MIN_INTERVAL = 1000;

    private final Runnable mTask;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mLastRunTime;
    private boolean mHasRun;
    private boolean mPending;

    private final Runnable mDeferred = new Runnable() {
        @Override
        public void run() {
            synchronized (RegularTaskUtil.this) {
                mPending = false;
                mLastRunTime = SystemClock.elapsedRealtime();
            }
            mTask.run();
        }
    };

    public RegularTaskUtil(Runnable task) {
        mTask = task;
    }

    public void excuteTask() {
        synchronized (this) {
            if (mPending) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            long elapsed = now - mLastRunTime;
            if (mHasRun && elapsed < MIN_INTERVAL) {
                mPending = true;
                mHandler.postDelayed(mDeferred, MIN_INTERVAL - elapsed);
                return;
            }
            mLastRunTime = now;
            mHasRun = true;
        }
        mTask.run();
    }
}
