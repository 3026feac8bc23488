/*
 * Keeps a process-wide singleton that counts resumed activities through Application lifecycle
 * callbacks, so other code can ask whether the app is in the background. init() must run before
 * getInstance() returns anything but null; it stores the Application and registers the callbacks.
 * When an activity resumes while the count is zero, and MainActivity has already resumed once, it
 * may wake the SIP call stack through CallManager.
 */
package com.lanvilio.videophone.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.main.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class AppManager {
    private static AppManager mInstance;

    private static Application mContext;
    private static boolean mInit;

    private AtomicInteger mPregroundActivityCount = new AtomicInteger(0);

    private static boolean isFirst = true;

    private AppManager() {
    }

    /**
     * Each call registers the callback again; a second registration on the same Application would
     * count every resume and pause twice.
     */
    public synchronized static void init(Application context) {
        mContext = context;
        mInit = true;
        if (mInstance == null) {
            mInstance = new AppManager();
        }
        mContext.registerActivityLifecycleCallbacks(mInstance.mLifecycleCallBack);
    }

    public static AppManager getInstance() {
        return mInstance;
    }

    public void release() {
        mContext.unregisterActivityLifecycleCallbacks(mInstance.mLifecycleCallBack);
        mContext = null;
    }

    /**
     * Background means no activity is between onResumed and onPaused. When one activity opens
     * another, the old one pauses before the new one resumes, so the count goes 1, 0, 1 and this
     * can report true for that moment.
     */
    public boolean isAppBackground() {
        return mPregroundActivityCount.get() < 1;
    }

    private Application.ActivityLifecycleCallbacks mLifecycleCallBack = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Coming back to the foreground: wake the SIP stack if logged in
            if (!isFirst && mPregroundActivityCount.get() == 0 && NativeInit.isInited()) {
                // A wakeup also needs the native layer initialised, the value from getSipState(1)
                // to be neither 0 nor 2, and the login state to equal 2.
                int sipState = SettingsManager.getInstance().getSipState(1);
                if (sipState != 2 && sipState != 0
                        && Constant.getLoginState() == 2) {
                    YLog.i("MainActivity", activity + " onResumed sip wakeup");
                    CallManager.getInstance().wakeup();
                }
            }

            // Until MainActivity has resumed once, isFirst stays true, so the first launch never
            // triggers a wakeup.
            if (activity instanceof MainActivity) {
                isFirst = false;
            }
            // Incremented after the check, so the check sees the count from before this activity
            // resumed.
            mPregroundActivityCount.incrementAndGet();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pairs with the increment in onActivityResumed. Because resume and pause are counted
            // rather than start and stop, a visible but paused activity counts as background.
            mPregroundActivityCount.decrementAndGet();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

}
