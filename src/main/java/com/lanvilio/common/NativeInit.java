/*
 * Starts the native call engine once and tells registered listeners when it finishes starting or
 * reports an error. startInit registers mLsnr with TalkListenerManager before calling
 * JavaInterface Init, so the finish event cannot arrive before anyone listens for it. The outcomes
 * are kept in mInited and mIsNativeError, and all of this shared state is read and changed under
 * the NativeInit class lock.
 */
package com.lanvilio.common;

import android.os.Handler;

import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.PerformanceTrack;

import java.util.ArrayList;
import java.util.List;

import ylLogic.JavaInterface;
import ylLogic.TalkListenerManager;
import ylLogic.TalkLogicEvent;

public class NativeInit {
    protected static final String TAG = NativeInit.class.getSimpleName();
    public static final String TAG_NATIVE_INIT = "native init time";
    private static boolean mInited = false;
    private static boolean mInitStarted = false;
    private static boolean mIsNativeError = false;
    /**
     * Listeners registered after an event are not called back for it, so they must check isInited
     * or isNativeError first.
     */
    private static List<NativeInitListener> mOutterLsnrs = new ArrayList<NativeInitListener>();
    private static TalkLogicEvent.NativeInitEvent mLsnr = new TalkLogicEvent.NativeInitEvent() {

        @Override
        public void OnInitFinish() {
            try {
                YLog.i(TAG, "OnInitFinish");
                // The camera and the 3G state are set up before mInited turns true and before any
                // listener runs.
                CallManager.getInstance().switchCamera(1);
                SettingsManager.getInstance().update3GNetworkState();
                synchronized (NativeInit.class) {
                    mInited = true;
                    // Listeners run while the class lock is held, so isInited and registerListener
                    // calls from other threads wait until they return.
                    for (NativeInitListener lsnr : mOutterLsnrs) {
                        lsnr.onInitFinish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                YLog.e(TAG, "OnInitFinish exception:" + e.getLocalizedMessage());
            }

        }

        @Override
        public void OnNativeError(int iError) {
            try {
                YLog.i(TAG, "OnNativeError");
                synchronized (NativeInit.class) {
                    mIsNativeError = true;
                    for (NativeInitListener lsnr : mOutterLsnrs) {
                        lsnr.onNativeError(iError);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                YLog.e(TAG, "OnNativeError exception:" + e.getLocalizedMessage());
            }
        }
    };

    public static synchronized void startListen() {
        TalkListenerManager.setNativeInitEventListener(mLsnr);
    }

    public static synchronized boolean isInited() {
        return mInited;
    }

    public static void startInit(Handler mainThreadHandler) {
        synchronized (NativeInit.class) {
            // Only the first call goes on; later calls return at once, even while the first init
            // is still running.
            if (mInitStarted) {
                return;
            }
            mInitStarted = true;
        }

        YLog.i(TAG, "start native init");
        PerformanceTrack.startTrack(TAG_NATIVE_INIT);
        startListen();
        // Calling getInstance creates the CallManager before the engine starts.
        CallManager.getInstance();
        JavaInterface.getInstance().Init(AppWrapper.getApp(), mainThreadHandler);
        PerformanceTrack.endTrack(TAG_NATIVE_INIT);
    }

    public static synchronized void registerListener(NativeInitListener lsnr) {
        if (!mOutterLsnrs.contains(lsnr)) {
            mOutterLsnrs.add(lsnr);
        }
    }

    public static synchronized void unregisterListener(NativeInitListener lsnr) {
        mOutterLsnrs.remove(lsnr);
    }

    public static synchronized boolean isNativeError() {
        return mIsNativeError;
    }

    public interface NativeInitListener {
        void onInitFinish();

        void onNativeError(int errorCode);
    }
}
