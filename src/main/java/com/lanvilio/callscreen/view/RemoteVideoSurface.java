package com.lanvilio.callscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallManager;

/**
 * Surface the engine draws far-end video into: the remote camera (CallManager.TYPE_REMOTE, the
 * default) or a shared screen (CallManager.TYPE_SHARE). It is handed to the engine each time the
 * surface is created or its type changes.
 */
public class RemoteVideoSurface extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "RemoteVideoSurface";

    private int mVideoType = CallManager.TYPE_REMOTE;
    private boolean mSurfaceReady;

    public RemoteVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        getHolder().addCallback(this);
    }

    public int getVideoType() {
        return mVideoType;
    }

    public void setVideoType(int videoType) {
        if (mVideoType != videoType) {
            mVideoType = videoType;
            if (mSurfaceReady) {
                attach();
            }
        }
    }

    private void attach() {
        YLog.i(TAG, "attach type:" + mVideoType + " id:" + getId());
        if (mVideoType == CallManager.TYPE_SHARE) {
            CallManager.getInstance().setScreenShareView(this);
        } else {
            CallManager.getInstance().setRemoteVideoView(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        attach();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        YLog.i(TAG, "surfaceChanged " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }
}
