/*
 * Shows the login waiting panel: an image that bobs up and down and a caption that cycles through
 * four messages every 800 ms. createView must run first, since it captures the Resources that
 * initView reads. initView starts both effects; stopAnimator halts them and startAnimator resumes
 * them.
 */
package com.lanvilio.videophone.settings.cloud;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.videophone.R;

import java.util.ArrayList;
import java.util.List;

public class WaitingPanelCreator extends BaseViewCreator {
    private Handler mHandler;
    private Runnable mRunnable;
    private ObjectAnimator mObjectAnimator;
    private int mCurrent;
    private Context mContext;
    private Resources mResources;

    @Override
    public View createView(ViewGroup parent) {
        mContext = parent.getContext();
        mResources = mContext.getResources();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        return layoutInflater.inflate(R.layout.setting_cloud_waiting_layout_main, parent, false);
    }

    @Override
    public void initView() {
        ImageView mImage = (ImageView) getView(R.id.waiting_image);
        final TextView textView = (TextView) getView(R.id.waiting_text);
        textView.setText(R.string.in_login1);
        float translationY = mImage.getTranslationY();
        // The target is the current offset minus the dimension, so the image moves up by that
        // distance and back.
        float changeY = translationY - this.mResources.getDimension(R.dimen.setting_login_waiting_image_translation);
        this.mObjectAnimator = ObjectAnimator.ofFloat(mImage, "translationY", new float[]{changeY});
        // -1 repeats forever and mode 2 reverses each cycle, which gives an 800 ms rise followed
        // by an 800 ms fall.
        this.mObjectAnimator.setRepeatCount(-1);
        this.mObjectAnimator.setRepeatMode(2);
        this.mObjectAnimator.setDuration(800);
        this.mObjectAnimator.start();

        final List<String> strings = new ArrayList<>();
        strings.add(this.mResources.getString(R.string.in_login1));
        strings.add(this.mResources.getString(R.string.in_login2));
        strings.add(this.mResources.getString(R.string.in_login3));
        strings.add(this.mResources.getString(R.string.in_login4));
        // Starts at 1 because the caption already shows in_login1. Trace: the posts show indexes
        // 1, 2 and 3; then mCurrent reaches 4, wraps to 0, and in_login1 shows again.
        this.mCurrent = 1;
        // Bound to the looper of the thread that runs initView, so that thread must have one.
        this.mHandler = new Handler();
        this.mRunnable = new Runnable() {
            public void run() {
                if (mCurrent == strings.size()) {
                    mCurrent = 0;
                }

                textView.setText(strings.get(mCurrent));
                ++mCurrent;
                // Reposts itself, so the cycle ends only through removeCallbacks in stopAnimator.
                mHandler.postDelayed(mRunnable, 800L);
            }
        };
        this.mHandler.postDelayed(this.mRunnable, 800L);
    }

    public void startAnimator() {
        if (this.mHandler != null) {
            // Posts another chain of the runnable; calling this while one is still pending runs
            // two chains at once, so pair it with stopAnimator.
            this.mHandler.postDelayed(this.mRunnable, 400L);
        }

        if (this.mObjectAnimator != null) {
            this.mObjectAnimator.start();
        }

    }

    public void stopAnimator() {
        if (this.mHandler != null) {
            // removeCallbacks drops every pending post of this runnable.
            this.mHandler.removeCallbacks(this.mRunnable);
        }

        if (this.mObjectAnimator != null) {
            this.mObjectAnimator.cancel();
        }

    }

    @Override
    public int getTag() {
        return 1;
    }
}
