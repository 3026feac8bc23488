/*
 * Shows the local camera preview on the call screen and keeps it in step with the camera state
 * reported by the CallManager singleton. The fragment registers as a camera-state listener in
 * onCreate and unregisters in onDestroy. Callbacks are posted to a Handler so the view work runs
 * on the thread that created the fragment. The preview is a LocalVideoView inserted at index 0 of
 * the inflated layout, and it is created or removed together with the switch-camera button's
 * visibility.
 */
package com.lanvilio.callscreen;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.videophone.R;
import com.lanvilio.callscreen.view.LocalVideoView;
import com.lanvilio.common.CallManager;
import com.lanvilio.base.util.YLog;

public class DefaultCallFragment extends Fragment implements CallManager.CameraStateListener, View.OnClickListener {
    public static final String TAG = DefaultCallFragment.class.getSimpleName();

    /**
     * True only between onCreate and the first onResume, and only if the camera was already
     * available at creation; this lets that first resume skip resetCamera while every later resume
     * resets it unless a call is busy.
     */
    private boolean mSkipResetCamera = false;

    /**
     * Null means no preview is attached; showVideo and hideVideo use this as their guard, so
     * repeated calls of either are no-ops.
     */
    private LocalVideoView mVideoView;
    private ViewGroup mLayout;
    private View mButnSwitchCamera;
    private Handler mHandler;

    public void showOrHideVideo() {
        if (CallManager.getInstance().isCameraAvailable()) {
            showVideo();
        } else {
            hideVideo();
        }
    }

    public void showVideo() {
        if (null == mVideoView) {
            YLog.i(TAG, "showVideo");
            mVideoView = new LocalVideoView(getActivity(), null);
            // Index 0 puts the preview first among the layout's children, so it is drawn beneath
            // the other controls such as the switch-camera button.
            mLayout.addView(mVideoView, 0);
            // The button stays hidden while CallManager reports busy, even though the preview is
            // shown.
            mButnSwitchCamera.setVisibility(CallManager.getInstance().isBusy() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void hideVideo() {
        if (null != mVideoView) {
            YLog.i(TAG, "hideVideo");
            mLayout.removeView(mVideoView);
            // Cleared so that a later showVideo builds and adds a new preview instead of skipping.
            mVideoView = null;
            mButnSwitchCamera.setVisibility(View.INVISIBLE);
        }
    }

    public void setSwitchCameraVisible(boolean b) {
        // The button exists only after onCreateView, so earlier calls do nothing.
        if (mButnSwitchCamera != null) {
            mButnSwitchCamera.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before mHandler is assigned; a callback arriving in between is dropped by the
        // null check in onCameraStateChanged.
        CallManager.getInstance().registerCameraStateListener(this);
        mHandler = new Handler();
        mSkipResetCamera = CallManager.getInstance().isCameraAvailable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YLog.i(TAG, "onCreateView");
        mLayout = (ViewGroup) inflater.inflate(R.layout.default_call_screen_fragment, null);
        // A recreated view hierarchy must not keep the preview from the old layout, or showVideo's
        // null check would skip adding one to the new layout.
        mVideoView = null;
        mButnSwitchCamera = mLayout.findViewById(R.id.switchCamera);
        mButnSwitchCamera.setOnClickListener(this);
        showOrHideVideo();
        return mLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        YLog.i(TAG, "onResume");

        if (!CallManager.getInstance().isBusy() && !mSkipResetCamera) {
            CallManager.getInstance().resetCamera();
        }
        // Cleared after every resume, so only the first resume after onCreate can skip the reset.
        mSkipResetCamera = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CallManager.getInstance().unregisterCameraStateListener(this);
    }

    public void switchCamera() {
        YLog.i(TAG, "switchCamera");
        CallManager.getInstance().switchCamera();
    }

    @Override
    public void onCameraStateChanged(final boolean openSuccess) {
        YLog.i(TAG, "onCameraStateChanged " + openSuccess);
        // Work is posted rather than done inline so view changes happen on the handler's thread;
        // nothing is posted before onCreate has created the handler.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    YLog.i(TAG, "onCameraStateChanged run " + openSuccess);
                    // By the time the post runs, the view may be destroyed or a call may be busy;
                    // either case leaves the preview as it is.
                    if (getView() != null && !CallManager.getInstance().isBusy()) {
                        showOrHideVideo();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.switchCamera) {
            switchCamera();
        }
    }
}
