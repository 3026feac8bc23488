/*
 * A horizontal LinearLayout whose first child is a zero-width spacer and whose second child is the
 * content given to setView. Dragging right widens the spacer, which pushes the content over and
 * fades the layout. onInterceptTouchEvent claims a mostly rightward drag past the touch slop
 * unless a child under the finger can still scroll that way. onTouchEvent then either moves its
 * own spacer or, when tag is 1, forwards the offset to the OnSwipeDialerListener. On release an
 * animator slides the content fully out or back, reports onSwipeFinish when it ends away from zero
 * without being cancelled, and then resets the width and alpha.
 */
package com.lanvilio.videophone.view;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvilio.base.util.YLog;

public class SwipeBackLayout extends LinearLayout implements OnSwipeDialerListener {
    protected static final String TAG = SwipeBackLayout.class.getSimpleName();
    private ValueAnimator mAnim;
    /**
     * Another layout that copies this one's alpha through setAlpha and whose finish listener is
     * also called when this one finishes a swipe.
     */
    private SwipeBackLayout mSubLayout;
    private int mTouchSlop;
    private View mEmptyView;
    private int mDownX;
    private int mDownY;
    private View mView;
    private OnSwipeFinishListener mSwipeFinishListener;
    private OnSwipeDialerListener mLsnr;
    /**
     * A value of 1 sends drags to mLsnr instead of moving this layout. Calling setTag with an int
     * argument picks this overload over View.setTag(Object), so the value lands here.
     */
    private int tag = -1;

    public SwipeBackLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnSwipeDialerListener(OnSwipeDialerListener lsnr) {
        mLsnr = lsnr;
    }

    /**
     * The spacer is added first, so it stays child 0 and setView can treat index 1 as the content.
     * The scaled touch slop is the threshold for both intercept checks.
     */
    public void init(Context context) {
        mEmptyView = new View(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mEmptyView.setLayoutParams(layoutParams);
        addView(mEmptyView);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Replaces any earlier content at index 1. The width is wrap-content, so mView.getWidth() is
     * the distance a full swipe out covers.
     */
    public void setView(View view) {
        if (getChildCount() > 1) {
            removeViewAt(1);
        }
        mView = view;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setSubSwipeBackLayout(SwipeBackLayout swipeBackLayout) {
        this.mSubLayout = swipeBackLayout;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getRawX();
                mDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Asks whether this view or a descendant under the touch point can still scroll
                // toward its start, in which case a rightward drag belongs to it.
                boolean canScroll = canScroll(this, true, mTouchSlop, (int) ev.getX(), (int) ev.getY());
                int dealtX = (int) ev.getRawX() - mDownX;
                int dealtY = (int) ev.getRawY() - mDownY;

                // Only a mostly horizontal rightward drag qualifies: with a slop of 8, dx 12 and
                // dy 3 passes, but dx 12 and dy 9 does not.
                if (dealtX > mTouchSlop && Math.abs(dealtY) < mTouchSlop) {
                    if (canScroll) {
                        return false;
                    } else {
                        // Resetting the down point when intercepting makes onTouchEvent measure
                        // from where the swipe was claimed, so the content does not jump by the
                        // slop.
                        mDownX = (int) ev.getRawX();
                        mDownY = (int) ev.getRawY();
                        return true;
                    }
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Walks the children from last to first, shifting x and y by the parent's scroll and the
     * child's left and top into each child's coordinates. It recurses with checkV true, so every
     * view on the path is itself tested.
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() && y + scrollY >= child.getTop() &&
                        y + scrollY < child.getBottom() && canScroll(child, true, dx, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        // A negative direction asks whether the content can scroll toward its left start.
        return checkV && ViewCompat.canScrollHorizontally(v, -dx);
    }

    /**
     * Returns true for every event, so this layout keeps the gesture once it receives it.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With tag 1 the release goes to the listener; on another SwipeBackLayout that
                // runs startAutoScroll there.
                if (tag == 1) {
                    if (mLsnr != null) {
                        mLsnr.onEndSwipeDialer();
                    }
                } else {
                    startAutoScroll();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dealtX = (int) event.getRawX() - mDownX;
                // Clamped so that dragging left of the start point never shifts the content left.
                if (dealtX < 0) {
                    dealtX = 0;
                }
                if (tag == 1) {
                    if (mLsnr != null) {
                        mLsnr.onStartSwipeDialer(dealtX);
                    }
                } else {
                    // The width must be set before calculateAlpha, which reads it back: with 400px
                    // of content, a 100px offset gives alpha 0.75.
                    setEmptyViewWidth(dealtX);
                    setAlpha(calculateAlpha());
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (mSubLayout != null) {
            mSubLayout.setAlpha(alpha);
        }
    }

    /**
     * Returns 1 while the content is unmeasured to avoid dividing by zero, and floors at 0 once
     * the spacer is wider than the content.
     */
    private float calculateAlpha() {
        float alpha = 1;
        if (mView.getWidth() == 0) {
            return 1;
        }
        alpha = 1 - (mEmptyView.getLayoutParams().width * 1.0f / mView.getWidth());
        if (alpha < 0) {
            alpha = 0;
        }
        return alpha;
    }

    /**
     * Animates from the current position to fully out, so onAnimationEnd reports a finish if the
     * content has a nonzero width.
     */
    public void startScrollOut() {
        float startAlpha = calculateAlpha();
        int startWidth = mEmptyView.getLayoutParams().width;
        int endWidth = mView.getWidth();
        float endAlpha = 0;
        startScroll(startWidth, endWidth, startAlpha, endAlpha);
    }

    /**
     * Slides in from the given offset at alpha 0. It ends at width 0, so no finish is reported.
     */
    public void startScrollIn(int startWidth) {
        int endWidth = 0;
        float startAlpha = 0;
        float endAlpha = 1;
        startScroll(startWidth, endWidth, startAlpha, endAlpha);
    }

    public void startAutoScroll() {
        int startWidth = mEmptyView.getLayoutParams().width;
        int endWidth;
        float startAlpha = calculateAlpha();
        float endAlpha;
        // Uses a half-width threshold with integer division: for 400px of content, a spacer of 201
        // animates out to 400 and alpha 0, while 200 returns to 0 and alpha 1.
        if (startWidth > mView.getWidth() / 2) {
            endWidth = mView.getWidth();
            endAlpha = 0;
        } else {
            endWidth = 0;
            endAlpha = 1;
        }
        startScroll(startWidth, endWidth, startAlpha, endAlpha);
    }

    private void startScroll(int startWidth, int endWidth, float startAlpha, float endAlpha) {
        // Stops a running slide first. Its isCancel flag keeps its end callback from reporting a
        // finish.
        if (mAnim != null) {
            mAnim.cancel();
        }
        YLog.i(TAG, "startScroll" + " width:" + startWidth + "->" + endWidth + " alpha:" + startAlpha + "->" + endAlpha);
        // The names "width" and "alpha" are only keys read back through getAnimatedValue; the
        // update listener applies them by hand.
        mAnim = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt("width", startWidth, endWidth),
                PropertyValuesHolder.ofFloat("alpha", startAlpha, endAlpha));
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue("alpha");
                int emptyWidth = (int) animation.getAnimatedValue("width");
                setEmptyViewWidth(emptyWidth);
                setAlpha(alpha);
            }
        });
        mAnim.addListener(new Animator.AnimatorListener() {

            boolean isCancel = false;

            @Override public void onAnimationStart(Animator animator) {

            }

            @Override public void onAnimationEnd(Animator animator) {
                YLog.i(TAG, "onAnimationEnd emptyWidth:" + mEmptyView.getLayoutParams().width + " content width:" + mView.getWidth());
                // The end counts as a finish only if the spacer is still open and the animator was
                // not cancelled.
                if (mEmptyView.getLayoutParams().width != 0 && !isCancel) {
                    if (mSwipeFinishListener != null) {
                        mSwipeFinishListener.onSwipeFinish();
                    }
                    if (mSubLayout != null) {
                        mSubLayout.mSwipeFinishListener.onSwipeFinish();
                    }
                }
                // The reset is posted so it runs after this callback and the finish listeners
                // return, leaving the layout closed and opaque for reuse.
                post(new Runnable() {
                    @Override public void run() {
                        setEmptyViewWidth(0);
                        setAlpha(1);
                    }
                });
            }

            @Override public void onAnimationCancel(Animator animator) {
                isCancel = true;
            }

            @Override public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnim.start();
    }

    public void setEmptyViewWidth(int width) {
        ViewGroup.LayoutParams layoutParams = mEmptyView.getLayoutParams();
        // A negative width is stored as 0; setLayoutParams then triggers a new layout pass.
        layoutParams.width = width < 0 ? 0 : width;
        mEmptyView.setLayoutParams(layoutParams);
    }

    public void setOnSwipeFinishListener(OnSwipeFinishListener swipeFinishListener) {
        mSwipeFinishListener = swipeFinishListener;
    }

    public interface OnSwipeFinishListener {
        void onSwipeFinish();
    }

    /**
     * Runs when this layout is another layout's mLsnr: it copies that layout's drag offset onto
     * its own spacer and alpha.
     */
    @Override
    public void onStartSwipeDialer(int dealtX) {
        YLog.i(TAG, "tag:" + tag + ",deltaX:" + dealtX);
        setEmptyViewWidth(dealtX);
        setAlpha(calculateAlpha());
    }

    @Override
    public void onEndSwipeDialer() {
        // A release forwarded from the other layout ends the same way as a local one.
        startAutoScroll();
    }
}
