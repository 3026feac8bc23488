/*
 * Wraps the local camera surface in a black frame that fills its parent, so it can be placed and
 * moved as one view; getSurface exposes the inner SurfaceView so callers can set its z-order.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class LocalVideoView extends FrameLayout {

    private LocalVideoSurface mView;

    public LocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.BLACK);

        mView = new LocalVideoSurface(context, attrs);

        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.CENTER;

        addView(mView, params);
    }

    public SurfaceView getSurface() {
        return mView;
    }
}
