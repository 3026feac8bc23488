/*
 * Watches the phone's call state and fans out off-hook and idle transitions to registered
 * PhoneStateChangeListener objects. init subscribes through the system TelephonyManager, but only
 * once the read-phone-state permission is granted. Both listener classes forward to
 * dealCallStateChanged, which forwards only OFFHOOK and IDLE; other states are just logged. The
 * listener list is copy-on-write, so callbacks iterate a snapshot while listeners are registered
 * or removed.
 */
package com.lanvilio.callscreen;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.AppWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TelephoneManager {
    private static final String TAG = "TelephoneManager";
    /**
     * Set only after a successful subscription, so an init refused for lack of permission can be
     * retried later.
     */
    private boolean isInit;
    private static TelephoneManager mInstance;
    private TelephonyManager mTelephonyManager;

    private List<PhoneStateChangeListener> mPhoneStateChangeLsnrs = new CopyOnWriteArrayList<>();

    /**
     * Forwards only the state; the incoming number is ignored.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            dealCallStateChanged(state);
        }
    };

    /**
     * Uses the same routing as the legacy listener, through dealCallStateChanged.
     */
    private class YTelephonyCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

        @Override
        public void onCallStateChanged(int state) {
            dealCallStateChanged(state);
        }
    }

    private TelephoneManager() {
    }

    /**
     * For example, CALL_STATE_RINGING matches neither branch and reaches no listener.
     */
    private void dealCallStateChanged(int state) {
        YLog.i(TAG, "dealCallStateChanged: state=" + state);
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            for (PhoneStateChangeListener listener : mPhoneStateChangeLsnrs) {
                listener.onOffHook();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            for (PhoneStateChangeListener listener : mPhoneStateChangeLsnrs) {
                listener.onIdle();
            }
        }
    }

    public synchronized static TelephoneManager getInstance() {
        if (mInstance == null) {
            mInstance = new TelephoneManager();
        }
        return mInstance;
    }

    /**
     * Returns early if already subscribed. If permission is missing, it returns without setting
     * isInit, so a later call after permission is granted can subscribe.
     */
    public void init() {
        if (isInit) {
            YLog.w(TAG, "init: isInit=" + isInit);
            return;
        }
        Context context = AppWrapper.getApp();
        boolean hasPermission = PermissionHelper.isGranted(
                PermissionHelper.PermissionModelFactory.PERMISSION_MODE_READ_PHONE_STATE.permission, context);
        if (!hasPermission) {
            YLog.w(TAG, "init: PERMISSION_MODE_READ_PHONE_STATE=" + hasPermission);
            return;
        }
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        YLog.i(TAG, "TelephoneManager: context=" + context);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        isInit = true;
    }

    /**
     * Synchronized so the contains check and add are atomic; an already-registered listener, by
     * equals, is not added twice.
     */
    public synchronized void registerPhoneStateChangerListner(PhoneStateChangeListener listener) {
        if (!mPhoneStateChangeLsnrs.contains(listener)) {
            mPhoneStateChangeLsnrs.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered has no effect.
     */
    public synchronized void unregisterPhoneStateChangerListner(PhoneStateChangeListener listener) {
        mPhoneStateChangeLsnrs.remove(listener);
    }


    public interface PhoneStateChangeListener {
        void onOffHook();

        void onIdle();
    }
}
