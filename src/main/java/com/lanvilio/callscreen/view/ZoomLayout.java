/*
 * Pans and zooms one child view inside a fixed viewport, driven by touch: drags, flings, pinches
 * and double taps. scale() turns a zoom factor into a centered pixel offset, and onMeasure and
 * onLayout grow the child by mScale and place it at minus that offset. Scrolling reaches the
 * child's edges only through the clamped scrollTo override, and drag, fling and layout all pass
 * through it. Drags past an edge pull four edge effects, flings that hit an edge make them absorb
 * velocity, and draw() paints them over the content. Exactly one child must be present on attach,
 * and a plain covering view is added after it as the second child.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.lanvilio.base.util.YLog;

/**
 * Layout that zooms and scrolls its single child view with pinch, double tap and drag gestures.
 */
public class ZoomLayout extends ViewGroup implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Zoom limit callbacks fired from scale(), each at most once per pinch or double tap, and only
     * when the clamped scale actually changes the offsets.
     */
    public interface ZoomListener {
        public void onZoomMax();

        public void onZoomMin();
    }

    private static final String TAG = ZoomLayout.class.getSimpleName();

    private static final float OVER_SCROLL_RATIO = 1;

    private static final boolean DEBUG = true;

    private static final float MAX_SCALE = 2.0f;

    /**
     * Null means no notifications, and scale() checks for it before each call.
     */
    private ZoomListener mZoomLsnr;

    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Fling threshold in pixels per second, compared against the tracker's velocity at 1000 ms
     * units.
     */
    private int mMinimumVelocity;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Pixels the zoomed child extends past each side of the viewport, so the child spans -mOffsetX
     * to width + mOffsetX and the scroll range is -mOffsetX to mOffsetX.
     */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Negative forces canScrollHorizontally to report true for the left, positive for the right,
     * and zero uses the real scroll edges.
     */
    private int mAlwaysCanScrollDirection;
    private boolean mStartDrag;
    private int mTouchSlop;
    /**
     * Cleared as soon as a second pointer goes down and restored on up or cancel, so drag and edge
     * glows are limited to one-finger gestures.
     */
    private boolean mSingleFinger = true;
    private boolean mTouchDown;
    private float mDownX;
    private float mDownY;

    /**
     * Latches so a held pinch against a limit notifies only once, and they are cleared in
     * onScaleBegin and onDoubleTap.
     */
    private boolean mZoomMaxNotified;
    private boolean mZoomMinNotified;

    /**
     * Armed on the first drag step that goes past the left edge, and only later steps add to
     * mOverScrollLeftDistance and pull the glow.
     */
    private boolean mIsOverScrollLeft;

    private boolean mIsOverScrollRight;

    private boolean mIsOverScrollTop;

    private boolean mIsOverScrollBottom;

    private int mOverScrollLeftDistance;

    private int mOverScrollRightDistance;

    private int mOverScrollTopDistance;

    private int mOverScrollBottomDistance;

    private MyEdgeEffect mLeftEdgeEffect;
    private MyEdgeEffect mRightEdgeEffect;
    private MyEdgeEffect mTopEdgeEffect;
    private MyEdgeEffect mBottomEdgeEffect;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mScroller = new OverScroller(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        // Quick scale is turned off so a double tap reaches the GestureDetector toggle instead of
        // starting a double-tap-and-drag zoom.
        if (Build.VERSION.SDK_INT >= 19) {
            mScaleDetector.setQuickScaleEnabled(false);
        }
        mGestureDetector = new GestureDetector(getContext(), mGestureLsnr);
        // Init edge effect
        mLeftEdgeEffect = new MyEdgeEffect(context);
        mRightEdgeEffect = new MyEdgeEffect(context);
        mTopEdgeEffect = new MyEdgeEffect(context);
        mBottomEdgeEffect = new MyEdgeEffect(context);
        setWillNotDraw(false);//make onDraw effectable.
    }

    public void setZoomListener(ZoomListener lsnr) {
        mZoomLsnr = lsnr;
    }

    /**
     * @param factor ratio applied to the current scale
     * @return if changed.
     */
    public boolean scale(float factor) {
        boolean changed = true;
        boolean maxNotify = false, minNotify = false;
        // A factor of 0 or Float.MAX_VALUE (even if the product becomes infinite) is clamped
        // below, so callers can jump straight to a limit.
        float targetScale = mScale * factor;
        if (targetScale > mMaxScale) {
            maxNotify = true;
            targetScale = mMaxScale;
        }
        // Checked after the max clamp, so a max below 1 still ends at scale 1.
        if (targetScale < 1) {
            minNotify = true;
            targetScale = 1;
        }

        int targetWidth = (int) (getWidth() * targetScale);
        int targetHeight = (int) (getHeight() * targetScale);
        int targetOffsetX = (targetWidth - getWidth()) / 2;
        int targetOffsetY = (targetHeight - getHeight()) / 2;
        if (targetOffsetX < 0) {
            targetOffsetX = 0;
        }

        if (targetOffsetY < 0) {
            targetOffsetY = 0;
        }

        YLog.i(TAG, "onScale " + targetScale);

        // Change is judged on integer offsets, not the float scale, so a factor too small to move
        // an offset by a pixel leaves mScale unchanged and returns false.
        if (mOffsetX == targetOffsetX && mOffsetY == targetOffsetY) {
            // offset and scale not changed
            changed = false;
        } else {
            if (maxNotify && !mZoomMaxNotified && mZoomLsnr != null) {
                mZoomMaxNotified = true;
                mZoomLsnr.onZoomMax();
            }

            if (minNotify && !mZoomMinNotified && mZoomLsnr != null) {
                mZoomMinNotified = true;
                mZoomLsnr.onZoomMin();
            }
            mOffsetX = targetOffsetX;
            mOffsetY = targetOffsetY;
            mScale = targetScale;
            requestLayout();
        }
        return changed;
    }

    /**
     * Only scale() writes this, and each path there ends at 1 or above.
     */
    private float mScale = 1;

    public float getScale() {
        return mScale;
    }

    public boolean isSingleFinger() {
        return mSingleFinger;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    private float mMaxScale = MAX_SCALE;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mVelocityTracker = VelocityTracker.obtain();
        // Must run before the covering view is added, since getZoomTarget and layout rely on the
        // single zoom child being index 0.
        if (getChildCount() != 1) {
            throw new IllegalStateException("getChildCount() != 1, bad count " + getChildCount());
        }
        // add interception view
        addView(new View(getContext()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A fresh tracker is obtained in onAttachedToWindow, so this one must not be used after
        // detaching.
        mVelocityTracker.recycle();
        // The interception view is added again on the next attach.
        removeViewAt(1);
    }

    /**
     * Scrollable until the zoom target's edge is reached, unless the direction is forced
     * by {@link #setAlwaysCanScrollHorizontally(int)}.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // Example with mOffsetX 250: at getScrollX() -250 and mAlwaysCanScrollDirection 0,
        // direction -1 returns false, while mAlwaysCanScrollDirection -1 makes it return true.
        boolean result = true;
        if (direction < 0) {
            if (mAlwaysCanScrollDirection >= 0 && getScrollX() <= getZoomTarget().getLeft()) {
                result = false;
            } else {
                result = true;
            }
        } else {/* right */
            if (mAlwaysCanScrollDirection <= 0 && getScrollX() >= getZoomTarget().getRight() - getWidth()) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    public void setAlwaysCanScrollHorizontally(int direction) {
        mAlwaysCanScrollDirection = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes into the tracker so the up or cancel case can read the release
        // velocity.
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops a running fling, so the content stays under the finger.
                mScroller.abortAnimation();//stop old fling
                mSingleFinger = event.getPointerCount() == 1;
                mTouchDown = true;
                mDownX = event.getX();
                mDownY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mSingleFinger = false;
                mLeftEdgeEffect.finish();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchDown) {
                    if (!mStartDrag) {
                        // Once started, the drag lasts until up or cancel, and mLastMotion is
                        // reset here so the slop distance itself is not applied as a jump.
                        mStartDrag = shouldStartDrag(event);
                        if (mStartDrag) {
                            mLastMotionX = event.getX();
                            mLastMotionY = event.getY();
                        }
                    }
                    if (mStartDrag && mSingleFinger) {
                        drag(event);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel clear all four over-scroll states and release each glow, so the
                // next gesture starts unarmed.
                mStartDrag = false;
                mSingleFinger = true;
                mTouchDown = false;

                mIsOverScrollLeft = false;
                mOverScrollLeftDistance = 0;
                mLeftEdgeEffect.onRelease();

                mIsOverScrollTop = false;
                mOverScrollTopDistance = 0;
                mTopEdgeEffect.onRelease();

                mIsOverScrollRight = false;
                mOverScrollRightDistance = 0;
                mRightEdgeEffect.onRelease();

                mIsOverScrollBottom = false;
                mOverScrollBottomDistance = 0;
                mBottomEdgeEffect.onRelease();

                mVelocityTracker.computeCurrentVelocity(1000);
                // Velocities are negated because scroll position moves opposite to the finger: a
                // finger flung right gives a negative scroll velocity toward the left edge.
                int xVelocity = (int) -mVelocityTracker.getXVelocity();
                int yVelocity = (int) -mVelocityTracker.getYVelocity();

                if (Math.abs(xVelocity) > mMinimumVelocity || Math.abs(yVelocity) > mMinimumVelocity) {
                    YLog.i(TAG, "fling xv:" + xVelocity + " yv:" + yVelocity);
                    // Fling bounds are the same child edges used by scrollTo, with no over-fling
                    // distance, and computeScroll advances it frame by frame.
                    mScroller.fling(getScrollX(), getScrollY(), xVelocity, yVelocity,
                            getZoomTarget().getLeft(), getZoomTarget().getRight() - getWidth(),
                            getZoomTarget().getTop(), getZoomTarget().getBottom() - getHeight(),
                            0, 0);
                    ZoomLayout.this.postInvalidateOnAnimation();
                }
                mVelocityTracker.clear();
                break;

            default:
                break;
        }
        // Both detectors see every event; the return value is true when the scale detector reports
        // handling it, otherwise the default ViewGroup answer.
        mGestureDetector.onTouchEvent(event);
        return !mScaleDetector.onTouchEvent(event) ? super.onTouchEvent(event) : true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // A frame that lands on or past an edge while still moving hands the scroller's
            // current velocity to that edge's glow before scrollTo clamps the position.
            if (mScroller.getCurrX() <= getZoomTarget().getLeft() && mScroller.getCurrX() != getScrollX()) {
                mLeftEdgeEffect.onAbsorb((int) mScroller.getCurrVelocity());
            }
            if (mScroller.getCurrX() >= getZoomTarget().getRight() - getWidth() && mScroller.getCurrX() != getScrollX()) {
                mRightEdgeEffect.onAbsorb((int) mScroller.getCurrVelocity());
            }

            if (mScroller.getCurrY() <= getZoomTarget().getTop() && mScroller.getCurrY() != getScrollY()) {
                mTopEdgeEffect.onAbsorb((int) mScroller.getCurrVelocity());
            }
            if (mScroller.getCurrY() >= getZoomTarget().getBottom() - getHeight() && mScroller.getCurrY() != getScrollY()) {
                mBottomEdgeEffect.onAbsorb((int) mScroller.getCurrVelocity());
            }

            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Posting another frame keeps computeScroll running until computeScrollOffset returns
            // false.
            postInvalidateOnAnimation();
        }
    }

    private View getZoomTarget() {
        // Index 0 is the zoom target, and index 1 is the covering view added on attach.
        return getChildAt(0);
    }

    public void addZoomView(View view, LayoutParams params) {
        // Inserted at index 0 so it becomes the zoom target; onAttachedToWindow requires it to be
        // the only child at that point.
        addView(view, 0, params);
    }

    public void addZoomView(View view) {
        addView(view, 0);
    }

    private GestureDetector.OnGestureListener mGestureLsnr = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            YLog.i(TAG, "onDoubleTap");
            mZoomMaxNotified = false;
            mZoomMinNotified = false;
            // Toggles between limits: from the max it zooms out to 1, from anything lower it zooms
            // straight to mMaxScale.
            if (mScale >= mMaxScale) {
                scale(0);
            } else {
                scale(Float.MAX_VALUE);
            }
            return true;
        }
    };

    private GestureDetector mGestureDetector;

    private void drag(MotionEvent event) {
        // Deltas are truncated to whole pixels, and mLastMotion only moves when a delta is
        // non-zero, so sub-pixel motion builds up until it reaches a full pixel instead of being
        // lost.
        int deltaX = (int) (event.getX() - mLastMotionX);
        int deltaY = (int) (event.getY() - mLastMotionY);
        if (deltaX == 0 && deltaY == 0) {
            YLog.i(TAG, "drag not changed skipped");
        } else {
            drag(deltaX, deltaY);
            mLastMotionX = event.getX();
            mLastMotionY = event.getY();
        }

    }

    private void drag(int deltaX, int deltaY) {
        YLog.i(TAG, "drag dx:" + deltaX + " dy:" + deltaY);
        // Target scroll is computed before clamping, so x can lie outside the range and show how
        // far the finger pushes past an edge.
        int x = getScrollX() - deltaX;
        int y = getScrollY() - deltaY;
        boolean anim = false;

        if (x < getZoomTarget().getLeft()) {
            if (mIsOverScrollLeft) {
                // Example with left edge -250, scroll at -250 and width 1000: a 10 px rightward
                // drag gives x -260, the first such step only arms, and the next adds 10 and pulls
                // with 10/1000 = 0.01.
                mOverScrollLeftDistance += Math.abs(x - getZoomTarget().getLeft());
                mLeftEdgeEffect.onPull(mOverScrollLeftDistance * 1f / getWidth());
                anim = true;
            } else {
                mIsOverScrollLeft = true;
                mOverScrollLeftDistance = 0;
            }
        } else if (x > getZoomTarget().getLeft()) {
            mIsOverScrollLeft = false;
            mOverScrollLeftDistance = 0;
            mLeftEdgeEffect.onRelease();
        }


        if (x > getZoomTarget().getRight() - getWidth()) {
            if (mIsOverScrollRight) {
                mOverScrollRightDistance += Math.abs(x - getZoomTarget().getRight() + getWidth());
                mRightEdgeEffect.onPull(mOverScrollRightDistance * 1f / getWidth());
                anim = true;
            } else {
                mIsOverScrollRight = true;
                mOverScrollRightDistance = 0;
            }
        } else if (x < getZoomTarget().getRight() - getWidth()) {
            mIsOverScrollRight = false;
            mOverScrollRightDistance = 0;
            mRightEdgeEffect.onRelease();
        }

        if (y < getZoomTarget().getTop()) {
            if (mIsOverScrollTop) {
                mOverScrollTopDistance += Math.abs(y - getZoomTarget().getTop());
                mTopEdgeEffect.onPull(mOverScrollTopDistance * 1f / getHeight());
                anim = true;
            } else {
                mIsOverScrollTop = true;
                mOverScrollTopDistance = 0;
            }
        } else if (y > getZoomTarget().getTop()) {
            mIsOverScrollTop = false;
            mOverScrollTopDistance = 0;
            mTopEdgeEffect.onRelease();
        }

        if (y > getZoomTarget().getBottom() - getHeight()) {
            if (mIsOverScrollBottom) {
                mOverScrollBottomDistance += Math.abs(y - getZoomTarget().getBottom() + getHeight());
                mBottomEdgeEffect.onPull(mOverScrollBottomDistance * 1f / getHeight());
                anim = true;
            } else {
                mIsOverScrollBottom = true;
                mOverScrollBottomDistance = 0;
            }
        } else if (y < getZoomTarget().getBottom() - getHeight()) {
            mIsOverScrollBottom = false;
            mOverScrollBottomDistance = 0;
            mBottomEdgeEffect.onRelease();
        }

        if (anim) {
            ZoomLayout.this.postInvalidateOnAnimation();
        }
        // scrollBy goes through the clamped scrollTo, so the view stops at the edge while the glow
        // shows the excess.
        scrollBy(-deltaX, -deltaY);
    }

    @Override
    public void scrollTo(int x, int y) {
        YLog.i(TAG, "scrollTo " + x + "," + y);
        // Example with mOffsetX 250 and width 1000: the child spans -250 to 1250, so x is held in
        // -250 to 250; at scale 1 the range collapses to 0.
        if (x < getZoomTarget().getLeft()) {
            x = getZoomTarget().getLeft();
        }

        if (x > getZoomTarget().getRight() - getWidth()) {
            x = getZoomTarget().getRight() - getWidth();
        }

        if (y < getZoomTarget().getTop()) {
            y = getZoomTarget().getTop();
        }

        if (y > getZoomTarget().getBottom() - getHeight()) {
            y = getZoomTarget().getBottom() - getHeight();
        }

        super.scrollTo(x, y);
    }

    private boolean shouldStartDrag(MotionEvent ev) {
        float deltaX = Math.abs(ev.getX() - mDownX);
        float deltaY = Math.abs(ev.getY() - mDownY);
        // Compares squared distances so no square root is needed; the drag starts only strictly
        // beyond the system touch slop.
        return deltaX * deltaX + deltaY * deltaY > mTouchSlop * mTouchSlop;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        boolean anim = false;

        if (!mLeftEdgeEffect.isFinished() && mSingleFinger) {
            final int restoreCount = canvas.save();
            // Each glow is drawn in viewport coordinates by undoing the scroll, then rotated so
            // its own top edge lies on the matching side of the viewport.
            canvas.translate(getScrollX(), getScrollY());
            canvas.rotate(-90, getHeight() / 2, getHeight() / 2);
            // Side glows are sized height by width because the rotation swaps the axes.
            mLeftEdgeEffect.setSize(getHeight(), getWidth());
            mLeftEdgeEffect.draw(canvas);
            canvas.restoreToCount(restoreCount);
            anim = true;
        }

        if (!mTopEdgeEffect.isFinished() && mSingleFinger) {
            final int restoreCount = canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            mTopEdgeEffect.setSize(getWidth(), getHeight());
            mTopEdgeEffect.draw(canvas);
            canvas.restoreToCount(restoreCount);
            anim = true;
        }

        if (!mRightEdgeEffect.isFinished() && mSingleFinger) {
            final int restoreCount = canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            canvas.rotate(90, getWidth() / 2, getHeight() / 2);
            // After rotating about the center, this shift realigns the rotated glow with the
            // viewport when width and height differ.
            canvas.translate((getWidth() - getHeight()) / 2, -(getWidth() - getHeight()) / 2);
            mRightEdgeEffect.setSize(getHeight(), getWidth());
            mRightEdgeEffect.draw(canvas);
            canvas.restoreToCount(restoreCount);
            anim = true;
        }

        if (!mBottomEdgeEffect.isFinished() && mSingleFinger) {
            final int restoreCount = canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
            mBottomEdgeEffect.setSize(getWidth(), getHeight());
            mBottomEdgeEffect.draw(canvas);
            canvas.restoreToCount(restoreCount);
            anim = true;
        }

        if (anim) {
            // keep edge effects animating
            ZoomLayout.this.postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        YLog.i(TAG, "onMeasure " + MeasureSpec.toString(widthMeasureSpec) + " " + MeasureSpec.toString(heightMeasureSpec));

        int childWidthMode = widthMode;
        int childHeightMode = heightMode;

        // Child specs keep the parent's modes but scale the sizes; compound assignment truncates,
        // so 1000 at scale 1.5 becomes 1500.
        width *= mScale;
        height *= mScale;

        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, childWidthMode);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, childHeightMode);

        getZoomTarget().measure(childWidthSpec, childHeightSpec);
        // This layout's own size still comes from the unscaled specs, so only the child grows with
        // the zoom.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        YLog.i(TAG, "onLayout " + new Rect(left, top, right, bottom));
        int width = right - left;
        int height = bottom - top;

        // Centers the enlarged child, for example 1000 wide at offset 250 gives -250 to 1250,
        // matching the 1500 width set in onMeasure.
        getZoomTarget().layout(0 - mOffsetX, 0 - mOffsetY, width + mOffsetX, height + mOffsetY);
        scrollTo(getScrollX(), getScrollY());//coerces scroll into the child bounds.

        //layout interception view
        getChildAt(1).layout(0, 0, width, height);

    }

    private ScaleGestureDetector mScaleDetector;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false when offsets did not change lets the detector keep accumulating the
        // factor until it moves the view by at least a pixel.
        return scale(detector.getScaleFactor());
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        YLog.i(TAG, "onScaleBegin");
        // Each pinch may fire the limit callbacks again.
        mZoomMaxNotified = false;
        mZoomMinNotified = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }


}
