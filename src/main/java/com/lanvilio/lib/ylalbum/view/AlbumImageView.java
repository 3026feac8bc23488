/*
 * Image view that hands all touch handling to a GestureDetector and reports two gestures to an
 * optional listener: a horizontal fling and a single tap. Consuming the down event lets the
 * detector see the whole gesture. Because onTouchEvent never calls the superclass, the view's own
 * click handling does not run.
 */
package com.lanvilio.lib.ylalbum.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class AlbumImageView extends AppCompatImageView {

    public AlbumImageView(Context context) {
        super(context);
        init();
    }

    public AlbumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private GestureDetector mGestureDetector;
    private int verticalMinDistance = 20;
    private int minVelocity = 0;
    private OnFlingListener mFlingListener;

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only x distance is tested. A down at x=100 with an up at x=70 or x=130 (30 px)
            // counts, while a 15 px move does not. Any nonzero horizontal speed passes the
            // velocity check, and vertical movement is ignored.
            boolean isRight = ((e1.getX() - e2.getX() > verticalMinDistance) && (Math.abs(velocityX) > minVelocity));
            boolean isLeft = ((e2.getX() - e1.getX() > verticalMinDistance) && (Math.abs(velocityX) > minVelocity));
            if (isLeft || isRight) {
                if (mFlingListener != null) {
                    mFlingListener.onFling(AlbumImageView.this);
                }
            }
            // The fling is reported as handled even when it was too short to notify the listener.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (null != mFlingListener) {
                mFlingListener.onSingleTapUp(AlbumImageView.this);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps the following move and up events coming to this view.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    public void setOnFlingListener(OnFlingListener flingListener) {
        this.mFlingListener = flingListener;
    }

    public interface OnFlingListener {
        void onFling(View view);
        void onSingleTapUp(View view);
    }
}
