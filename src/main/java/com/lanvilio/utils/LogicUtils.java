package com.lanvilio.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanvilio.base.util.YLog;

/**
 * Helpers of the logic layer.
 */
public class LogicUtils {
    private static final String TAG = "LogicUtils";

    private LogicUtils() {
    }

    /**
     * versionName of this app's package, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            YLog.e(TAG, "getAppVersionName failed", e);
            return "";
        }
    }
}
