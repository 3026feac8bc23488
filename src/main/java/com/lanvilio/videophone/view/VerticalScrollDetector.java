/*
 * Classifies a touch gesture as vertical or not once it moves beyond a slop radius from its down
 * point, and reports vertical drags to a listener. Each MotionEvent of a gesture is fed to
 * onTouchEvent in order: DOWN records the origin, MOVE either decides the direction once or
 * reports incremental deltas, and UP or CANCEL ends the scroll. Per-gesture flags persist between
 * calls and are cleared only by resetState. A listener must be set before a vertical scroll
 * begins.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lanvilio.videophone.debug.DebugLog;

/**
 *
 * This class simply decides if the current motion events belong to vertical scroll
 */

public class VerticalScrollDetector {
    private static final String TAG =
            VerticalScrollDetector.class.getSimpleName();
    private static final boolean DEBUG = true;
    private VerticalScrollListener mLsnr;
    private int mTouchSlop;
    private boolean mTouchDown;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mStartVerticalScroll;
    private boolean mSkipVerticalScroll;

    public VerticalScrollDetector(Context context) {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        // Slop is 1.5 times the platform touch slop, truncated; a scaled slop of 8 gives 12.
        mTouchSlop = (int) (vc.getScaledTouchSlop() * 1.5);
    }

    public void setListener(VerticalScrollListener l) {
        mLsnr = l;
    }

    public boolean isVerticalScrollStarted() {
        return mStartVerticalScroll;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            resetState();
            mTouchDown = true;
            mDownX = event.getX();
            mDownY = event.getY();
            mLastY = mDownY;
            consume = true;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            DebugLog.i(TAG, "onTouchEvent up or cancel, mStartVerticalScroll:" + mStartVerticalScroll);
            if (mStartVerticalScroll) {
                // CANCEL is handled like UP, and the end callback fires only if a begin callback
                // was made.
                mLsnr.onVerticalScrollEnd();
            }
            resetState();
            break;

        case MotionEvent.ACTION_MOVE:
            if (!mTouchDown) {
                break;
            }

            // Once judged not vertical, the remaining moves return false until the next DOWN.
            if (mSkipVerticalScroll) {
                break;
            }

            consume = true;

            if (mStartVerticalScroll) {
                DebugLog.i(TAG, "onVerticalScroll");
                // The baseline advances only when the listener accepts, so rejected movement adds
                // to the next delta: last 100, a rejected 104, then 110 reports 10.
                if (mLsnr.onVerticalScroll((int) (event.getY() - mLastY))) {
                    mLastY = event.getY();
                }
                break;
            }

            final int dx = (int) Math.abs(event.getX() - mDownX);
            final int dy = (int) Math.abs(event.getY() - mDownY);
            // Squared distances avoid a square root; dx 10, dy 9 gives 181, above 144 for slop 12.
            if (dx * dx + dy * dy > mTouchSlop * mTouchSlop) {
                // steeper than 45 degrees counts as vertical
                if (dy * 1.0f / dx > 1.0f) {
                    // A zero dx divides to infinity, which counts as vertical.
                    mStartVerticalScroll = true;
                        DebugLog.i(TAG, "onVerticalScrollBegin");
                        // The first delta is measured from the down point, not from mLastY.
                        if (mLsnr.onVerticalScrollBegin((int) (event.getY() - mDownY))) {
                            mLastY = event.getY();
                        }
                } else {
                    mSkipVerticalScroll = true;
                    DebugLog.i(TAG, "gesture is not vertical!!");
                }
            }

            break;
        }

        return consume;
    }

    private void resetState() {
        mTouchDown = false;
        mStartVerticalScroll = false;
        mSkipVerticalScroll = false;
    }

    /**
     * A true return tells the detector the delta was used, so it moves its baseline.
     */
    public interface VerticalScrollListener {
        boolean onVerticalScrollBegin(int dy);
        boolean onVerticalScroll(int dy);
        void onVerticalScrollEnd();
    }
}
