/*
 * A slide-to-confirm control on DragLayout: a square image added at inflation is dragged along its
 * left margin, and releasing it flush against the right edge calls SlideListener.onSlide, while
 * releasing it anywhere short of that animates it back to margin 0. The layout acts as its own
 * drag listener, so the drag callbacks below drive all of this.
 */
package com.lanvilio.videophone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanvilio.videophone.R;

public class SlideButton extends DragLayout implements DragLayout.DragListener {

    private final static String TAG = SlideButton.class.getSimpleName();
    private final static boolean DEBUG = false;

    public interface SlideListener {
        public void onSlide();
    }

    /**
     * Side length in pixels of the image, read from incoming_butn_size.
     */
    private int mSlideImageSize;

    private ImageView mSlideImage;
    private ValueAnimator mScrollBackAnim;

    private SlideListener mLsnr;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSlideImageSize = getResources().getDimensionPixelSize(R.dimen.incoming_butn_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setMarginMode(Gravity.LEFT);

        mSlideImage = new ImageView(getContext());
        mSlideImage.setClickable(true);
        // The image handles every event itself and returns true, so it owns the whole gesture and
        // the later events keep passing through the layout's intercept, where the drag is done.
        mSlideImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSlideImage.onTouchEvent(event);
                return true;
            }
        });
        LayoutParams lp = new LayoutParams(mSlideImageSize, mSlideImageSize);
        addView(mSlideImage, lp);
        setDragTarget(mSlideImage);

        setDragListener(this);
    }

    public void setOnSlideListener(SlideListener lsnr) {
        mLsnr = lsnr;
    }

    /**
     * Only usable after inflation, since the image is created in onFinishInflate.
     */
    public void setSlideImage(int resId) {
        mSlideImage.setImageResource(resId);
    }

    @Override
    public void onDragDown() {
        // A new press stops a running return animation so it does not fight the finger.
        if (mScrollBackAnim != null) {
            mScrollBackAnim.cancel();
        }
    }

    @Override
    public void onStartDrag() {
    }

    @Override
    public void onDragTo(LayoutParams lp) {
    }

    @Override
    public void onDragFinish() {
        LayoutParams lp = (LayoutParams) mSlideImage.getLayoutParams();
        // A drag clamps leftMargin to the layout width minus the image width, so equality means
        // the end was reached: 300 wide with an 80-pixel image, margin 220 fires onSlide.
        if (lp.leftMargin + mSlideImage.getWidth() >= getWidth()) {
            if (mLsnr != null) {
                mLsnr.onSlide();
            }
        } else {
            startScrollBack();
        }
    }

    private void startScrollBack() {
        LayoutParams lp = (LayoutParams) mSlideImage.getLayoutParams();
        // Moves leftMargin from its current value to 0, setting the params again on each frame.
        mScrollBackAnim = ValueAnimator.ofInt(lp.leftMargin, 0);
        mScrollBackAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams l = (LayoutParams) mSlideImage.getLayoutParams();
                l.leftMargin = (Integer) animation.getAnimatedValue();
                mSlideImage.setLayoutParams(l);
            }
        });
        mScrollBackAnim.start();
    }

}
