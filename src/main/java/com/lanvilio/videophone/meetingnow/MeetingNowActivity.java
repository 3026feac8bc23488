/*
 * Hosts the "meet now" contact picker, choosing at creation between an organization-directory
 * fragment and a plain contact fragment based on the cloud directory type. Only one of the two
 * fragment fields is ever set. A UiObserver registered in onCreateCustom and removed in onDestroy
 * closes the screen when a closeMeetingNow event arrives.
 */
package com.lanvilio.videophone.meetingnow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lanvilio.common.ContactManager;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.meetingnow.contact.MeetingNowContactFragment;
import com.lanvilio.videophone.service.UiObserver;

public class MeetingNowActivity extends TitleBarActivity {
    private MeetingNowContactFragment mMeetingNowContactFragment;
    private MeetingNowOrganizeIdleStateFragment mMeetingNowContactOrganizeFragment;
    /**
     * Whichever fragment was chosen; this is what gets placed into the content layout.
     */
    private BaseFragment mCurrentFragment;

    public static void launcher(Context context) {
        Intent intent = new Intent(context, MeetingNowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.layout_common_content);
        initView();
        setTitle(R.string.meeting_go);
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeMeetingNow() {
            finish();
        }
    };

    private void initView() {
        int dirType = ContactManager.getCloudDirType();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // dir type 2 shows the organization directory
        if (dirType == 2) {
            mMeetingNowContactOrganizeFragment = new MeetingNowOrganizeIdleStateFragment();
            mCurrentFragment = mMeetingNowContactOrganizeFragment;
        } else {
            mMeetingNowContactFragment = new MeetingNowContactFragment();
            mCurrentFragment = mMeetingNowContactFragment;
        }

        trans.replace(R.id.layout_content, mCurrentFragment);
        // Allowing state loss means the commit does not throw if the activity state has already
        // been saved.
        trans.commitAllowingStateLoss();
    }


}
