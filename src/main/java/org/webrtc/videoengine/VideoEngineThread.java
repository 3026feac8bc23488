/*
 * Runs an Android Looper on its own thread and hands a Handler bound to it to the callback once
 * the looper is ready. exit notifies the callback, then quits the looper. mLock together with
 * mExitRequested covers an exit that comes before run has prepared the looper.
 */
package org.webrtc.videoengine;

import android.os.Handler;
import android.os.Looper;

public class VideoEngineThread extends Thread {
    private final String TAG;
    private Looper mLooper;
    private Callback mCallback;
    private final Object mLock = new Object();
    private boolean mExitRequested;

    public interface Callback {
        void onThreadAvailable(Handler handler);
        void onThreadExit();
    }

    public VideoEngineThread(String name, Callback callback) {
        super(name);
        TAG = "[" + name + "]" + ":";
        mCallback = callback;
    }

    @Override
    public void run() {
        VeLog.i(TAG, "start!");

        Looper.prepare();
        synchronized (mLock) {
            if (mExitRequested) {
                VeLog.i(TAG, "stopped!");
                return;
            }
            mLooper = Looper.myLooper();
        }
        if (null != mCallback) {
            // The Handler is created on this thread after Looper.prepare, so it posts work to this
            // thread's looper.
            mCallback.onThreadAvailable(new Handler());
        }
        // Blocks until exit quits the looper.
        Looper.loop();

        VeLog.i(TAG, "stopped!");
    }

    public void exit() {
        if (null != mCallback) {
            mCallback.onThreadExit();
        }
        // If exit runs before run has prepared the looper, mLooper is still null and run sees
        // the request and does not loop.
        synchronized (mLock) {
            mExitRequested = true;
            if (null != mLooper) {
                mLooper.quit();
                mLooper = null;
            }
        }
    }

}
