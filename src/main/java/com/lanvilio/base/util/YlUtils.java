package com.lanvilio.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.EditText;

/**
 * Small view and package helpers.
 */
public class YlUtils {

    private YlUtils() {
    }

    /**
     * A password field switches its typeface to monospace, which makes its hint look unlike the
     * other fields. This puts the default typeface back; the input stays masked.
     */
    public static void initHintEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setTypeface(Typeface.DEFAULT);
    }

    public static boolean isApplicationInstall(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
