package com.lanvilio.callscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallManager;

/**
 * Surface the engine draws the local camera preview into. It is handed to the engine
 * (CallManager.setLocalVideoView) each time the surface is created.
 */
public class LocalVideoSurface extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "LocalVideoSurface";

    public LocalVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The engine tells layouts apart by view id.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        YLog.i(TAG, "surfaceCreated " + getId());
        CallManager.getInstance().setLocalVideoView(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        YLog.i(TAG, "surfaceChanged " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        YLog.i(TAG, "surfaceDestroyed " + getId());
    }
}
