/*
 * Detects slow main-thread frames with Choreographer and feeds them to the UiMonitor watchdog.
 * Each frame callback disarms the pending check and arms a new one, so UiMonitor reports only when
 * the next frame is later than the interval. The callback re-posts itself every frame until stop
 * clears mRunning.
 */
package com.lanvilio.videophone.debug.monitor;

import android.content.Context;
import android.os.Looper;
import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

public class FrameSkipMonitor extends UiMonitor implements Choreographer.FrameCallback {

    private long mLastFrameNanoTime = 0;
    private long mCurrentFrameNanoTime = 0;
    private volatile boolean mRunning = false;

    public FrameSkipMonitor(Context context, String path, int interval) {
        super(context, path, interval, Looper.getMainLooper());
    }

    @Override
    public void start() {
        mRunning = true;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void stop() {
        mRunning = false;
        super.stop();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mRunning) {
            return;
        }
        // The first frame seeds the previous time, so its gap is 0.
        if (mLastFrameNanoTime == 0) {
            mLastFrameNanoTime = frameTimeNanos;
        }
        mCurrentFrameNanoTime = frameTimeNanos;
        // The conversion truncates to whole milliseconds; for example, 33,400,000 ns becomes 33.
        float diffMillis = TimeUnit.MILLISECONDS.convert(mCurrentFrameNanoTime - mLastFrameNanoTime, TimeUnit.NANOSECONDS);
        if (diffMillis > 16.6f) {
            // 超过一帧的时间
        }
        removeMonitor();
        doMonitor();
        mLastFrameNanoTime = mCurrentFrameNanoTime;
        Choreographer.getInstance().postFrameCallback(this);
    }
}
