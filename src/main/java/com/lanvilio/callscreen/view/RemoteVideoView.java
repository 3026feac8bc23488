/*
 * Wraps the remote video surface in a black frame that fills its parent, like the local wrapper,
 * but also passes a video type through to the surface. getSurface exposes the SurfaceView for
 * z-order changes; getVideoType and setVideoType only forward to the surface, which holds the
 * value.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class RemoteVideoView extends FrameLayout {

    private RemoteVideoSurface mView;

    public RemoteVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.BLACK);

        mView = new RemoteVideoSurface(context, attrs);

        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.CENTER;

        addView(mView, params);
    }

    public SurfaceView getSurface() {
        return mView;
    }

    public int getVideoType() {
        return mView.getVideoType();
    }

    public void setVideoType(int videoType) {
        mView.setVideoType(videoType);
    }
}
