package com.lanvilio.base.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;

/**
 * Navigation bar measures, used to keep bottom controls clear of it.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * True when a navigation bar takes room at an edge of the screen: the full display is larger
     * than the area the app may use.
     */
    public static boolean isNeedShowBottom(Activity activity) {
        if (activity == null) {
            return false;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y > size.y || realSize.x > size.x;
    }

    /**
     * Height of the system navigation bar in pixels for the given orientation, 0 when the system
     * names no such dimension.
     */
    public static int getNavigationBarHeight(Activity activity, boolean isPortrait) {
        if (activity == null) {
            return 0;
        }
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier(
                isPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        if (resourceId > 0) {
            try {
                return resources.getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException e) {
                return 0;
            }
        }
        return 0;
    }
}
