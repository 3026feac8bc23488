/*
 * Hosts two feedback forms, problem and advice, in one container, with two title tabs to switch
 * between them. The FEEDBACK_TYPE extra picks the starting form: 1 gives problem and any other
 * value gives advice. Only that form's fragment is created at first; the other is created and
 * added on its first tab tap, and after that switching hides the current fragment and shows the
 * target. An extra can hide the tab bar so the user stays on the starting form. onResume and
 * onPause bracket analytics page timing, and Back deletes the upload caches before finishing.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.FileUtils;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.common.Constant;

import java.io.File;

public class FeedBackActivity extends TitleBarActivity implements View.OnClickListener {
    private static final String TAG = "FeedBackActivity";

    public static final String KEY_IS_HIDDEN_SWITCH = "KEY_IS_HIDDEN_SWITCH";
    private static final String FEEDBACK_TYPE = "FEEDBACK_TYPE";

    private TextView mTitleProblem;
    private TextView mTitleAdvice;

    private int mFeedType;
    private boolean mIsHiddenSwitch = false;

    private FeedBackProblemFragment mFeedBackProblemFragment;
    private FeedBackAdviceFragment mFeedBackAdviceFragment;
    private BaseFragment mCurrentFragment;

    private View mSwitchFeedback;

    /**
     * The caller picks the form directly: 1 opens problem and any other value opens advice.
     */
    public static void start(Activity activity, int feedbackType) {
        Intent intent = new Intent();
        intent.setClass(activity, FeedBackActivity.class);
        intent.putExtra(FEEDBACK_TYPE, feedbackType);
        activity.startActivity(intent);
    }


    /**
     * Always opens the problem form with the tab bar visible.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FeedBackActivity.class);
        intent.putExtra(FEEDBACK_TYPE, 1);
        activity.startActivity(intent);
    }

    /**
     * Opens the problem form; passing true hides the tab bar.
     */
    public static void start(Activity activity, boolean isHiddenSwitch) {
        Intent intent = new Intent();
        intent.setClass(activity, FeedBackActivity.class);
        intent.putExtra(FEEDBACK_TYPE, 1);
        intent.putExtra(KEY_IS_HIDDEN_SWITCH, isHiddenSwitch);
        activity.startActivity(intent);
    }


    @Override
    public void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // 1 = problem, 0 = advice
        mFeedType = getIntent().getExtras().
                getInt(FEEDBACK_TYPE, 1);

        mIsHiddenSwitch = getIntent().getExtras().
                getBoolean(FeedBackActivity.KEY_IS_HIDDEN_SWITCH, false);
        initToolBar();
        initFeedBackSwitchBar();

        // Any value other than 1 opens advice; for example, both 0 and 2 create the advice
        // fragment.
        if (mFeedType == 1) {
            mFeedBackProblemFragment = new FeedBackProblemFragment();
            mCurrentFragment = mFeedBackProblemFragment;
        } else {
            mFeedBackAdviceFragment = new FeedBackAdviceFragment();
            mCurrentFragment = mFeedBackAdviceFragment;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.layout_feedback_content, mCurrentFragment);
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of the transaction possibly not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same TAG is passed to onPageStart and onPageEnd so the two calls pair up as one
        // page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void initToolBar() {
        setTitleBarText(1, R.string.about);
        setTitleBarText(2, R.string.feedback_submit);
        setTitle(R.string.feedback);
    }

    private void initFeedBackSwitchBar() {
        mSwitchFeedback = findViewById(R.id.switch_feedback);
        mTitleProblem = (TextView) findViewById(R.id.feedback_title_problem);
        mTitleProblem.setSelected(mFeedType == 1);
        mTitleProblem.setOnClickListener(this);
        mTitleAdvice = (TextView) findViewById(R.id.feedback_title_advice);
        mTitleAdvice.setSelected(mFeedType == 0);
        mTitleAdvice.setOnClickListener(this);

        // Only visibility changes; the tab listeners stay attached when the bar is hidden.
        if (mIsHiddenSwitch) {
            mSwitchFeedback.setVisibility(View.GONE);
        } else {
            mSwitchFeedback.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_title_advice:
                selectFeedBackAdviceView();
                break;
            case R.id.feedback_title_problem:
                selectFeedBackProblemView();
                break;
            default:
                break;
        }
    }

    /**
     * The fragment is created lazily on its first selection; switchContent then adds it, because
     * it has not been added yet.
     */
    private void selectFeedBackProblemView() {
        mTitleProblem.setSelected(true);
        mTitleAdvice.setSelected(false);
        if (mFeedBackProblemFragment == null) {
            mFeedBackProblemFragment = new FeedBackProblemFragment();
        } else {
            // setTvCommitStatus runs only on re-selection, not when the fragment is first created.
            // The title bar's one Send button is bound again to the form on screen.
            mFeedBackProblemFragment.initTvCommit(1);
            mFeedBackProblemFragment.setTvCommitStatus(1);
        }
        switchContent(mFeedBackProblemFragment);
    }

    private void selectFeedBackAdviceView() {
        mTitleProblem.setSelected(false);
        mTitleAdvice.setSelected(true);
        if (mFeedBackAdviceFragment == null) {
            mFeedBackAdviceFragment = new FeedBackAdviceFragment();
        } else {
            mFeedBackAdviceFragment.initTvCommit(0);
            mFeedBackAdviceFragment.setTvCommitStatus(0);
        }
        switchContent(mFeedBackAdviceFragment);
    }

    private void switchContent(BaseFragment to) {
        // Tapping the tab that is already showing does nothing. isAdded decides between show and
        // add, so each fragment is added to the container at most once.
        if (mCurrentFragment != to && to != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(mCurrentFragment);
            if (to.isAdded()) {
                fragmentTransaction.show(to);
            } else {
                fragmentTransaction.add(R.id.layout_feedback_content, to);
            }
            fragmentTransaction.commitAllowingStateLoss();
            // Updated after the commit so the next switch hides the fragment that is actually on
            // screen.
            mCurrentFragment = to;
        }
    }

    private void setResultAndFinish() {
        finish();
    }

    /**
     * Deletes the problem picture cache, the advice picture cache and the general upload cache, in
     * that order.
     */
    private void clearFileCache() {
        FileUtils.delete(new File(FeedBackBaseFragment.FEEDBACK_TYPE_PROBLEM_PATH_UPLOAD_PICTURE_CACHE));
        FileUtils.delete(new File(FeedBackBaseFragment.FEEDBACK_TYPE_ADVICE_PATH_UPLOAD_PICTURE_CACHE));
        FileUtils.delete(new File(Constant.PATH_UPLOAD_CACHE));
    }

    @Override
    public void onBackPressed() {
        clearFileCache();
        setResultAndFinish();
    }
}
