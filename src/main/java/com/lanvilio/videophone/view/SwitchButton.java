/*
 * An on/off switch on DragLayout: a dot image slides by its leftMargin over a track image. Taps on
 * either image, or elsewhere on the layout through the gesture detector, toggle it, and a finished
 * drag picks a side from how far the dot moved. Each change ends in checkToOpen or checkToClose
 * when its animation ends, which swaps both images to their on or off drawables, tells the
 * listener and only then stores the new state. setCheck records a wanted state that the next
 * measure pass applies at once, without animation.
 */
package com.lanvilio.videophone.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.debug.DebugLog;

public class SwitchButton extends DragLayout implements DragLayout.DragListener, View.OnClickListener {

    private final static String TAG = SwitchButton.class.getSimpleName();

    /**
     * Tags telling animatorListener which end state to apply; they equal STATE_CLOSE and
     * STATE_OPEN.
     */
    private static final int CLOSE = 0;
    private static final int OPEN = 1;
    public static final int STATE_CLOSE = 0;
    public static final int STATE_OPEN = 1;

    private ImageView mSlideImage;
    private ImageView mBackImage;
    private ValueAnimator mScrollAnim;
    private ValueAnimator mScrollBackAnim;

    private OnCheckChangeListener mListener;
    private GestureDetector mDetector;

    /**
     * STATE_CLOSE or STATE_OPEN; changes only inside checkToOpen and checkToClose, so during an
     * animation it still holds the old state.
     */
    private int mTouchState;
    /**
     * False until onMeasure has placed the dot for mChecked; setCheck clears it again.
     */
    private boolean mCheckInited;
    private boolean mChecked;
    /**
     * Dot x at press and at drag end; their difference decides where a drag lands.
     */
    private float downX;
    private float upX;
    private int mTouchSlop;
    /**
     * True until the first checkToOpen or checkToClose call, so the listener can tell that first
     * report, such as the one made by the first measure pass, from later changes.
     */
    private boolean isFirst=true;

    private int slideWidth;
    private int slideHeight;

    public interface OnCheckChangeListener {
        /**
         * state is STATE_CLOSE or STATE_OPEN; getCheck still returns the previous state while this
         * runs.
         */
        public void onCheckChange(int state, boolean isFirst);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // While closed it reports that it can scroll sideways in any direction, so a container
        // that asks its children before taking a horizontal swipe leaves the swipe here; when open
        // the default answer is used.
        return mTouchState == STATE_CLOSE ? true : super.canScrollHorizontally(direction);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setMarginMode(Gravity.LEFT);

        mDetector = new GestureDetector(getContext(), new OnGestureDetectorListener());

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        mSlideImage = new ImageView(getContext());
        mBackImage = new ImageView(getContext());
        slideWidth = getResources().getDimensionPixelSize(R.dimen.setting_dot_width);
        slideHeight = getResources().getDimensionPixelSize(R.dimen.setting_dot_height);

        final int biWidth = getResources().getDimensionPixelSize(R.dimen.setting_md_width);
        final int biHeight = getResources().getDimensionPixelSize(R.dimen.setting_md_height);
        // The track is added first so the dot, added next, draws on top of it.
        RelativeLayout.LayoutParams biParams = new LayoutParams(biWidth, biHeight);
        biParams.addRule(CENTER_VERTICAL);
        addView(mBackImage, biParams);

        final RelativeLayout.LayoutParams siParams = new LayoutParams(slideWidth, slideHeight);
        siParams.addRule(CENTER_VERTICAL);
        addView(mSlideImage, siParams);
        // The dot has to be added as a child before it can become the drag target.
        setDragTarget(mSlideImage);

        setDragListener(this);

        mSlideImage.setOnClickListener(this);
        mBackImage.setOnClickListener(this);

        // default touch state
        mTouchState = STATE_CLOSE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child took arrive here; returning true keeps the whole stream coming so
        // the detector can recognise taps.
        mDetector.onTouchEvent(event);
        return true;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        mListener = listener;
    }

    public void setSlideImage(int resId) {
        mSlideImage.setImageResource(resId);
    }

    public void setBackImage(int resId) {
        mBackImage.setImageResource(resId);
    }

    public int getCheck() {
        return mTouchState;
    }

    /**
     * Only records the wish; requestLayout leads to onMeasure, which places the dot and calls
     * checkToOpen or checkToClose, so the listener hears it even when the state does not change.
     */
    public void setCheck(boolean checked) {
        mCheckInited = false;
        mChecked = checked;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured sizes are used because getWidth can still be 0 before the first layout: with a
        // measured width of 120 and a dot of 50, checked gives leftMargin 70, unchecked 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mCheckInited) {
            mCheckInited = true;
            LayoutParams lp = (LayoutParams) mSlideImage.getLayoutParams();
            lp.leftMargin = mChecked ? getMeasuredWidth() - mSlideImage.getMeasuredWidth() : 0;
            mSlideImage.setLayoutParams(lp);
            if(mChecked){
                checkToOpen();
            }else{
                checkToClose();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The images get the flag as well because each has its own click listener.
        super.setEnabled(enabled);
        mSlideImage.setEnabled(enabled);
        mBackImage.setEnabled(enabled);
    }

    @Override
    public void onDragDown() {
        DebugLog.d(TAG, "onDragDown");
        downX= mSlideImage.getX();
    }

    @Override
    public void onStartDrag() {
        DebugLog.d(TAG, "onStartDrag");
    }

    @Override
    public void onDragTo(LayoutParams lp) {
        DebugLog.d(TAG, "onDragTo");
    }

    /**
     * Reached only after DragLayout saw a drag past its slop; plain taps go to onClick instead.
     * With a slop of 16, a move of +20 opens, +10 or 0 closes, -20 closes and -5 opens; opening
     * animates to the width minus the dot width, closing to 0.
     */
    @Override
    public void onDragFinish() {
        upX = mSlideImage.getX();
        int moveX = (int) (upX-downX);
        LayoutParams lp = (LayoutParams) mSlideImage.getLayoutParams();
        DebugLog.d(TAG, "moveX:" + (upX-downX));
        if(moveX > 0 && moveX>=mTouchSlop ){
            DebugLog.d(TAG, "move to right");
            startScroll(lp.leftMargin,getWidth() - mSlideImage.getWidth());
        }else if(moveX >= 0 && moveX < mTouchSlop){
            DebugLog.d(TAG, "move to right");
            startBackScroll(lp.leftMargin,0);
        }else if(moveX<0 && Math.abs(moveX)>=mTouchSlop){
            DebugLog.d(TAG, "move to left");
            startBackScroll(lp.leftMargin,0);
        }else if(moveX<=0 && Math.abs(moveX)<mTouchSlop){
            DebugLog.d(TAG, "move to left");
            startScroll(lp.leftMargin,getWidth() - mSlideImage.getWidth());
        }
    }

    /**
     * Toggles from the stored state: closed animates the dot to the right end, open animates it
     * back to 0.
     */
    @Override
    public void onClick(View v) {
        if (mTouchState == STATE_CLOSE) {
            LayoutParams lp = (LayoutParams) mSlideImage.getLayoutParams();
            startScroll(lp.leftMargin, getWidth() - mSlideImage.getWidth());
        }else if(mTouchState == STATE_OPEN){
            LayoutParams lp = (LayoutParams) mSlideImage.getLayoutParams();
            startBackScroll(lp.leftMargin,0);
        }
    }

    /**
     * A single tap on the layout itself clicks the track, giving the same toggle as tapping an
     * image.
     */
    private class OnGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            DebugLog.i(TAG, "onSingleTapUp");
            mBackImage.performClick();
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Animates the dot's leftMargin from startX to endX and ends in checkToOpen.
     */
    private void startScroll(int startX, int endX) {
        mScrollAnim = ValueAnimator.ofInt(startX, endX);
        mScrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams lp = (LayoutParams) mSlideImage.getLayoutParams();
                lp.leftMargin = (Integer) animation.getAnimatedValue();
                mSlideImage.setLayoutParams(lp);
            }
        });
        animatorListener(mScrollAnim, OPEN);
        mScrollAnim.start();
    }
    /**
     * Same animation for the closing side, ending in checkToClose.
     */
    private void startBackScroll(int startX, int endX) {
        mScrollBackAnim = ValueAnimator.ofInt(startX, endX);
        mScrollBackAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams lp = (LayoutParams) mSlideImage.getLayoutParams();
                lp.leftMargin = (Integer) animation.getAnimatedValue();
                mSlideImage.setLayoutParams(lp);
            }
        });
        animatorListener(mScrollBackAnim, CLOSE);
        mScrollBackAnim.start();
    }
    /**
     * Adds an end handler that applies the state named by tag once the animator finishes.
     */
    private void animatorListener(ValueAnimator anim,final int tag){
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                switch (tag) {
                case CLOSE:
                    checkToClose();
                    break;
                case OPEN:
                    checkToOpen();
                    break;
                }

            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }
    /**
     * Images change first, then the listener is called with isFirst, and only then is the state
     * stored, so getCheck inside the callback returns the previous state.
     */
    private void checkToClose(){
        mSlideImage.setImageResource(R.drawable.md_dot_off);
        mBackImage.setImageResource(R.drawable.md_back_off);
        if (mListener != null) {
            mListener.onCheckChange(STATE_CLOSE,isFirst);
        }
        mTouchState = STATE_CLOSE;
        isFirst=false;
    }

    /**
     * Open counterpart of checkToClose with the same order of steps.
     */
    private void checkToOpen(){
        mSlideImage.setImageResource(R.drawable.md_dot_on);
        mBackImage.setImageResource(R.drawable.md_back_on);
        if (mListener != null) {
            DebugLog.i(TAG, "isFirst3:" + isFirst);
            mListener.onCheckChange(STATE_OPEN,isFirst);
        }
        mTouchState = STATE_OPEN;
        isFirst=false;
    }
}
