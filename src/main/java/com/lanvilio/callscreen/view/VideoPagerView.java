/*
 * Shows a two-page swipeable call screen. Page 0 is a zoomable container holding the shared-screen
 * video, and page 1 is the double video view. A call listener follows screen share start and stop:
 * it rebuilds the shared-screen view, moves the pager and updates mHasScreenShare. That flag
 * controls both page swiping and the two-dot indicator. Mute, hold, volume and small-video calls
 * pass straight to the double video view, while its drag and finger state decide whether the inner
 * pager may take a swipe.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvilio.videophone.R;
import com.lanvilio.common.CallManager;
import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.util.Utils;

public class VideoPagerView extends RelativeLayout implements ViewPager.OnPageChangeListener,
        AudioVideoLayer.SmallVideoCallback, ZoomLayout.ZoomListener {
    protected static final String TAG = VideoPagerView.class.getSimpleName();

    private DoubleVideoView mDoubleVideoView;
    private ZoomLayout mShareScreenContainer;
    private RemoteVideoView mShareScreenView;
    /**
     * Read from the call manager in init and set again on each share callback. While it is false
     * the pager takes no touches and the indicator is hidden.
     */
    private boolean mHasScreenShare;

    /**
     * Two dots below the pager: the dot for the current page shows switch_1 and the other shows
     * switch_2.
     */
    private ImageView mIndicator1;
    private ImageView mIndicator2;
    private LinearLayout mIndicatorContainer;

    private ViewPager mViewPager;

    /**
     * Pixel sizes, read once in init from dimension resources.
     */
    private int mIndicatorMarginBottom;
    private int mIndicatorMargin;
    private int mIndicatorSize;

    /**
     * Follows screen share start and stop. It is registered in init and on attach, and
     * unregistered on detach.
     */
    private CallManager.CallListener mCallListener = new CallManager.CallAdapter() {
        @Override
        public void onScreenShare(final boolean isSharing) {
            YLog.i(TAG, "onScreenShare " + isSharing);
            // View.post defers the flag change and view updates to the UI thread, in the order the
            // callbacks arrived.
            post(new Runnable() {
                @Override
                public void run() {
                    mHasScreenShare = isSharing;
                    if (mHasScreenShare) {
                        Utils.toast(getContext(), R.string.receive_screen_share);
                        mViewPager.setCurrentItem(0, true);
                        // Each new share replaces the old view with a fresh RemoteVideoView, so
                        // the container holds one share view at a time.
                        if (mShareScreenView != null) {
                            mShareScreenContainer.removeView(mShareScreenView);
                        }
                        mShareScreenView = new RemoteVideoView(getContext(), null);
                        mShareScreenView.setVideoType(CallManager.TYPE_SHARE);
                        RelativeLayout.LayoutParams shareScreenParams = new RelativeLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        mShareScreenContainer.addZoomView(mShareScreenView, shareScreenParams);
                    } else {
                        Utils.toast(getContext(), R.string.screen_share_off);
                        // When sharing stops, the pager goes back to the double video page.
                        mViewPager.setCurrentItem(1, true);
                    }
                    // Called directly because the dots also depend on mHasScreenShare. Selecting
                    // the page that is already shown does not report a page change, so
                    // onPageSelected may not run.
                    updateIndicator(mViewPager.getCurrentItem());
                }
            });
        }
    };

    public VideoPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        mIndicatorMarginBottom = getResources().getDimensionPixelSize(R.dimen.talking_pager_indicator_margin_bottom);
        mIndicatorMargin = getResources().getDimensionPixelSize(R.dimen.talking_pager_indicator_margin);
        mIndicatorSize = getResources().getDimensionPixelSize(R.dimen.talking_pager_indicator_size);

        // The pager is added before the indicator container, so RelativeLayout draws the dots on
        // top of the pages.
        mViewPager = new MyViewPager(getContext(), null);
        RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mViewPager, viewPagerParams);

        // The double video view and the share container are only built here. MyAdapter adds them
        // to the pager when their pages are instantiated.
        mDoubleVideoView = new DoubleVideoView(getContext(), null);
        RelativeLayout.LayoutParams doubleVideoParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mDoubleVideoView.setLayoutParams(doubleVideoParams);

        mShareScreenContainer = new ZoomLayout(getContext(), null);
        mShareScreenContainer.setAlwaysCanScrollHorizontally(-1);
        // Zoom limits reported by the container become the toasts in onZoomMax and onZoomMin.
        mShareScreenContainer.setZoomListener(this);
        RelativeLayout.LayoutParams shareScreenContainerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mShareScreenContainer.setLayoutParams(shareScreenContainerParams);

        // An initial share view is built whatever the current share state; a later share start
        // replaces it.
        mShareScreenView = new RemoteVideoView(getContext(), null);
        mShareScreenView.setVideoType(CallManager.TYPE_SHARE);
        RelativeLayout.LayoutParams shareScreenViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mShareScreenContainer.addZoomView(mShareScreenView, shareScreenViewParams);

        mIndicatorContainer = new LinearLayout(getContext());
        mIndicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams indicatorContainerParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorContainerParams.addRule(CENTER_HORIZONTAL);
        indicatorContainerParams.addRule(ALIGN_PARENT_BOTTOM);
        // The container is centred horizontally at the bottom, raised by the bottom margin.
        indicatorContainerParams.bottomMargin = mIndicatorMarginBottom;
        addView(mIndicatorContainer, indicatorContainerParams);

        mIndicator1 = new ImageView(getContext());
        LinearLayout.LayoutParams indicator1Params = new LinearLayout.LayoutParams(
                mIndicatorSize, mIndicatorSize);
        // Only the first dot gets a right margin, which spaces the pair.
        indicator1Params.rightMargin = mIndicatorMargin;
        mIndicatorContainer.addView(mIndicator1, indicator1Params);

        mIndicator2 = new ImageView(getContext());
        LinearLayout.LayoutParams indicator2Params = new LinearLayout.LayoutParams(
                mIndicatorSize, mIndicatorSize);
        mIndicatorContainer.addView(mIndicator2, indicator2Params);

        CallManager.getInstance().registerCallListener(mCallListener);
        // The share state is read after registering; later changes arrive through mCallListener.
        mHasScreenShare = CallManager.getInstance().hasScreenShare();

        mViewPager.setAdapter(new MyAdapter());
        mViewPager.setOnPageChangeListener(this);
        // Starts on page 1, the double video page. Page 0 can be reached by swiping only while
        // mHasScreenShare is true.
        mViewPager.setCurrentItem(1);//双流
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // registerCallListener ignores a listener that init already registered.
        CallManager.getInstance().registerCallListener(mCallListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        YLog.i(TAG, "onDetachedFromWindow");
        // Balances the registration in init or on attach.
        CallManager.getInstance().unregisterCallListener(mCallListener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Fired both by user swipes and by setCurrentItem in the share callback.
        YLog.i(TAG, "onPageSelected " + position + " hasScreenShare:" + mHasScreenShare);
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Example: with sharing on and position 1, the first dot gets switch_2 and the second gets
     * switch_1, marking page 1. With sharing off the dots are GONE whatever the position.
     */
    private void updateIndicator(int position) {
        if (mHasScreenShare) {
            mIndicatorContainer.setVisibility(View.VISIBLE);
            if (position == 0) {
                mIndicator1.setImageResource(R.drawable.switch_1);
                mIndicator2.setImageResource(R.drawable.switch_2);
            } else {
                mIndicator1.setImageResource(R.drawable.switch_2);
                mIndicator2.setImageResource(R.drawable.switch_1);
            }
        } else {
            mIndicatorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置静音图标
     */
    @Override
    public void setMute(boolean mute) {
        mDoubleVideoView.setMute(mute);
    }

    /**
     * 设置静声图标
     */
    @Override
    public void setVolumnMute(boolean volumnMute) {
        mDoubleVideoView.setVolumnMute(volumnMute);
    }

    @Override
    public void setStopMyVideo(boolean stopMyVideo) {
        mDoubleVideoView.setStopMyVideo(stopMyVideo);
    }

    public boolean isDragTargetTouchDown() {
        return mDoubleVideoView.isDragTargetTouchDown();
    }

    public boolean isVolumnAdjustEnabled() {
        // On page 0, volume adjust is allowed only when the share view is not zoomed in and one
        // finger is down, so a drag on zoomed content is left to the zoom view. For example, scale
        // 1.5 returns false. Page 1 asks the double view, and any other position returns true.
        int position = mViewPager.getCurrentItem();
        if (position == 0) {
            return mShareScreenContainer.getScale() <= 1 && mShareScreenContainer.isSingleFinger();
        }
        if (position == 1) {
            return mDoubleVideoView.isVolumnAdjustEnabled();
        }
        return true;
    }

    public boolean isSingleFinger() {
        // Both pages must report a single finger, so a multi-finger gesture in either one blocks
        // paging.
        return mShareScreenContainer.isSingleFinger() && mDoubleVideoView.isSingleFinger();
    }

    @Override
    public void onZoomMax() {
        Utils.toast(getContext(), R.string.zoom_max);
    }

    @Override
    public void onZoomMin() {
        Utils.toast(getContext(), R.string.zoom_min);
    }

    public void onHoldByHim(boolean holding) {
        mDoubleVideoView.onHoldByHim(holding);
    }

    public void onMuteByHim(boolean mute) {
        mDoubleVideoView.onMuteByHim(mute);
    }

    public void setAdjustingVolumn(boolean adjustingVolumn) {
        mDoubleVideoView.setAdjustingVolumn(adjustingVolumn);
    }

    public void setSmallVideoVisible(boolean visible) {
        mDoubleVideoView.setSmallVideoVisible(visible);
    }

    /**
     * Serves two fixed pages backed by the same view instances, which are removed and added again
     * rather than rebuilt.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            YLog.i(TAG, "instantiateItem " + position);
            View view;
            switch (position) {
                case 0:
                    // addView throws if the child already has a parent. The check lets the pager
                    // instantiate a page whose view is still attached.
                    if (mShareScreenContainer.getParent() == null) {
                        container.addView(mShareScreenContainer);
                    }
                    view = mShareScreenContainer;
                    break;
                case 1:
                    if (mDoubleVideoView.getParent() == null) {
                        container.addView(mDoubleVideoView);
                    }
                    view = mDoubleVideoView;
                    break;
                default:
                    // Only positions 0 and 1 exist, matching getCount.
                    throw new IllegalArgumentException("position out of bound " + position);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            YLog.i(TAG, "destroyItem " + position);
            // Only detaches the page; the field keeps the instance, so the next instantiateItem
            // adds the same view back.
            container.removeView((View) object);
        }
    }

    private class MyViewPager extends ViewPager {
        public MyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * 单手指的时候再传递
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Takes the gesture from the pages only while sharing, with no drag target pressed in
            // the double view and a single finger down. Otherwise children such as the zoom
            // container keep it.
            if (mHasScreenShare && !isDragTargetTouchDown() && isSingleFinger()) {
                return super.onInterceptTouchEvent(ev);
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Without a screen share the pager consumes nothing, so neither page can be swiped
            // away.
            if (mHasScreenShare) {
                if (!isSingleFinger()) {
                    // multi-finger: cancel any paging in progress, then restore the event
                    int action = ev.getAction();
                    // A cancel lets the pager end any drag it started before the second finger
                    // landed. Without it, the pager could keep scrolling from a pinch.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    ev.setAction(action);
                    return false;
                } else {
                    return super.onTouchEvent(ev);
                }
            }
            // Returning false leaves the event unconsumed while no share is active.
            return false;
        }
    }
}
