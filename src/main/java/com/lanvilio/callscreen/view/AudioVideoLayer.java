/*
 * A call-screen layout that shows either an audio layer or a video pager, depending on the call
 * type, and lets a vertical drag change the voice-call stream volume. Touches go to a
 * GestureDetector, which turns a single tap into performClick, and to a VerticalScrollDetector,
 * whose begin, scroll and end callbacks show the volume overlay, step the volume and fade the
 * overlay out. Each volume change is written to AudioManager, CallManager and the video pager
 * together. Child views are looked up in onFinishInflate, so the public setters must not run
 * before inflation finishes.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.common.CallManager;
import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.util.DisplayUtils;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.view.VerticalScrollDetector;

public class AudioVideoLayer extends RelativeLayout implements VerticalScrollDetector.VerticalScrollListener {
    public final static String TAG = AudioVideoLayer.class.getSimpleName();
    private VerticalScrollDetector mVerticalScrollDetector;
    /**
     * Besides picking the visible layer, a value of 0 is the only case in which the remote hold
     * and mute icons can show.
     */
    private int mCallType;
    private View mAudioLayer;
    private VideoPagerView mVideoLayer;
    private View mVolumnLayout;
    private TextView mVolumnText;
    private ImageView mVolumnIcon;
    private AudioManager mAudioManager;
    private GestureDetector mGestureDetector;
    private boolean mMute;
    private boolean mHoldByHim;
    private boolean mMuteByHim;
    private View mPeopleIcon;
    private View mMuteIcon;
    private View mMuteByHimIcon;
    private View mHoldByHimIcon;
    /**
     * Set by setVolumn when the stream volume reaches 0. It is separate from mMute, which only
     * setMute changes.
     */
    private boolean mVolumnMute;
    private View mVolumnMuteIcon;
    /**
     * Read once in onFinishInflate and used both as the upper clamp and as the divisor of the
     * percentage text.
     */
    private int mMaxVolumn;

    public AudioVideoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // call type 0 is an audio call, anything else shows the video layer
        mCallType = 1;
        init();
    }

    /**
     * The delta is applied to the live stream volume and clamped to 0..mMaxVolumn. For example,
     * with a max of 5, a current volume of 4 and a delta of 3, the sum 7 clamps to 5 and the
     * overlay shows 100%.
     */
    public void adjustVolumn(int delta) {
        int curVolumn = mAudioManager.getStreamVolume(mStreamType);
        int newVolumn = curVolumn + delta;
        if (newVolumn < 0) {
            newVolumn = 0;
        }
        if (newVolumn > mMaxVolumn) {
            newVolumn = mMaxVolumn;
        }
        setVolumn(newVolumn);
        showVolumn(newVolumn);
    }

    public void setVolumn(int volumn){
        // Flags 0 keeps the system volume UI hidden, because this view draws its own overlay.
        mAudioManager.setStreamVolume(mStreamType, volumn, 0);
        // Zero volume counts as volume-muted, and the same state goes to CallManager and the pager
        // so all three agree.
        if (volumn == 0) {
            mVolumnMute = true;
            CallManager.getInstance().setVolumnMute(true);
            mVideoLayer.setVolumnMute(true);
        } else {
            mVolumnMute = false;
            CallManager.getInstance().setVolumnMute(false);
            mVideoLayer.setVolumnMute(false);
        }
    }

    public void adjustVolumnFinish() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.volumn_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Icons are refreshed only here, because updateIcons hides the local icons while
                // the overlay is visible.
                mVolumnLayout.setVisibility(View.GONE);
                mVideoLayer.setAdjustingVolumn(false);
                updateIcons();
            }
        });
        mVolumnLayout.startAnimation(anim);
        // After a drag that ends below 2, a low-volume toast is shown.
        if (mAudioManager.getStreamVolume(mStreamType) < 2) {
            Utils.toast(getContext(), R.string.toast_volumn_low);
        }
    }

    private void init() {
        // Called from the constructor, before any child view exists, so only the detectors are
        // built here.
        mGestureDetector = new GestureDetector(getContext(), mGestureLsnr);
        mVerticalScrollDetector = new VerticalScrollDetector(getContext());
        mVerticalScrollDetector.setListener(this);
    }

    public void setMute(boolean mute) {
        mMute = mute;
        updateIcons();
        mVideoLayer.setMute(mute);
    }

    public void setStopMyVideo(boolean stop) {
        mVideoLayer.setStopMyVideo(stop);
    }

    public void setCallType(int type) {
        mCallType = type;
        updateLayoutType();
    }

    private void updateLayoutType() {
        YLog.i(TAG, "updateLayoutType " + mCallType);
        if (mCallType == 0) {
            mAudioLayer.setVisibility(View.VISIBLE);
            mVideoLayer.setVisibility(View.GONE);
        } else {
            mAudioLayer.setVisibility(View.GONE);
            mVideoLayer.setVisibility(View.VISIBLE);
        }
        updateIcons();
    }

    public void setDefaultVolumn() {
        setVolumn(mMaxVolumn / 2);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVolumnLayout = findViewById(R.id.volumnLayout);
        mVolumnText = (TextView) findViewById(R.id.volumnText);
        mVolumnIcon = (ImageView) findViewById(R.id.volumnIcon);
        // Edit mode skips the check so the layout preview can render without the volume views.
        if (!isInEditMode()) {
            if (mVolumnLayout == null
                    || mVolumnText == null || mVolumnIcon == null) {
                throw new IllegalStateException("VideoLayer must contain volumn layout");
            }
        }
        mAudioLayer = findViewById(R.id.audioLayer);
        mPeopleIcon = findViewById(R.id.peopleIcon);
        mMuteIcon = findViewById(R.id.muteIcon);
        mVolumnMuteIcon = findViewById(R.id.volumnMuteIcon);
        mVideoLayer = (VideoPagerView) findViewById(R.id.videoPager);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolumn = mAudioManager.getStreamMaxVolume(mStreamType);
        YLog.i(TAG, "mMaxVolumn " + mMaxVolumn);
        // Applies the constructor's default call type now that the layers and icons exist.
        updateLayoutType();
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // While the pager reports its drag target pressed, neither detector sees the event, so
        // moving that target neither changes the volume nor clicks.
        if (!mVideoLayer.isDragTargetTouchDown()) {
            if (mVideoLayer.isVolumnAdjustEnabled()) {
                mVerticalScrollDetector.onTouchEvent(ev);
            }
            mGestureDetector.onTouchEvent(ev);
        }
        // After a vertical scroll starts, the gesture is intercepted, and the rest of it arrives
        // at onTouchEvent instead of the children.
        return mVerticalScrollDetector.isVerticalScrollStarted() ? true : super
                .onInterceptTouchEvent(ev);
    };

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (mVideoLayer.isVolumnAdjustEnabled()) {
            mVerticalScrollDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    };

    private GestureDetector.OnGestureListener mGestureLsnr = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(android.view.MotionEvent e) {
            YLog.i(TAG, "onSingleTapConfirmed");
            // Only a confirmed single tap, not the first tap of a double tap, becomes a click on
            // this layout.
            performClick();
            return false;
        };
    };

    /**
     * A field initializer runs before the constructor body, so the stream type is set before
     * onFinishInflate reads it.
     */
    private int mStreamType = AudioManager.STREAM_VOICE_CALL;

    @Override
    public boolean onVerticalScrollBegin(int scrollState) {
        YLog.i(TAG, "onVerticalScrollBegin " + scrollState);
        // Cancels a fade-out still running from the previous drag, so the overlay is shown again
        // for the new one.
        Animation anim = mVolumnLayout.getAnimation();
        if (anim != null) {
            anim.cancel();
        }
        int volumn = mAudioManager.getStreamVolume(mStreamType);
        showVolumn(volumn);
        return true;
    }

    @Override
    public boolean onVerticalScroll(int dy) {
        YLog.i(TAG, "onVerticalScroll " + dy);
        // one volume step per 20dp of vertical movement, upwards raises the volume
        int offset = -dy;
        // The step is 20dp converted to pixels. At density 2 that is 40px, so dy -90 gives offset
        // 90 and 2 steps up. dy -30 gives 0 steps, and the method returns false without changing
        // anything.
        int offsetDp = DisplayUtils.dip2px(getContext(), 20.0F);
        int times = offset / offsetDp;
        if (times == 0) {
            return false;
        }
        adjustVolumn(times);
        return true;
    }

    @Override
    public void onVerticalScrollEnd() {
        YLog.i(TAG, "onVerticalScrollEnd");
        adjustVolumnFinish();
        return;
    }

    private void showVolumn(int volumn) {
        YLog.i(TAG, "showVolumn " + volumn);
        mVolumnLayout.setVisibility(View.VISIBLE);
        // Integer percentage, so volume 3 of max 7 gives 300 / 7 = 42%.
        mVolumnText.setText(volumn * 100 / mMaxVolumn + "%");
        mVolumnIcon.setImageResource(volumn == 0 ? R.drawable.vol_zero : R.drawable.vol_nor);
        mVideoLayer.setAdjustingVolumn(true);
        updateIcons();
    }

    public void onHoldByHim(boolean hold) {
        mHoldByHim = hold;
        updateIcons();
        mVideoLayer.onHoldByHim(mHoldByHim);
    }
    public void onMuteByHim(boolean mute) {
        mMuteByHim = mute;
        updateIcons();
        mVideoLayer.onMuteByHim(mMuteByHim);
    }

    private void updateIcons() {
        // While the overlay is visible, all three local icons are hidden. The people icon shows
        // only when neither mute flag is set.
        boolean volumnVisible = mVolumnLayout.getVisibility() == View.VISIBLE;
        mMuteIcon.setVisibility(mMute && !volumnVisible ? View.VISIBLE : View.GONE);
        mVolumnMuteIcon.setVisibility(mVolumnMute && !volumnVisible ? View.VISIBLE : View.GONE);
        mPeopleIcon.setVisibility(!mMute && !mVolumnMute && !volumnVisible ? View.VISIBLE : View.GONE);
        // The remote icons are optional until setIcons supplies them.
        if (mHoldByHimIcon != null && mMuteByHimIcon != null) {
            mHoldByHimIcon.setVisibility(mHoldByHim && mCallType == 0 ? View.VISIBLE : View.GONE);
            mMuteByHimIcon.setVisibility(mMuteByHim && mCallType == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both views are required. Their visibility is not refreshed here; it is set on the next
     * updateIcons call.
     */
    public void setIcons(View muteByHimIcon, View holdIcon) {
        if (muteByHimIcon == null || holdIcon == null) {
            throw new NullPointerException("iconMuteByHim == null || iconHoldByHim == null");
        }
        mMuteByHimIcon = muteByHimIcon;
        mHoldByHimIcon = holdIcon;
    }

    public void setSmallVideoVisible(boolean visible){
        mVideoLayer.setSmallVideoVisible(visible);
    }

    public interface SmallVideoCallback {
        void setMute(boolean mute);
        void setStopMyVideo(boolean stop);
        void setVolumnMute(boolean mute);
    }
}
