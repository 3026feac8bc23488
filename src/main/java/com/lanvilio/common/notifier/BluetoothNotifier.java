package com.lanvilio.common.notifier;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import com.lanvilio.base.util.YLog;

import java.util.ArrayList;

/**
 * Keeps the state of the Bluetooth headset and tells listeners each new state. Two kinds of state
 * arrive through {@link #updateState(int)}: headset connection states (BluetoothProfile
 * STATE_DISCONNECTED 0, CONNECTING 1, CONNECTED 2, DISCONNECTING 3) and adapter states
 * (BluetoothAdapter STATE_OFF 10, TURNING_ON 11, ON 12, TURNING_OFF 13). A headset counts as
 * plugged from CONNECTED until a disconnect or the adapter going off.
 */
public class BluetoothNotifier {
    private static final String TAG = BluetoothNotifier.class.getSimpleName();
    private static BluetoothNotifier sInstance = null;
    private ArrayList<BluetoothListener> mLsnrs = new ArrayList<>();
    private int mState = -1;
    private boolean mPlugged;

    public static synchronized BluetoothNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothNotifier();
        }
        return sInstance;
    }

    /**
     * Starts from the headset profile state the adapter reports, since the connection broadcast is
     * not sticky and a headset connected before the app started would otherwise go unseen.
     */
    private BluetoothNotifier() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                mState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                mPlugged = mState == BluetoothProfile.STATE_CONNECTED;
            }
        } catch (Exception e) {
            // No Bluetooth permission or no adapter: start unplugged.
            YLog.e(TAG, "read headset state failed:" + e.getLocalizedMessage());
        }
    }

    public synchronized void registerListener(BluetoothListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
        YLog.i(TAG, "registerListener size " + mLsnrs.size());
    }

    public synchronized void unregisterListener(BluetoothListener lsnr) {
        mLsnrs.remove(lsnr);
        YLog.i(TAG, "unregisterListener size " + mLsnrs.size());
    }

    /**
     * True while a Bluetooth headset is connected.
     */
    public synchronized boolean isPlugged() {
        return mPlugged;
    }

    public synchronized void updateState(int state) {
        YLog.i(TAG, "updateState " + state);
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                mPlugged = true;
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
            case BluetoothProfile.STATE_CONNECTING:
            case BluetoothProfile.STATE_DISCONNECTING:
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                mPlugged = false;
                break;
            default:
                // Adapter turning on / on: no headset is connected yet, the plugged flag stays.
                break;
        }
        if (mState == state) {
            return;
        }
        mState = state;
        for (BluetoothListener lsnr : new ArrayList<>(mLsnrs)) {
            lsnr.onBluetoothStateChanged(state);
        }
    }

    public interface BluetoothListener {
        void onBluetoothStateChanged(int state);
    }
}
