/*
 * Shows a non-cancelable "checking for updates" dialog whose image spins while a check runs, then
 * switches it to a result message that closes itself. The constructor builds the view and starts
 * an endless two-second rotation. setNoNewVersion or setCheckFailed swap the text and icon and
 * call finish, which stops the spin, makes the dialog cancelable and schedules dismiss after
 * DISMISS_DELAY. Once finished, any touch on the view closes it at once, and show restarts the
 * spin only while no result has been set.
 */
package com.lanvilio.videophone.update;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.videophone.R;

public class CheckUpdateDialog implements View.OnTouchListener {
    /**
     * Milliseconds the result message stays up before dismiss runs by itself: 3000 ms, so 3
     * seconds.
     */
    private static final long DISMISS_DELAY = 3000;

    private AlertDialog mDialog;
    private TextView mText;
    private ImageView mImage;
    private ValueAnimator mAnim;
    /**
     * Set by finish and never cleared; it stops show from restarting the spin and makes touches
     * dismiss the dialog.
     */
    private boolean mFinished;

    /**
     * Posted on mText's handler queue, so it runs on the UI thread; it is removed before
     * re-posting and on dismiss, so a single pending dismiss remains.
     */
    private Runnable mDismissTask = new Runnable() {

        @Override
        public void run() {
            dismiss();
        }
    };

    public CheckUpdateDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.checking_update_dialog, null);
        mText = (TextView) view.findViewById(R.id.text);
        mImage = (ImageView) view.findViewById(R.id.image);
        view.setOnTouchListener(this);

        // Angle in degrees: one full turn every 2000 ms, linear so the speed is even, repeating
        // until cancelled.
        mAnim = ValueAnimator.ofFloat(0, 360);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.setDuration(2000);
        mAnim.setRepeatCount(ValueAnimator.INFINITE);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) animation.getAnimatedValue());
                mImage.setRotation(value);
            }
        });
        mAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel puts the image back upright, so the result icon is not shown tilted at
                // the last angle reached.
                mImage.setRotation(0);
            }
        });
        // The spin starts here, before show; show starts it again only if it has since been
        // stopped and no result has been set.
        mAnim.start();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Back and outside taps are ignored while checking; finish turns cancelling on once a
        // result is shown.
        builder.setCancelable(false);
        mDialog = builder.create();
    }

    public void setNoNewVersion() {
        mText.setText(R.string.no_new_version);
        mImage.setImageResource(R.drawable.ok_icon);
        finish();
    }

    public void setCheckFailed() {
        mText.setText(R.string.check_update_error);
        mImage.setImageResource(R.drawable.warning_icon);
        finish();
    }

    private void finish() {
        // Removing before posting means calling both result setters in a row leaves one timer, 3 s
        // after the last call.
        mText.removeCallbacks(mDismissTask);
        mText.postDelayed(mDismissTask, DISMISS_DELAY);
        mAnim.cancel();
        mDialog.setCancelable(true);
        mFinished = true;
    }

    public void dismiss() {
        mText.removeCallbacks(mDismissTask);
        mAnim.cancel();
        mDialog.dismiss();
    }

    public void show() {
        if (!mFinished && !mAnim.isStarted()) {
            mAnim.start();
        }
        mDialog.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mFinished) {
            dismiss();
        }

        // Returns false so the touch is not consumed and the view still gets its normal handling.
        return false;
    }
}
