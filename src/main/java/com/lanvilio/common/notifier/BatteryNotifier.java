/*
 * Singleton that keeps the last battery level passed to updateBatteryLevel. It tells registered
 * listeners only when the low-battery flag flips, that is, when the level drops below 10 or rises
 * back to 10 or more. Registration ignores duplicates. Register, unregister and update are
 * synchronized on the instance, so listeners run on the updating thread while that lock is held.
 */
package com.lanvilio.common.notifier;

import com.lanvilio.base.util.YLog;

import java.util.ArrayList;

public class BatteryNotifier {
    private static final String TAG = BatteryNotifier.class.getSimpleName();
    private static final int BATTERY_LOW_LEVEL = 10;
    private static BatteryNotifier sInstance = null;
    private ArrayList<BatteryListener> mLsnrs = new ArrayList<>();
    private boolean mFirstTime = true;
    private int mBatteryLevel;
    private boolean mBatteryLow;

    public static synchronized BatteryNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryNotifier();
        }
        return sInstance;
    }

    public synchronized void registerListener(BatteryListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
        YLog.i(TAG, "registerListener size " + mLsnrs.size());
    }

    public synchronized void unregisterListener(BatteryListener lsnr) {
        mLsnrs.remove(lsnr);
        YLog.i(TAG, "unregisterListener size " + mLsnrs.size());
    }

    public boolean isBatteryLow() {
        return mBatteryLow;
    }

    public synchronized void updateBatteryLevel(int level) {
        YLog.i(TAG, "updateBatteryLevel " + level);
        // mBatteryLow starts false, so on the first report listeners hear only if the level is
        // already low; the check below then sees an equal level and does nothing.
        if (mFirstTime) {
            mFirstTime = false;
            mBatteryLevel = level;
            updateBatteryLowState();
        }

        if (mBatteryLevel != level) {
            mBatteryLevel = level;
            updateBatteryLowState();
        }
    }

    private void updateBatteryLowState() {
        boolean oldState = mBatteryLow;
        // Example: a level of 9 counts as low, and a level of 10 does not.
        if (mBatteryLevel < BATTERY_LOW_LEVEL) {
            mBatteryLow = true;
        } else {
            mBatteryLow = false;
        }

        if (oldState != mBatteryLow) {
            // The live list is iterated here, so a listener must not register or unregister from
            // inside onBatteryChanged.
            for (BatteryListener lsnr : mLsnrs) {
                lsnr.onBatteryChanged(mBatteryLow);
            }
        }
    }

    public interface BatteryListener {
        void onBatteryChanged(boolean batteryLow);
    }
}
