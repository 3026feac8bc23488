/*
 * Shows a call's two video streams as a full-size window with a smaller window over its
 * bottom-right corner, and swaps which stream fills which window when the small window is clicked.
 * init builds the whole view tree once, with every status icon starting hidden. After that, all
 * visibility is decided in updateIcons from a handful of flags; the setters, the peer callbacks
 * and the camera listener each change a flag and then call it. mSmallVideo always holds the local
 * video and mBigVideo the remote one, whichever window they sit in, and mSmallVideoLocal records
 * which way round they are. The camera listener is registered only while the view is attached to a
 * window.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvilio.videophone.R;
import com.lanvilio.common.CallManager;
import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.util.DisplayUtils;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.view.DragLayout;
import com.lanvilio.videophone.view.ScalableLayout;

/**
 * 双路视频的View
 * <p>
 * 两个视频：本地视频和远端视频<br>
 * 通过调用{@link #onClickSmallVideo()}互换本地视频和远端视频的显示位置
 */
public class DoubleVideoView extends DragLayout implements View.OnClickListener, AudioVideoLayer.SmallVideoCallback, ZoomLayout.ZoomListener, CallManager.CameraStateListener {

    private static final String TAG = DoubleVideoView.class.getSimpleName();

    /**
     * Holds whichever stream is full-size; its scale and finger state are what
     * isVolumnAdjustEnabled and isSingleFinger report.
     */
    private ZoomLayout mBigVideoContainer;

    /**
     * Holds whichever stream is in the small window, plus its no-video cover, border and icon row;
     * it is the only child that takes clicks.
     */
    private ScalableLayout mSmallVideoContainer;

    /**
     * Always the remote video, even while it sits in the small window; each swap discards it and
     * puts a freshly built instance in its place.
     */
    private RemoteVideoView mBigVideo;

    /**
     * Always the local video; the same instance is moved between the two containers on each swap.
     */
    private LocalVideoView mSmallVideo;

    /**
     * Added to this layout rather than inside the big container, so it is drawn over the full-size
     * video.
     */
    private NoVideoView mBigNoVideoView;

    private NoVideoView mSmallNoVideoView;

    private BoarderView mSmallBoarderView;

    /**
     * Icons in the small window; which flags drive them depends on mSmallVideoLocal, see
     * updateIcons.
     */
    private ImageView mSmallHoldIcon;

    private ImageView mSmallMuteIcon;

    private ImageView mSmallVolumnMuteIcon;

    private ImageView mSmallStopVideoIcon;

    /**
     * Icons in the row at the top of the full-size window; while the volume is being adjusted,
     * updateIcons hides all of them.
     */
    private ImageView mBigHoldIcon;

    private ImageView mBigMuteIcon;

    private ImageView mBigVolumnMuteIcon;

    private ImageView mBigStopVideoIcon;

    private LinearLayout mBigIconContainer;

    private LinearLayout mSmallIconContainer;

    // true for local
    private boolean mSmallVideoLocal;

    // 自己设置麦克风静音
    private boolean mMute;

    // 自己设置扬声器静音
    private boolean mVolumnMute;

    // 自己是否设置暂停视频传输
    private boolean mStopVideo;

    // 自己是否正在调音量
    private boolean mAdjustingVolumn;

    // 对方是否将自己保持
    private boolean mHoldByHim;

    // 对方是否将自己静音
    private boolean mMuteByHim;

    /**
     * Read from CallManager in init, then updated through the camera listener; when false,
     * whichever window shows the local video shows its no-video cover.
     */
    private boolean mCameraAvailable;

    // 界面描述属性
    private int mSmallVideoWidth;

    private int mSmallVideoHeight;

    private int mSmallVideoMarginRight;

    private int mSmallVideoMarginBottom;

    private int mBigIconContainerMarginTop;

    private int mBigIconMargin;

    private int mSmallVideoIconMargin;

    private int mSmallVideoIconMarginTop;

    private int mSmallIconSize;

    private int mBigIconSize;


    /**
     * 关闭右下角小视频窗口
     */
    private boolean mSmallVideoHide;

    /**
     * Only an AttributeSet constructor exists, so the view is made from XML or with explicit
     * attributes; every child view is built in init.
     */
    public DoubleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Children are added in drawing order: big container, big no-video cover, big icon row, then
     * the small container last so it lies on top of all of them.
     */
    private void init() {

        mSmallVideoWidth = getResources().getDimensionPixelSize(R.dimen.talking_small_video_width);
        mSmallVideoHeight = getResources().getDimensionPixelSize(R.dimen.talking_small_video_height);
        mSmallVideoMarginRight = getResources().getDimensionPixelSize(R.dimen.talking_small_video_margin_right);
        mSmallVideoMarginBottom = getResources().getDimensionPixelSize(R.dimen.talking_small_video_margin_bottom);
        mBigIconContainerMarginTop = getResources().getDimensionPixelSize(R.dimen.talking_people_margin_top);
        mBigIconMargin = getResources().getDimensionPixelSize(R.dimen.talking_big_icon_margin);
        mSmallVideoIconMargin = getResources().getDimensionPixelSize(R.dimen.talking_small_video_icon_margin);
        mSmallVideoIconMarginTop = getResources().getDimensionPixelSize(R.dimen.talking_small_video_icon_margin_top);
        mSmallIconSize = getResources().getDimensionPixelSize(R.dimen.talking_small_icon_size);
        mBigIconSize = getResources().getDimensionPixelSize(R.dimen.talking_big_icon_size);

        // 大视频显示布局
        mBigVideoContainer = new ZoomLayout(getContext(), null);
        mBigVideoContainer.setAlwaysCanScrollHorizontally(1);
        // Reaching the zoom limits calls back onZoomMax or onZoomMin, which show a toast.
        mBigVideoContainer.setZoomListener(this);
        RelativeLayout.LayoutParams bigContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mBigVideoContainer, bigContainerParams);

        // 大视频
        mBigVideo = new RemoteVideoView(getContext(), null);
        // 显示远端的默认视频类型
        mBigVideo.setVideoType(CallManager.TYPE_REMOTE);
        RelativeLayout.LayoutParams bigVideoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mBigVideoContainer.addZoomView(mBigVideo, bigVideoParams);

        // 本地无视频
        mBigNoVideoView = new NoVideoView(getContext());
        // Hidden here; updateIcons decides its real visibility at the end of init.
        mBigNoVideoView.setVisibility(GONE);
        RelativeLayout.LayoutParams bigNoVideoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mBigNoVideoView, bigNoVideoParams);

        // 大视频上的图标布局
        mBigIconContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams bigIconContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred horizontally, with a top margin, so the big icons form one row across the top of
        // the full-size video.
        bigIconContainerParams.topMargin = mBigIconContainerMarginTop;
        bigIconContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mBigIconContainer, bigIconContainerParams);
        // 本地停用视频
        mBigStopVideoIcon = new ImageView(getContext());
        mBigStopVideoIcon.setImageResource(R.drawable.stop_video_big);
        // Each icon starts GONE so the LinearLayout row takes up no room for it until updateIcons
        // shows it.
        mBigStopVideoIcon.setVisibility(GONE);
        LinearLayout.LayoutParams bigStopVideoParams = new LinearLayout.LayoutParams(mBigIconSize, mBigIconSize);
        bigStopVideoParams.rightMargin = mBigIconMargin;
        bigStopVideoParams.leftMargin = mBigIconMargin;
        mBigIconContainer.addView(mBigStopVideoIcon, bigStopVideoParams);
        // 静音
        mBigMuteIcon = new ImageView(getContext());
        mBigMuteIcon.setImageResource(R.drawable.audio_call_mute);
        mBigMuteIcon.setVisibility(GONE);
        LinearLayout.LayoutParams bigMuteParams = new LinearLayout.LayoutParams(mBigIconSize, mBigIconSize);
        bigMuteParams.rightMargin = mBigIconMargin;
        bigMuteParams.leftMargin = mBigIconMargin;
        mBigIconContainer.addView(mBigMuteIcon, bigMuteParams);
        // 本地静音扬声器
        mBigVolumnMuteIcon = new ImageView(getContext());
        mBigVolumnMuteIcon.setImageResource(R.drawable.silence_big);
        mBigVolumnMuteIcon.setVisibility(GONE);
        LinearLayout.LayoutParams bigVolumnMuteParams = new LinearLayout.LayoutParams(mBigIconSize, mBigIconSize);
        bigVolumnMuteParams.rightMargin = mBigIconMargin;
        bigVolumnMuteParams.leftMargin = mBigIconMargin;
        mBigIconContainer.addView(mBigVolumnMuteIcon, bigVolumnMuteParams);
        // 被对方保持
        mBigHoldIcon = new ImageView(getContext());
        mBigHoldIcon.setImageResource(R.drawable.held);
        mBigHoldIcon.setVisibility(GONE);
        LinearLayout.LayoutParams bigHoldParams = new LinearLayout.LayoutParams(mBigIconSize, mBigIconSize);
        bigHoldParams.rightMargin = mBigIconMargin;
        bigHoldParams.leftMargin = mBigIconMargin;
        mBigIconContainer.addView(mBigHoldIcon, bigHoldParams);

        // 小视频显示布局
        mSmallVideoContainer = new ScalableLayout(getContext(), null);
        mSmallVideoContainer.setMinimumWidth(mSmallVideoWidth);
        mSmallVideoContainer.setMinimumHeight(mSmallVideoHeight);
        // Clicks on the small window reach onClick, which swaps the two streams.
        mSmallVideoContainer.setOnClickListener(this);
        RelativeLayout.LayoutParams smallContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT arguments above are overridden here by the fixed small-window size.
        smallContainerParams.width = mSmallVideoWidth;
        smallContainerParams.height = mSmallVideoHeight;
        // Pinned to the bottom-right corner, with margins keeping it off the edges.
        smallContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        smallContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        smallContainerParams.bottomMargin = mSmallVideoMarginBottom;
        smallContainerParams.rightMargin = mSmallVideoMarginRight;
        addView(mSmallVideoContainer, smallContainerParams);

        // 小视频
        mSmallVideo = new LocalVideoView(getContext(), null);
        // 小视频显示在大视频之上
        mSmallVideo.getSurface().setZOrderMediaOverlay(true);
        RelativeLayout.LayoutParams smallVideoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The video is added first so the no-video cover, border and icon row added next draw over
        // it; onClickSmallVideo keeps this by re-inserting at index 0.
        mSmallVideoContainer.addView(mSmallVideo, smallVideoParams);

        // 无视频
        mSmallNoVideoView = new NoVideoView(getContext());
        mSmallNoVideoView.setVisibility(GONE);
        RelativeLayout.LayoutParams smallNoVideoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSmallVideoContainer.addView(mSmallNoVideoView, smallNoVideoParams);

        // 边框
        mSmallBoarderView = new BoarderView(getContext());
        RelativeLayout.LayoutParams smallBoarderParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSmallVideoContainer.addView(mSmallBoarderView, smallBoarderParams);

        // 小视频上的图标布局
        mSmallIconContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams smallIconContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        smallIconContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        smallIconContainerParams.topMargin = mSmallVideoIconMarginTop;
        smallIconContainerParams.rightMargin = mSmallVideoIconMargin;
        // The icon row is anchored to the top-right corner of the small window.
        mSmallVideoContainer.addView(mSmallIconContainer, smallIconContainerParams);

        // 静音麦克风
        mSmallMuteIcon = new ImageView(getContext());
        mSmallMuteIcon.setImageResource(R.drawable.mute_on_picture);
        mSmallMuteIcon.setVisibility(GONE);
        LinearLayout.LayoutParams smallMuteParams = new LinearLayout.LayoutParams(mSmallIconSize, mSmallIconSize);
        smallMuteParams.leftMargin = mSmallVideoIconMargin;
        smallMuteParams.rightMargin = mSmallVideoIconMargin;
        mSmallIconContainer.addView(mSmallMuteIcon, smallMuteParams);

        // 本地静音扬声器
        mSmallVolumnMuteIcon = new ImageView(getContext());
        mSmallVolumnMuteIcon.setImageResource(R.drawable.silence_on_picture);
        mSmallVolumnMuteIcon.setVisibility(GONE);
        LinearLayout.LayoutParams smallVolumnMuteParams = new LinearLayout.LayoutParams(mSmallIconSize, mSmallIconSize);
        smallVolumnMuteParams.leftMargin = mSmallVideoIconMargin;
        smallVolumnMuteParams.rightMargin = mSmallVideoIconMargin;
        mSmallIconContainer.addView(mSmallVolumnMuteIcon, smallVolumnMuteParams);

        // 本地停用视频
        mSmallStopVideoIcon = new ImageView(getContext());
        mSmallStopVideoIcon.setImageResource(R.drawable.stop_video_on_picture);
        mSmallStopVideoIcon.setVisibility(GONE);
        LinearLayout.LayoutParams smallStopVideoParams = new LinearLayout.LayoutParams(mSmallIconSize, mSmallIconSize);
        smallStopVideoParams.leftMargin = mSmallVideoIconMargin;
        smallStopVideoParams.rightMargin = mSmallVideoIconMargin;
        mSmallIconContainer.addView(mSmallStopVideoIcon, smallStopVideoParams);

        // 被对方保持
        mSmallHoldIcon = new ImageView(getContext());
        mSmallHoldIcon.setImageResource(R.drawable.audio_held);
        mSmallHoldIcon.setVisibility(GONE);
        LinearLayout.LayoutParams smallHoldParams = new LinearLayout.LayoutParams(mSmallIconSize, mSmallIconSize);
        smallHoldParams.leftMargin = mSmallVideoIconMargin;
        smallHoldParams.rightMargin = mSmallVideoIconMargin;
        mSmallIconContainer.addView(mSmallHoldIcon, smallHoldParams);

        // Hands the small container to the inherited setDragTarget as its target.
        setDragTarget(mSmallVideoContainer);

        // default local
        mSmallVideoLocal = true;

        // Read once here because the listener is registered only on attach, so changes before then
        // would otherwise be missed.
        mCameraAvailable = CallManager.getInstance().isCameraAvailable();

        // Brings every icon and cover in line with the starting flags: local video small, nothing
        // muted, held or stopped.
        updateIcons();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed in onDetachedFromWindow, so the listener is held only while
        // the view is attached to a window.
        CallManager.getInstance().registerCameraStateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CallManager.getInstance().unregisterCameraStateListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mSmallVideoContainer) {
            onClickSmallVideo();
        }
    }

    /**
     * Flips mSmallVideoLocal, updates the icons for the new layout, then moves the two streams
     * between containers; mSmallVideo is moved as the same instance, while the remote view is
     * rebuilt each time.
     */
    private void onClickSmallVideo() {
        // Logs the value before the toggle.
        YLog.i(TAG, "onClickSmallVideo " + mSmallVideoLocal);

        mSmallVideoLocal = !mSmallVideoLocal;
        // Runs before the views are moved, but it reads the already toggled flag, so the icons
        // match the new arrangement.
        updateIcons();
        if (mSmallVideoLocal) {
            //将本地视频显示在小窗口，远端视频显示在大窗口
            mSmallVideoContainer.removeView(mBigVideo);
            mBigVideoContainer.removeView(mSmallVideo);
            mBigVideo = new RemoteVideoView(getContext(), null);
            mBigVideo.setVideoType(CallManager.TYPE_REMOTE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // Only the surface in the small window is set as a media overlay, so it draws above
            // the surface in the full-size window.
            mSmallVideo.getSurface().setZOrderMediaOverlay(true);
            mBigVideo.getSurface().setZOrderMediaOverlay(false);

            // Index 0 keeps the video beneath the small window's cover, border and icons.
            mSmallVideoContainer.addView(mSmallVideo, 0, params);
            mBigVideoContainer.addZoomView(mBigVideo);

        } else {
            //将远端视频显示在小窗口，本地视频显示在大窗口
            mSmallVideoContainer.removeView(mSmallVideo);
            mBigVideoContainer.removeView(mBigVideo);
            mBigVideo = new RemoteVideoView(getContext(), null);
            mBigVideo.setVideoType(CallManager.TYPE_REMOTE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // The overlay flag is reversed because the remote surface is now the one that must
            // draw on top.
            mSmallVideo.getSurface().setZOrderMediaOverlay(false);
            mBigVideo.getSurface().setZOrderMediaOverlay(true);

            mSmallVideoContainer.addView(mBigVideo,0, params);
            mBigVideoContainer.addZoomView(mSmallVideo);
        }

    }

    /**
     * setMute, setVolumnMute and setStopMyVideo each store the local user's own setting and
     * refresh the icons.
     */
    @Override
    public void setMute(boolean mute) {
        mMute = mute;
        updateIcons();
    }

    @Override
    public void setVolumnMute(boolean volumnMute) {
        mVolumnMute = volumnMute;
        updateIcons();
    }

    @Override
    public void setStopMyVideo(boolean stopMyVideo) {
        mStopVideo = stopMyVideo;
        updateIcons();
    }

    /**
     * 视频大小没变化，且是单指滑动事件
     *
     * @return true为单指滑动且视频大小没变化
     */
    public boolean isVolumnAdjustEnabled() {
        // True only when the full-size video is at a scale of 1 or below and the big container
        // reports a single finger; for example, after a zoom to 1.5 this returns false even for a
        // one-finger swipe.
        return mBigVideoContainer.getScale() <= 1f && mBigVideoContainer.isSingleFinger();
    }

    public void setAdjustingVolumn(boolean isAdjustingVolumn) {
        // Refreshes only on a real change, so repeated calls with the same value do no work.
        if (mAdjustingVolumn != isAdjustingVolumn) {
            mAdjustingVolumn = isAdjustingVolumn;
            updateIcons();
        }
    }

    public boolean isSingleFinger() {
        return mBigVideoContainer.isSingleFinger();
    }

    @Override
    public void onZoomMax() {
        Utils.toast(getContext(), R.string.zoom_max);
    }

    @Override
    public void onZoomMin() {
        Utils.toast(getContext(), R.string.zoom_min);
    }

    /**
     * onHoldByHim and onMuteByHim record what the peer has done; updateIcons shows these flags
     * only on the window that holds the remote video.
     */
    public void onHoldByHim(boolean hold) {
        mHoldByHim = hold;
        updateIcons();
    }

    public void onMuteByHim(boolean mute) {
        mMuteByHim = mute;
        updateIcons();
    }

    /**
     * Each branch sets every icon and cover in both windows, so no state is left over from the
     * other arrangement; only icons on the full-size window are hidden while the volume is
     * adjusted.
     */
    private void updateIcons() {
        if (mSmallVideoLocal) {
            // 大的视频显示对方的，对方有保持、静音时显示，本地调音量的时候不显示
            mBigMuteIcon.setVisibility(mMuteByHim && !mAdjustingVolumn ? VISIBLE : GONE);
            mBigHoldIcon.setVisibility(mHoldByHim && !mAdjustingVolumn ? VISIBLE : GONE);
            // The full-size window shows the peer here, so the local stop-video, speaker-mute and
            // no-video indicators stay hidden on it.
            mBigStopVideoIcon.setVisibility(GONE);
            mBigNoVideoView.setVisibility(GONE);
            mBigVideoContainer.setVisibility(VISIBLE);
            mBigVolumnMuteIcon.setVisibility(GONE);

            // 小的视频是自己的，本地静音和停视频只在自己视图中显示
            mSmallMuteIcon.setVisibility(mMute ? VISIBLE : GONE);
            mSmallStopVideoIcon.setVisibility(mStopVideo ? VISIBLE : GONE);
            // For example, with video stopped, or with the camera unavailable, the cover hides the
            // local picture; a stopped video also makes the local view INVISIBLE, which keeps its
            // layout size.
            mSmallNoVideoView.setVisibility(mStopVideo || !mCameraAvailable ? VISIBLE : GONE);
            mSmallVideo.setVisibility(mStopVideo ? INVISIBLE : VISIBLE);
            mSmallHoldIcon.setVisibility(GONE);
            mSmallVolumnMuteIcon.setVisibility(mVolumnMute ? VISIBLE : GONE);

        } else {
            // 小的视频是对方的，对方有 保持，静音显示
            mSmallMuteIcon.setVisibility(mMuteByHim ? VISIBLE : GONE);
            mSmallHoldIcon.setVisibility(mHoldByHim ? VISIBLE : GONE);
            // The remote stream is small here, so local indicators are hidden in the small window;
            // mSmallVideo is still the local view, now in the full-size window.
            mSmallStopVideoIcon.setVisibility(GONE);
            mSmallNoVideoView.setVisibility(GONE);
            mSmallVideo.setVisibility(mStopVideo ? INVISIBLE : VISIBLE);
            mSmallVolumnMuteIcon.setVisibility(GONE);

            // 大的视频是自己的，本地停视频,本地静音麦，本地不调音量的时候显示
            mBigMuteIcon.setVisibility(mMute && !mAdjustingVolumn ? VISIBLE : GONE);
            mBigStopVideoIcon.setVisibility(mStopVideo && !mAdjustingVolumn ? VISIBLE : GONE);
            mBigNoVideoView.setVisibility(mStopVideo || !mCameraAvailable ? VISIBLE : GONE);
            mBigHoldIcon.setVisibility(GONE);
            // With the local video stopped, the whole zoom container is made INVISIBLE, leaving
            // only the no-video cover showing.
            mBigVideoContainer.setVisibility(mStopVideo ? INVISIBLE : VISIBLE);
            mBigVolumnMuteIcon.setVisibility(mVolumnMute && !mAdjustingVolumn ? VISIBLE : GONE);
        }
    }

    @Override
    public void onCameraStateChanged(final boolean available) {
        // post runs the update on the UI thread, whichever thread delivers the callback, because
        // it changes view visibility.
        post(new Runnable() {
            @Override
            public void run() {
                setLocalVideoCameraException(available);
            }
        });
    }

    /**
     * Protected so a subclass can call or override it; stores the camera state and refreshes the
     * icons.
     */
    protected void setLocalVideoCameraException(boolean isCameraAvailable) {
        mCameraAvailable = isCameraAvailable;
        updateIcons();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs after the parent has placed every child, so the position set below wins over the
        // normal layout.
        super.onLayout(changed, l, t, r, b);

        // 小视频界面缩小到看不见
        if (mSmallVideoHide) {
            // Lays the small container out with its right and bottom edges at 0, so it lies wholly
            // above and to the left of this view.
            mSmallVideoContainer.layout(-mSmallVideoContainer.getMeasuredWidth(), -mSmallVideoContainer.getMeasuredHeight(), 0, 0);
        }
    }

    /**
     * 设置小视频的显示状态
     *
     * @param visible true显示小视频，false隐藏小视频
     */
    public void setSmallVideoVisible(boolean visible) {
        // The container is hidden and the flag set together, then requestLayout makes onLayout
        // apply the off-screen position.
        mSmallVideoContainer.setVisibility(visible ? VISIBLE : GONE);
        mSmallVideoHide = !visible;

        requestLayout();
    }

    static class NoVideoView extends View {
        /**
         * The avatar is fitted within half the view's width and height.
         */
        private static final float RATIO = 0.5f;

        /**
         * Static, so the avatar bitmap is decoded once and shared by every NoVideoView instance.
         */
        private static Bitmap mBitmap;

        public NoVideoView(Context context) {
            super(context);
            if (mBitmap == null) {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_video_head);
            }
            setBackgroundColor(0xff50707b);
            // Views do not call onDraw by default when they have no content of their own; this
            // turns it back on so the avatar is drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int aw, ah;
            // 头像大小为视图的0.5
            int mw = (int) (getWidth() * RATIO);
            int mh = (int) (getHeight() * RATIO);

            float ratio = mBitmap.getWidth() * 1f / mBitmap.getHeight();
            float nr = getWidth() * 1f / getHeight();

            // When the bitmap is wider in proportion than the view, the width is the limit; for
            // example, a 100x200 view with a square bitmap gives aw = 50 and ah = 50.
            if (ratio > nr) {
                aw = mw;
                ah = (int) (mw / ratio);
            } else {
                ah = mh;
                aw = (int) (mh * ratio);
            }

            int l = (getWidth() - aw) / 2;
            int t = (getHeight() - ah) / 2;
            Rect dst = new Rect(l, t, l + aw, t + ah);
            canvas.drawBitmap(mBitmap, null, dst, null);
        }
    }

    /**
     * Draws a thin black frame around the small window.
     */
    class BoarderView extends View {
        private int mBoarderWidth;

        private Paint mPaint;

        public BoarderView(Context context) {
            super(context);

            // The stroke width is 1dp converted to pixels.
            mBoarderWidth = DisplayUtils.dip2px(getContext(), 1f);
            mPaint = new Paint();

            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(mBoarderWidth);

            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawLine(0, mBoarderWidth / 2, getWidth(), mBoarderWidth / 2, mPaint);
            canvas.drawLine(0, getHeight() - mBoarderWidth / 2, getWidth(), getHeight() - mBoarderWidth / 2, mPaint);
            canvas.drawLine(mBoarderWidth / 2, 0, mBoarderWidth / 2, getHeight(), mPaint);
            canvas.drawLine(getWidth() - mBoarderWidth / 2, 0, getWidth() - mBoarderWidth / 2, getHeight(), mPaint);
        }
    }

}
