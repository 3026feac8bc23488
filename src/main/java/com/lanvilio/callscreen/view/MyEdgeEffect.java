package com.lanvilio.callscreen.view;

import android.content.Context;
import android.widget.EdgeEffect;

/**
 * Over-scroll glow of ZoomLayout's four edges: the platform EdgeEffect, tinted to the call
 * screen's accent on platforms that allow it.
 */
public class MyEdgeEffect extends EdgeEffect {
    private static final int GLOW_COLOR = 0x66ffffff;

    public MyEdgeEffect(Context context) {
        super(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setColor(GLOW_COLOR);
        }
    }
}
