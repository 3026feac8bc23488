/*
 * Sets up the shared feedback form for the advice type and feeds picture results into it. Setup
 * runs the base initializers with the advice type, hides the log-upload row, starts with commit
 * disabled and registers an observer. A successful picture-list response from that observer
 * extends the picture grid. The observer is removed when the fragment is hidden or destroyed and
 * added again when it is shown.
 */
package com.lanvilio.videophone.settings;

import android.content.Intent;
import android.view.View;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.core.imp.UploadPictureObserver;
import com.lanvilio.videophone.common.wrapper.FeedBackUploadListItem;

import java.util.List;

public class FeedBackAdviceFragment extends FeedBackBaseFragment {
    private final static String TAG = "FeedBackAdviceFragment";

    @Override
    protected void initView(View view) {
        // This must run first, because the base builds the upload list that the picture grid
        // initializer below binds to.
        super.initView(view);

           initTvCommit(FEEDBACK_FRAGMENT_TYPE_ADVICE);
           initEtTextDescribe(FEEDBACK_FRAGMENT_TYPE_ADVICE);
           initEtContactWay(FEEDBACK_FRAGMENT_TYPE_ADVICE);
           initChkUploadLog(FEEDBACK_FRAGMENT_TYPE_ADVICE);
           initRecyUploadPicture(FEEDBACK_FRAGMENT_TYPE_ADVICE);

           // The text field is created by initEtTextDescribe above, so the hint can only be set
           // after that call.
           mEtTextDescribe.setHint(R.string.advice_description_hint);
           // The log row stays hidden, and for this type only the description length decides
           // whether commit is enabled.
           mRllyUploadLog.setVisibility(View.INVISIBLE);
           // Commit starts disabled because the description is empty; each text change
           // re-evaluates it.
           toShow(false);

           getAppRuntime().addObserver(mUploadPictureObserver);
    }

    @Override
    public void onDestroy() {
        getAppRuntime().removeObserver(mUploadPictureObserver);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden) {
            getAppRuntime().removeObserver(mUploadPictureObserver);
        } else {
            getAppRuntime().addObserver(mUploadPictureObserver);
        }
        super.onHiddenChanged(hidden);
    }

    private UploadPictureObserver mUploadPictureObserver = new UploadPictureObserver() {
        @Override
        public void respGetUploadListList(boolean isSuccess,List<FeedBackUploadListItem> data) {
            // A failed response is dropped and leaves the grid as it was.
            if(isSuccess) {
                updateUploadPictureView(FEEDBACK_FRAGMENT_TYPE_ADVICE,data);
            }
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_about_feedback_base_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dealActivityFinishResult(FEEDBACK_FRAGMENT_TYPE_ADVICE,requestCode,resultCode,data);
    }
}
