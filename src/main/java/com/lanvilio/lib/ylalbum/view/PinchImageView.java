/*
 * A zoomable, draggable image view that draws through one matrix built from two: mBaseMatrix fits
 * the drawable centered into the padded view, and mOuterMatrix holds the user's zoom and pan on
 * top. Pinch, double tap, drag and fling only change mOuterMatrix, then fixBounds pulls the
 * picture back against the edges and applyMatrix hands base-then-outer to the ImageView. The scale
 * factor of mOuterMatrix is the zoom every gesture reads, with 1 meaning fitted. A new drawable or
 * a new view size drops the user's matrix and recomputes the fit. Flings run in an OverScroller
 * that computeScroll turns into translations frame by frame.
 */
package com.lanvilio.lib.ylalbum.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An ImageView whose picture the user zooms with two fingers or a double tap, and drags around
 * once zoomed. The picture first fits the view (centered, aspect kept); zoom runs from that fit
 * to {@link #MAX_SCALE} times it. A single tap performs a click. While zoomed the view reports
 * that it can scroll horizontally until the picture's edge reaches the view's edge, so a
 * ViewPager holding it pages only from there.
 */
public class PinchImageView extends ImageView {

    /** Largest zoom, relative to the fitted picture. */
    public static final float MAX_SCALE = 4f;
    /** Zoom a double tap goes to from the fitted picture. */
    public static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Milliseconds of the double-tap zoom animation.
     */
    private static final long ANIM_DURATION = 200;

    /** Fits the drawable into the view, centered. */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fit. */
    private final Matrix mOuterMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Shared by computeBaseMatrix and getImageBound; getImageBound returns this very object, so
     * its result is only valid until the next call of either.
     */
    private final RectF mTempRect = new RectF();
    private final float[] mTempValues = new float[9];

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private OverScroller mScroller;
    private ValueAnimator mScaleAnimator;
    /**
     * Scroller position already applied to mOuterMatrix, so computeScroll can translate by the
     * step since the last frame.
     */
    private int mLastFlingX;
    private int mLastFlingY;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Goes to super because this class's own setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
        mScroller = new OverScroller(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the zoom after it stays within 1 to MAX_SCALE; e.g. current 3
                // and factor 1.5 would give 4.5, so factor becomes 4/3 and the zoom lands on 4;
                // current 1.2 and factor 0.5 becomes 1/1.2.
                float current = getCurrentScale();
                float factor = detector.getScaleFactor();
                float target = current * factor;
                if (target > MAX_SCALE) {
                    factor = MAX_SCALE / current;
                } else if (target < 1f) {
                    factor = 1f / current;
                }
                mOuterMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus point can open a gap at an edge, so bounds are fixed
                // before drawing.
                fixBounds();
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once no second tap follows, so a double tap never also clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float current = getCurrentScale();
                // The 1.01 threshold absorbs float drift around the fitted zoom; e.g. zoom 1.0
                // goes to 2, zoom 1.5 goes back to 1.
                float target = current > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                animateScaleTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Two-finger movement belongs to the scale detector; panning with it as well would
                // move the picture twice.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // At the fitted zoom there is nothing to pan, and returning false leaves the drag
                // unhandled.
                if (getCurrentScale() > 1f) {
                    mOuterMatrix.postTranslate(-distanceX, -distanceY);
                    fixBounds();
                    applyMatrix();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (getCurrentScale() <= 1f || mScaleDetector.isInProgress()) {
                    return false;
                }
                startFling((int) velocityX, (int) velocityY);
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view always draws through its own matrix.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /**
     * Drops the user's zoom and pan: the picture fits the view again.
     */
    public void reset() {
        cancelAnimations();
        mOuterMatrix.reset();
        applyMatrix();
    }

    private void resetMatrix() {
        // Field initializers run only after the ImageView constructor returns, and that
        // constructor may already set a drawable.
        if (mOuterMatrix == null) {
            // called from the super constructor
            return;
        }
        cancelAnimations();
        mOuterMatrix.reset();
        computeBaseMatrix();
        applyMatrix();
    }

    private void cancelAnimations() {
        if (mScroller != null) {
            mScroller.forceFinished(true);
        }
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
            mScaleAnimator = null;
        }
    }

    private void computeBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        // Padding is left out because the image matrix works in the view's content area.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        mTempRect.set(0, 0, dw, dh);
        RectF dst = new RectF(0, 0, vw, vh);
        // CENTER keeps the aspect ratio; e.g. a 1000x500 drawable in a 500x500 area scales by 0.5
        // to 500x250 and moves down 125.
        mBaseMatrix.setRectToRect(mTempRect, dst, Matrix.ScaleToFit.CENTER);
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mOuterMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /** The user's zoom: 1 is the fitted picture. */
    private float getCurrentScale() {
        // MSCALE_X equals the zoom because mOuterMatrix only ever gets uniform scales and
        // translations.
        mOuterMatrix.getValues(mTempValues);
        return mTempValues[Matrix.MSCALE_X];
    }

    /** The picture's rectangle in view content coordinates, or null without a drawable. */
    private RectF getImageBound() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        mTempRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // A fresh matrix so that neither mDrawMatrix nor mBaseMatrix is altered here.
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mOuterMatrix);
        m.mapRect(mTempRect);
        return mTempRect;
    }

    /**
     * Moves the picture so that no gap opens at an edge while it is larger than the view, and
     * keeps it centered along an axis where it is smaller.
     */
    private void fixBounds() {
        RectF bound = getImageBound();
        if (bound == null) {
            return;
        }
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // E.g. with vw 500, a 300 wide picture at left 50 gets dx 50 and sits centered at 100; a
        // 1000 wide picture at left 20 gets dx -20, so its left edge meets the view's.
        if (bound.width() <= vw) {
            dx = (vw - bound.width()) / 2f - bound.left;
        } else if (bound.left > 0) {
            dx = -bound.left;
        } else if (bound.right < vw) {
            dx = vw - bound.right;
        }
        if (bound.height() <= vh) {
            dy = (vh - bound.height()) / 2f - bound.top;
        } else if (bound.top > 0) {
            dy = -bound.top;
        } else if (bound.bottom < vh) {
            dy = vh - bound.bottom;
        }
        if (dx != 0 || dy != 0) {
            mOuterMatrix.postTranslate(dx, dy);
        }
    }

    private void animateScaleTo(final float target, final float focusX, final float focusY) {
        cancelAnimations();
        final float start = getCurrentScale();
        // Each frame scales by the ratio of the animated value to the actual current zoom, so the
        // steps compound to exactly the target; e.g. from 1, a value of 1.5 scales by 1.5, then a
        // value of 2 scales by 2/1.5.
        mScaleAnimator = ValueAnimator.ofFloat(start, target);
        mScaleAnimator.setDuration(ANIM_DURATION);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float factor = value / getCurrentScale();
                mOuterMatrix.postScale(factor, factor, focusX, focusY);
                fixBounds();
                applyMatrix();
            }
        });
        mScaleAnimator.start();
    }

    private void startFling(int velocityX, int velocityY) {
        RectF bound = getImageBound();
        if (bound == null) {
            return;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Scroller coordinates count how far the picture reaches past the view's left and top;
        // e.g. a 1000 wide picture at left -200 in a 500 wide view starts at 200 with range 0 to
        // 500.
        int startX = Math.round(-bound.left);
        int startY = Math.round(-bound.top);
        int maxX = Math.max(0, Math.round(bound.width() - vw));
        int maxY = Math.max(0, Math.round(bound.height() - vh));
        mLastFlingX = startX;
        mLastFlingY = startY;
        // Velocities are negated because a finger moving right moves the picture right, which
        // lowers the offset.
        mScroller.fling(startX, startY, -velocityX, -velocityY, 0, maxX, 0, maxY);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller != null && mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            // A growing scroller x means the picture moves left, hence last minus current.
            mOuterMatrix.postTranslate(mLastFlingX - x, mLastFlingY - y);
            mLastFlingX = x;
            mLastFlingY = y;
            fixBounds();
            applyMatrix();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getCurrentScale() <= 1f) {
            return false;
        }
        RectF bound = getImageBound();
        if (bound == null) {
            return false;
        }
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        if (direction < 0) {
            // The 0.5 tolerance treats an edge that float rounding leaves almost flush as reached,
            // so a pager around the view can take the swipe.
            return bound.left < -0.5f;
        }
        return bound.right > vw + 0.5f;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (getCurrentScale() <= 1f) {
            return false;
        }
        RectF bound = getImageBound();
        if (bound == null) {
            return false;
        }
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (direction < 0) {
            return bound.top < -0.5f;
        }
        return bound.bottom > vh + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable there is nothing to zoom, so the plain ImageView handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event so that pinches and taps or drags can follow each other
        // in one gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 && getParent() != null) {
            // A pinch belongs to this view, not to a pager around it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any running fling or zoom animation so neither keeps changing the matrix after
        // detaching.
        cancelAnimations();
        super.onDetachedFromWindow();
    }
}
