/*
 * Shows a non-cancelable dialog with a spinning image while an update check runs, then swaps in a
 * result message and icon and closes itself. The constructor inflates the view, starts a looping
 * rotation and builds the dialog. setNoNewVersion or setCheckFailed then change the text and icon
 * and call finish. finish stops the spin, lets the user cancel and posts a dismissal for three
 * seconds later. After finish, either a touch on the view or the posted task calls dismiss, and
 * show restarts the rotation only while no result has been set.
 */
package com.lanvilio.upgrade;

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

public class CheckUpdateDialog implements View.OnTouchListener {
    /**
     * Milliseconds between a result appearing and the automatic dismiss that finish posts.
     */
    private static final long DISMISS_DELAY = 3000;

    private AlertDialog mDialog;
    private TextView mText;
    private ImageView mImage;
    private ValueAnimator mAnim;
    /**
     * Set by finish and never cleared; once true, touches dismiss the dialog and show no longer
     * restarts the spin.
     */
    private boolean mFinished;

    public CheckUpdateDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.checking_update_dialog, null);
        mText = (TextView) view.findViewById(R.id.text);
        mImage = (ImageView) view.findViewById(R.id.image);
        view.setOnTouchListener(this);
        // One full turn every 2000 ms at constant speed, repeating until cancel; each frame writes
        // the current angle into mImage's rotation.
        mAnim = ValueAnimator.ofFloat(0, 360);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.setDuration(2000);
        mAnim.setRepeatCount(ValueAnimator.INFINITE);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mImage.setRotation((float) valueAnimator.getAnimatedValue());
            }
        });
        mAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Cancel leaves the image at whatever angle it had reached, so this sets it
                // upright before the result icon is seen.
                mImage.setRotation(0);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnim.start();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // While the check runs, back presses and outside taps cannot close the dialog; finish
        // makes it cancelable.
        builder.setCancelable(false);
        mDialog = builder.create();
    }

    /**
     * 没有新版本
     */
    public void setNoNewVersion() {
        mText.setText(R.string.no_new_version);
        mImage.setImageResource(R.drawable.ok_icon);

        finish();
    }

    /**
     * 检查更新错误
     */
    public void setCheckFailed() {
        mText.setText(R.string.check_update_error);
        mImage.setImageResource(R.drawable.warning_icon);

        finish();
    }

    private void finish() {
        // Removing first means calling a result setter twice leaves one pending dismiss, timed
        // from the latest call.
        mText.removeCallbacks(mDismissTask);
        mText.postDelayed(mDismissTask, DISMISS_DELAY);
        mAnim.cancel();
        mDialog.setCancelable(true);
        mFinished = true;
    }

    public void dismiss() {
        // Drops any pending auto-dismiss so it does not fire again after a manual dismiss.
        mText.removeCallbacks(mDismissTask);
        mAnim.cancel();
        mDialog.dismiss();
    }

    public void show() {
        // The constructor already started the animator; this restarts it when the dialog is shown
        // again after dismiss cancelled it, but not once a result is on screen.
        if (!mFinished && !mAnim.isStarted())
            mAnim.start();
        mDialog.show();
    }

    /**
     * Posted on mText's handler by finish and removed again by finish and dismiss.
     */
    private Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mFinished)
            dismiss();
        // Returning false lets the view go on handling the touch as usual.
        return false;
    }
}
