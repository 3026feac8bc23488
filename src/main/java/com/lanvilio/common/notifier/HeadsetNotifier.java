package com.lanvilio.common.notifier;

import com.lanvilio.base.util.YLog;

import java.util.ArrayList;

/**
 * Keeps whether a wired headset is plugged in and tells listeners when that changes. The state is
 * fed from the ACTION_HEADSET_PLUG broadcast (a sticky one, so the first state arrives as soon as
 * the receiver is registered).
 */
public class HeadsetNotifier {
    private static final String TAG = HeadsetNotifier.class.getSimpleName();
    private static HeadsetNotifier sInstance = null;
    private ArrayList<HeadsetListener> mLsnrs = new ArrayList<>();
    private boolean mPlugged;

    public static synchronized HeadsetNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new HeadsetNotifier();
        }
        return sInstance;
    }

    public synchronized void registerListener(HeadsetListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
        YLog.i(TAG, "registerListener size " + mLsnrs.size());
    }

    public synchronized void unregisterListener(HeadsetListener lsnr) {
        mLsnrs.remove(lsnr);
        YLog.i(TAG, "unregisterListener size " + mLsnrs.size());
    }

    public synchronized boolean isPlugged() {
        return mPlugged;
    }

    /**
     * Listeners hear only real changes, on the caller's thread.
     */
    public synchronized void updateState(boolean plugged) {
        YLog.i(TAG, "updateState plugged " + plugged);
        if (mPlugged == plugged) {
            return;
        }
        mPlugged = plugged;
        // A copy, so a listener may unregister itself from the callback.
        for (HeadsetListener lsnr : new ArrayList<>(mLsnrs)) {
            lsnr.onHeadsetChanged(mPlugged);
        }
    }

    public interface HeadsetListener {
        void onHeadsetChanged(boolean isPlugged);
    }
}
