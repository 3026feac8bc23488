/*
 * Turns the system's screen-on, screen-off and user-present broadcasts into calls on one listener,
 * and reports the screen's present state as soon as observing starts. startObserver registers a
 * single receiver on first use and only swaps the listener later; shutdownObserver unregisters it
 * and clears both fields, so a later startObserver registers afresh.
 */
package com.lanvilio.videophone.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.lanvilio.base.util.YLog;

/**
 * Watches the screen: reports when it turns on or off and when the user unlocks the device.
 */
public class ScreenObserver {
    private static final String TAG = "ScreenObserver";

    private final Context mContext;
    private ScreenStateListener mListener;
    private BroadcastReceiver mReceiver;

    public ScreenObserver(Context context) {
        // The application context keeps the registered receiver from being tied to the caller's
        // lifecycle; the given context is used when it has none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts reporting to {@code listener} and at once tells it the screen's current state
     * (onScreenOn or onScreenOff). A second call replaces the listener.
     */
    public void startObserver(ScreenStateListener listener) {
        mListener = listener;
        // Registering only once means repeated calls never deliver each broadcast twice.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // A local copy keeps the listener from turning null between the check and the
                    // call if shutdownObserver runs meanwhile.
                    ScreenStateListener l = mListener;
                    if (l == null || action == null) {
                        return;
                    }
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        l.onScreenOn();
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        l.onScreenOff();
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        l.onUserPresent();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(mReceiver, filter);
        }
        // Broadcasts arrive only on changes, so the listener learns the starting state here.
        reportCurrentState();
    }

    private void reportCurrentState() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm == null || mListener == null) {
            return;
        }
        // An interactive device counts as screen on, anything else as off.
        if (pm.isInteractive()) {
            mListener.onScreenOn();
        } else {
            mListener.onScreenOff();
        }
    }

    /**
     * Stops reporting; the listener is dropped.
     */
    public void shutdownObserver() {
        if (mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                YLog.e(TAG, "shutdownObserver " + e);
            }
            mReceiver = null;
        }
        mListener = null;
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
