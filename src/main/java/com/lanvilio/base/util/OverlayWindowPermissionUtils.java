package com.lanvilio.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Permission to draw over other apps (the floating call window).
 */
public class OverlayWindowPermissionUtils {
    private static final String TAG = "OverlayWindowPermission";

    private OverlayWindowPermissionUtils() {
    }

    /**
     * Before Android 6 the permission is granted at install.
     */
    public static boolean canOverlay(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens this app's overlay setting; the result comes back to the activity with requestCode.
     */
    public static void jump2Setting(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            YLog.e(TAG, "jump2Setting: no overlay settings screen", e);
        }
    }
}
