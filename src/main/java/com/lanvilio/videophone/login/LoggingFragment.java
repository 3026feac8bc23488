/*
 * Waiting screen shown while a login is in progress. An image bobs up and down without end, and
 * the status text cycles through four messages, changing every 800 ms via a self-reposting
 * runnable on a Handler. Cancel aborts the login through CloudManager, stops both animations and
 * goes back. Leaving the fragment also stops them in onDetach.
 */
package com.lanvilio.videophone.login;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.common.CloudManager;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.AppCache;

import java.util.ArrayList;
import java.util.List;

public class LoggingFragment extends BaseLoginFragment implements View.OnClickListener {

    public static final java.lang.String TAG = "LoggingFragment";
    private ObjectAnimator mObjectAnimator;
    private int mCurrent;
    private Handler mHandler;
    private Runnable mRunnable;
    private TextView mTvCancel;

    @Override
    protected int getLayoutResID() {
        return R.layout.login_logging_panel;
    }

    @Override
    protected void initView(View view) {
        ImageView waitingImage = (ImageView) findViewById(R.id.waiting_image);
        mTvCancel = (TextView) findViewById(R.id.cancel_btn);
        final TextView waitingText = (TextView) findViewById(R.id.waiting_text);
        mTvCancel.setOnClickListener(this);
        waitingText.setText(R.string.in_login1);

        float translationY = waitingImage.getTranslationY();
        // Moves the image up from its current position by the dimension value, then back,
        // repeating in reverse mode with 800 ms for each direction.
        mObjectAnimator = ObjectAnimator.ofFloat(waitingImage, "translationY", translationY - getResources().getDimension(R.dimen.setting_login_waiting_image_translation));
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mObjectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mObjectAnimator.setDuration(800);
        mObjectAnimator.start();

        final List<String> mList = new ArrayList<>();
        mList.add(getResources().getString(R.string.in_login1));
        mList.add(getResources().getString(R.string.in_login2));
        mList.add(getResources().getString(R.string.in_login3));
        mList.add(getResources().getString(R.string.in_login4));

        // Starts at 1 because message 0 is already shown by the setText above.
        mCurrent = 1;
        mHandler = new Handler();
        mRunnable = new Runnable() {

            @Override
            public void run() {
                // Wraps the index: after message 3 is shown mCurrent reaches 4, equal to the size,
                // and resets to 0. The sequence is 1, 2, 3, 0, 1, and so on.
                if (mCurrent == mList.size()) {
                    mCurrent = 0;
                }
                waitingText.setText(mList.get(mCurrent));
                mCurrent++;
                // Re-posts itself, so the cycle runs until stopAnimator removes the callbacks.
                mHandler.postDelayed(mRunnable, 800);
            }
        };
        mHandler.postDelayed(mRunnable, 800);
        startAnimator();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopAnimator();
    }

    public void startAnimator() {
        if (this.mHandler != null) {
            // Queues the text runnable after 400 ms. initView calls this besides the 800 ms post
            // above.
            this.mHandler.postDelayed(mRunnable, 400);
        }
    }

    public void stopAnimator() {
        if (this.mHandler != null) {
            // Removes every pending post of the runnable, however many were queued.
            this.mHandler.removeCallbacks(mRunnable);
        }
        if (mObjectAnimator != null) {
            // With no repeats left, the bobbing image ends after its current pass instead of being
            // cancelled mid-move.
            mObjectAnimator.setRepeatCount(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Cancels the login, records login type 0, stops the animations and returns to the
                // previous screen.
                CloudManager.getInstance().cancelLogin();
                AppCache.instance().setLastLoginType(0);
                stopAnimator();
                back();
                break;
        }
    }
}
