/*
 * Problem-report page built on FeedBackBaseFragment: initView sets up the commit button,
 * description and contact fields, log checkbox and picture list, all for feedback kind 1, and
 * registers an observer for the upload picture list. The observer is removed when the page is
 * hidden or destroyed and re-added when it is shown again, so list replies only redraw a visible
 * page.
 */
package com.lanvilio.videophone.settings;

import android.content.Intent;
import android.view.View;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.core.imp.UploadPictureObserver;
import com.lanvilio.videophone.common.wrapper.FeedBackUploadListItem;

import java.util.List;

/**
 * 问题反馈页面
 *
 */
public class FeedBackProblemFragment extends FeedBackBaseFragment {

    private static final String TAG = "FeedBackProblemFragment";

    private UploadPictureObserver       mUploadPictureObserver  = new UploadPictureObserver() {
                                                                    @Override
                                                                    public void respGetUploadListList(boolean result,
                                                                                                      List<FeedBackUploadListItem> data) {
                                                                        if (result) {
                                                                            // Only a successful reply updates the picture list;
                                                                            // a failed one leaves the current list as it is.
                                                                            updateUploadPictureView(1, data);
                                                                        }
                                                                    }
                                                                };

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_about_feedback_base_layout;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Every base call here gets 1, matching FeedBackUtil.moveFile, which treats any non-zero
        // position as the problem picture cache.
        initTvCommit(1);
        initEtTextDescribe(1);
        initEtContactWay(1);
        initChkUploadLog(1);
        initRecyUploadPicture(1);
        mEtTextDescribe.setHint(R.string.problem_description_hint);
        toShow(true);
        getAppRuntime().addObserver(mUploadPictureObserver);
    }

    @Override
    public void onDestroy() {
        getAppRuntime().removeObserver(mUploadPictureObserver);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            getAppRuntime().removeObserver(mUploadPictureObserver);
        } else {
            getAppRuntime().addObserver(mUploadPictureObserver);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the base class tagged with kind 1, after the default
        // handling.
        dealActivityFinishResult(1, requestCode, resultCode, data);
    }

}
