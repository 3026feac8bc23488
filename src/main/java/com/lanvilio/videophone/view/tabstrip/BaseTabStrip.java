package com.lanvilio.videophone.view.tabstrip;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A row of equally wide tabs drawn by the subclass and bound to a ViewPager: the tab of the
 * current page is selected, and while the user swipes, the offset between two pages is kept so
 * the subclass can blend them. A tap on another tab turns the pager to it; a tap on the selected
 * tab reports onSelectedClick, and a second one soon after also onDoubleClick.
 */
public abstract class BaseTabStrip extends View {

    private ViewPager mViewPager;
    private OnItemClickListener mOnItemClickListener;
    /** The page the pager shows. */
    private int mCurrentPosition;
    /** Position and offset of the pager's scroll: page mScrollPosition, mScrollOffset of the way to the next. */
    private int mScrollPosition;
    private float mScrollOffset;
    private int mDownPosition = -1;
    private long mLastSelectedClickTime;
    private int mLastSelectedClickPosition = -1;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mScrollPosition = position;
            mScrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                checkCurrentItem();
            }
        }
    };

    public BaseTabStrip(Context context) {
        super(context);
    }

    public BaseTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows {@code viewPager}; binding again (for example after its pages changed) replaces the
     * earlier binding.
     */
    public void bindViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
        }
        checkCurrentItem();
        requestLayout();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Selects the tab of the page the pager shows now. */
    public void checkCurrentItem() {
        if (mViewPager != null) {
            mCurrentPosition = mViewPager.getCurrentItem();
        }
        mScrollPosition = mCurrentPosition;
        mScrollOffset = 0;
        invalidate();
    }

    /** Acts as a tap on tab {@code position}. */
    public void performClick(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        onTabClicked(position);
    }

    protected ViewPager getViewPager() {
        return mViewPager;
    }

    protected PagerAdapter getPagerAdapter() {
        return mViewPager == null ? null : mViewPager.getAdapter();
    }

    /** The number of tabs. */
    protected abstract int getItemCount();

    protected int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * How selected tab {@code position} looks now, from 0 (normal) to 1 (selected); between pages
     * of a swipe the two tabs share the offset.
     */
    protected float getSelectedFraction(int position) {
        if (mScrollOffset > 0f && mScrollPosition + 1 < getItemCount()) {
            if (position == mScrollPosition) {
                return 1f - mScrollOffset;
            }
            if (position == mScrollPosition + 1) {
                return mScrollOffset;
            }
            return 0f;
        }
        return position == mCurrentPosition ? 1f : 0f;
    }

    /** The tab under x, -1 if none. */
    protected int getPositionAt(float x) {
        int count = getItemCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (count <= 0 || width <= 0) {
            return -1;
        }
        int position = (int) ((x - getPaddingLeft()) * count / width);
        return position >= 0 && position < count ? position : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosition = getPositionAt(event.getX());
                return mDownPosition >= 0;
            case MotionEvent.ACTION_UP:
                int position = getPositionAt(event.getX());
                if (position >= 0 && position == mDownPosition) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    onTabClicked(position);
                }
                mDownPosition = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDownPosition = -1;
                return true;
            default:
                return true;
        }
    }

    private void onTabClicked(int position) {
        if (position == mCurrentPosition) {
            long now = System.currentTimeMillis();
            boolean isDouble = mLastSelectedClickPosition == position
                    && now - mLastSelectedClickTime <= ViewConfiguration.getDoubleTapTimeout();
            mLastSelectedClickPosition = position;
            mLastSelectedClickTime = isDouble ? 0 : now;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onSelectedClick(position);
                if (isDouble) {
                    mOnItemClickListener.onDoubleClick(position);
                }
            }
            return;
        }
        mLastSelectedClickPosition = -1;
        mCurrentPosition = position;
        mScrollPosition = position;
        mScrollOffset = 0;
        if (mViewPager != null && mViewPager.getAdapter() != null
                && position < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(position, false);
        }
        invalidate();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
    }

    public interface OnItemClickListener {
        /** A tab other than the selected one was tapped and is now selected. */
        void onItemClick(int position);

        /** The selected tab was tapped. */
        void onSelectedClick(int position);

        /** The selected tab was tapped twice in quick succession. */
        void onDoubleClick(int position);
    }
}
