/*
 * Lazily creates a single instance that asks the system TelephonyManager for call-state changes.
 * Each change to the off-hook state is passed on to every registered PhoneStateChangeListener.
 * Listeners live in a copy-on-write list, so the callback can loop over them without locking while
 * others register or unregister. Registration skips a listener that is already present, so each
 * listener is told once per event.
 */
package com.lanvilio.videophone.main;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TelephoneManager {
    private static final String TAG = "TelephoneManager";

    private static TelephoneManager mInstance;
    private TelephonyManager mTelephonyManager;

    /**
     * Copy-on-write, so the unsynchronized loop in the callback walks a snapshot and cannot throw
     * ConcurrentModificationException.
     */
    private List<PhoneStateChangeListener> mPhoneStateChangeLsnrs = new CopyOnWriteArrayList<>();

    private TelephoneManager() {
        mTelephonyManager = (TelephonyManager) MainApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // mPhoneStateListener is already set here, because field initializers run before the
        // constructor body no matter where they appear in the class.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static synchronized TelephoneManager getInstance() {
        if (null == mInstance) {
            mInstance = new TelephoneManager();
        }
        return mInstance;
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Idle and ringing states are ignored, and the incoming number is unused.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                for (PhoneStateChangeListener listener : mPhoneStateChangeLsnrs) {
                    listener.onOffHook();
                }
            }
        }
    };

    public interface PhoneStateChangeListener {
        void onOffHook();
    }

    public synchronized void registerPhoneStateChangerListner(PhoneStateChangeListener phoneStateChangerListner) {
        // contains compares with equals, so an equal listener is not added twice.
        if (!mPhoneStateChangeLsnrs.contains(phoneStateChangerListner)) {
            mPhoneStateChangeLsnrs.add(phoneStateChangerListner);
        }
    }

    public synchronized void unregisterPhoneStateChangerListner(PhoneStateChangeListener phoneStateChangerListner) {
        mPhoneStateChangeLsnrs.remove(phoneStateChangerListner);
    }
}
