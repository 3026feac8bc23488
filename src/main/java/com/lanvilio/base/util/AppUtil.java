package com.lanvilio.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Application-level helpers.
 */
public class AppUtil {
    private static final String TAG = "AppUtil";

    private AppUtil() {
    }

    /**
     * True unless this process is the foreground one, i.e. unless one of its activities is on top.
     * A process that cannot be found among the running ones counts as background.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == myPid) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * A uri of file that another app may read when the intent grants it: from Android 7, where a
     * file uri is refused, one from the app's file provider; before that, the file uri.
     */
    public static Uri getShareUri(Context context, File file) {
        return Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, "com.lanvilio.videophone.provider", file)
                : Uri.fromFile(file);
    }

    /**
     * True when the package file at apkPath is signed with the same certificates as this app, so
     * that a downloaded update can be trusted. An unreadable or unsigned file gives false.
     */
    public static boolean isSignedAsApp(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo apk = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        try {
            PackageInfo app = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return apk != null && apk.signatures != null && apk.signatures.length > 0
                    && Arrays.equals(apk.signatures, app.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of packageName. Without a store app, the page is opened in a browser;
     * if nothing can open either, only a log line is written.
     */
    public static void goToMarket(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(web);
            } catch (ActivityNotFoundException e2) {
                YLog.e(TAG, "goToMarket: no app can open the store page of " + packageName);
            }
        }
    }
}
