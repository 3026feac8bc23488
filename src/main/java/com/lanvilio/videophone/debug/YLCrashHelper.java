/*
 * Sets up crash reporting and keeps, in shared preferences, a flag and UUID recording the latest
 * crash handled by YLCrashHandleCallback.
 */
package com.lanvilio.videophone.debug;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.lanvilio.utils.SharedPreferencesHelper;
import com.lanvilio.videophone.common.Constant;

public class YLCrashHelper {

    private static final String ID_UI_CRASH_STATE = "ID_UI_CRASH_STATE";
    private static final String CRASH_UUID = "CRASH_UUID";

    public static void init(Application context, String appId, boolean isDebug, String logPath) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setEnableANRCrashMonitor(true);
        strategy.setBuglyLogUpload(true);
        strategy.setEnableNativeCrashMonitor(true);
        strategy.setUploadProcess(true);
        // The device model is reported only once the user has agreed to the policy.
        if (Constant.isAgreeUserPolicy()) {
            strategy.setDeviceModel(Build.MODEL);
        }
        strategy.setCrashHandleCallback(new YLCrashHandleCallback(context, logPath));
        // With an empty app id the library is never initialised, so the callback set above never
        // runs.
        if (!TextUtils.isEmpty(appId)) {
            CrashReport.initCrashReport(context, appId, isDebug, strategy);
        }
    }

    /**
     * False until a crash has been recorded, or after a caller clears it with
     * setUiCrashState(false).
     */
    public static boolean getUiCrashState() {
        return SharedPreferencesHelper.getInstance().getBoolean(ID_UI_CRASH_STATE, false);
    }

    public static void setUiCrashState(boolean isCrash) {
        SharedPreferencesHelper.getInstance().putBoolean(ID_UI_CRASH_STATE, isCrash);
    }

    public static String getUiCrashUUID() {
        return SharedPreferencesHelper.getInstance().getString(CRASH_UUID, "");
    }

    public static void setUiCrashUUID(String uuid) {
        SharedPreferencesHelper.getInstance().putString(CRASH_UUID, uuid);
    }
}
