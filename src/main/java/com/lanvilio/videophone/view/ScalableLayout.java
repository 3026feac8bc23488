/*
 * A RelativeLayout that resizes itself inside its parent by rewriting its own layout params.
 * startScale records a starting size and the margins on the sides named by the margin mode.
 * setScale then scales from that start about the view's center, while scaleAndMove scales and
 * centers on a focus point; both keep the box inside the parent's padded area. The scale gesture
 * callbacks call startScale on begin and setScale on each step, and pass each event to an optional
 * listener.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.util.Utils;

public class ScalableLayout extends RelativeLayout implements ScaleGestureDetector
        .OnScaleGestureListener {
    private static final String TAG = ScalableLayout.class.getSimpleName();
    private static final boolean DEBUG = true;
    private static final boolean SCALE_GEGESTURE_ENABLE = false;
    /**
     * Snapshot taken by startScale. setScale and scaleAndMove divide by the start width and
     * height, so startScale must run first with a nonzero size.
     */
    private int mStartWidth, mStartHeight, mStartXMargin, mStartYMargin;
    /**
     * Gravity flags that choose which margins are read and written: left or right, and top or
     * bottom. Defaults to right and bottom.
     */
    private int mMarginMode = Gravity.RIGHT | Gravity.BOTTOM;
    private ScaleGestureDetector mScaleDetector;
    private ScaleGestureDetector.OnScaleGestureListener mLsnr;

    public ScalableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), mGestureLsnr);
    }

    private GestureDetector mGestureDetector;

    /**
     * On a single tap, logs it and runs performClick; returning false leaves the tap unconsumed.
     */
    private GestureDetector.OnGestureListener mGestureLsnr = new GestureDetector
            .SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            YLog.i(TAG, "onSingleTapUp");
            performClick();
            return false;
        }

    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }


    public void setOnScaleLsnr(ScaleGestureDetector.OnScaleGestureListener lsnr) {
        mLsnr = lsnr;
    }

    /**
     * Throws IllegalArgumentException unless the mode has both a vertical and a horizontal gravity
     * part.
     */
    public void setMarginMode(int mode) {
        mMarginMode = mode;
        if (!Gravity.isVertical(mode)) {
            throw new IllegalArgumentException("vertical gravity not found!");
        }

        if (!Gravity.isHorizontal(mode)) {
            throw new IllegalArgumentException("horizontal gravity not found!");
        }
    }

    /**
     * Saves the size to scale from and the margins in use. LEFT in the mode picks leftMargin,
     * anything else rightMargin; TOP picks topMargin, anything else bottomMargin. Expects
     * RelativeLayout layout params.
     */
    public void startScale(int width, int height) {
        mStartWidth = width;
        mStartHeight = height;
        LayoutParams lp = (LayoutParams) getLayoutParams();

        if (Utils.hasGravity(mMarginMode, Gravity.LEFT)) {
            mStartXMargin = lp.leftMargin;
        } else {
            mStartXMargin = lp.rightMargin;
        }

        if (Utils.hasGravity(mMarginMode, Gravity.TOP)) {
            mStartYMargin = lp.topMargin;
        } else {
            mStartYMargin = lp.bottomMargin;
        }
    }

    public void setScale(float scale) {
        View bgLayout = ((View) getParent());
        int bgWidth = bgLayout.getWidth();
        int bgHeight = bgLayout.getHeight();
        int bgRealWidth = bgWidth - bgLayout.getPaddingLeft() - bgLayout.getPaddingRight();
        int bgRealHeight = bgHeight - bgLayout.getPaddingTop() - bgLayout.getPaddingBottom();

        // Largest scale that still fits the parent's inner area is the smaller ratio: an area of
        // 1000x600 and a start of 200x100 give 5 and 6, so 5. The minimum width and height then
        // set a floor.
        float maxScale = Math.min(bgRealWidth * 1.0f / mStartWidth, bgRealHeight * 1.0f /
                mStartHeight);
        scale = Math.min(scale, maxScale);

        float minScale = Math.max(getMinimumWidth() * 1.0f / mStartWidth, getMinimumHeight() *
                1.0f / mStartHeight);
        scale = Math.max(scale, minScale);

        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.width = (int) (mStartWidth * scale);
        lp.height = (int) (mStartHeight * scale);

        if (Utils.hasGravity(mMarginMode, Gravity.LEFT)) {
            // Moves the margin back by half the growth so the view grows about its center: margin
            // 100 with width 200 scaled to 300 gives 100 - 50 = 50. Overflow past the far edge is
            // pulled back, and the zero floor is applied last.
            lp.leftMargin = mStartXMargin - (lp.width - mStartWidth) / 2;
            if (lp.leftMargin + lp.width > bgRealWidth) {
                lp.leftMargin = bgRealWidth - lp.width;
            }
            if (lp.leftMargin < 0) {
                lp.leftMargin = 0;
            }

            if (DEBUG) {
                YLog.i(TAG, "leftMargin " + lp.leftMargin);
            }
        } else {
            lp.rightMargin = mStartXMargin - (lp.width - mStartWidth) / 2;
            if (lp.rightMargin + lp.width > bgRealWidth) {
                lp.rightMargin = bgRealWidth - lp.width;
            }

            if (lp.rightMargin < 0) {
                lp.rightMargin = 0;
            }

            if (DEBUG) {
                YLog.i(TAG, "rightMargin " + lp.rightMargin);
            }
        }

        if (Utils.hasGravity(mMarginMode, Gravity.TOP)) {
            lp.topMargin = mStartYMargin - (lp.height - mStartHeight) / 2;
            if (lp.topMargin + lp.height > bgRealHeight) {
                lp.topMargin = bgRealHeight - lp.height;
            }
            if (lp.topMargin < 0) {
                lp.topMargin = 0;
            }

            if (DEBUG) {
                YLog.i(TAG, "topMargin " + lp.topMargin);
            }
        } else {
            lp.bottomMargin = mStartYMargin - (lp.height - mStartHeight) / 2;
            if (lp.bottomMargin + lp.height > bgRealHeight) {
                lp.bottomMargin = bgRealHeight - lp.height;
            }
            if (lp.bottomMargin < 0) {
                lp.bottomMargin = 0;
            }

            if (DEBUG) {
                YLog.i(TAG, "bottomMargin " + lp.bottomMargin);
            }
        }

        setLayoutParams(lp);

    }

    /**
     * Same upper clamp as setScale but with no minimum size. The view is centered on
     * focusX/focusY, measured from the left and top of the parent's padded area.
     */
    public void scaleAndMove(float scale, int focusX, int focusY) {
        View bgLayout = ((View) getParent());
        int bgWidth = bgLayout.getWidth();
        int bgHeight = bgLayout.getHeight();
        int bgRealWidth = bgWidth - bgLayout.getPaddingLeft() - bgLayout.getPaddingRight();
        int bgRealHeight = bgHeight - bgLayout.getPaddingTop() - bgLayout.getPaddingBottom();

        float maxScale = Math.min(bgRealWidth * 1.0f / mStartWidth, bgRealHeight * 1.0f /
                mStartHeight);
        scale = Math.min(scale, maxScale);
        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.width = (int) (mStartWidth * scale);
        lp.height = (int) (mStartHeight * scale);

        if (Utils.hasGravity(mMarginMode, Gravity.LEFT)) {
            lp.leftMargin = focusX - lp.width / 2;
            if (lp.leftMargin + lp.width > bgRealWidth) {
                lp.leftMargin = bgRealWidth - lp.width;
            }
            if (lp.leftMargin < 0) {
                lp.leftMargin = 0;
            }

            if (DEBUG) {
                YLog.i(TAG, "leftMargin " + lp.leftMargin);
            }
        } else {
            // With right or bottom anchoring, the margin is the area size minus the focus and half
            // the size: area 1000, focus 300 and width 200 give rightMargin 600.
            lp.rightMargin = bgRealWidth - focusX - lp.width / 2;
            if (lp.rightMargin + lp.width > bgRealWidth) {
                lp.rightMargin = bgRealWidth - lp.width;
            }

            if (lp.rightMargin < 0) {
                lp.rightMargin = 0;
            }

            if (DEBUG) {
                YLog.i(TAG, "rightMargin " + lp.rightMargin);
            }
        }

        if (Utils.hasGravity(mMarginMode, Gravity.TOP)) {
            lp.topMargin = focusY - lp.height / 2;
            if (lp.topMargin + lp.height > bgRealHeight) {
                lp.topMargin = bgRealHeight - lp.height;
            }
            if (lp.topMargin < 0) {
                lp.topMargin = 0;
            }

            if (DEBUG) {
                YLog.i(TAG, "topMargin " + lp.topMargin);
            }
        } else {
            lp.bottomMargin = bgRealHeight - focusY - lp.height / 2;
            if (lp.bottomMargin + lp.height > bgRealHeight) {
                lp.bottomMargin = bgRealHeight - lp.height;
            }
            if (lp.bottomMargin < 0) {
                lp.bottomMargin = 0;
            }

            if (DEBUG) {
                YLog.i(TAG, "bottomMargin " + lp.bottomMargin);
            }
        }

        setLayoutParams(lp);

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (DEBUG) {
            YLog.i(TAG, "onScale " + detector.getScaleFactor() + " mStartXMargin:" +
                    mStartXMargin + " mStartYMargin:" + mStartYMargin);
        }
        if (mLsnr != null) {
            mLsnr.onScale(detector);
        }
        setScale(detector.getScaleFactor());
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (DEBUG) {
            YLog.i(TAG, "onScaleBegin " + detector.getScaleFactor());
        }
        if (mLsnr != null) {
            mLsnr.onScaleBegin(detector);
        }
        startScale(this.getWidth(), this.getHeight());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (DEBUG) {
            YLog.i(TAG, "onScaleEnd " + detector.getScaleFactor());
        }
        if (mLsnr != null) {
            mLsnr.onScaleEnd(detector);
        }
    }
}
