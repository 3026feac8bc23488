package com.lanvilio.videophone.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable picture view of the app's picture screens (layouts name it under this package);
 * the album library's view does the work.
 */
public class PinchImageView extends com.lanvilio.lib.ylalbum.view.PinchImageView {

    public PinchImageView(Context context) {
        super(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
