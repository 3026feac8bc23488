/*
 * Logs a view's position on screen, prefixed with the caller's tag, for layout debugging.
 */
package com.lanvilio.videophone.debug;

import android.text.TextUtils;
import android.view.View;

import com.lanvilio.base.util.YLog;

public class ViewLog {

    private static final String TAG = "ViewLog";

    public static void printViewPosition(View view, String tag) {
        // Nothing is logged for a null view or an empty tag.
        if (view != null && !TextUtils.isEmpty(tag)) {
            int[] leftLocation = new int[2];
            view.getLocationOnScreen(leftLocation);
            YLog.i(TAG, tag + " - x -" + leftLocation[0] + "- y - " + leftLocation[1]);
        }
    }
}
