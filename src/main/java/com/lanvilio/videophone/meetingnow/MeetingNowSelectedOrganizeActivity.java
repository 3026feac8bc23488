/*
 * Hosts the selected-members dialog for an instant meeting. launcher stores the data source in
 * TempValueManager and puts only the returned key in the Intent. onCreateCustom reads the source
 * back by that key and shows a MeetingNowOrganizeSelectedIdleStateFragment built from it. A
 * UiObserver finishes the activity when the meeting-now flow is closed, and back presses go to the
 * fragment first.
 */
package com.lanvilio.videophone.meetingnow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.base.StatusBarActivity;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.meetingnow.org.MeetingNowOrganizeSelectedIdleStateFragment;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.service.UiObserver;

public class MeetingNowSelectedOrganizeActivity extends StatusBarActivity {

    public static final String TAG = "MeetingNowSelectedActivity";

    public static final String KEY_SOURCE_MANAGER = "sourceManager";

    MeetingNowOrganizeSelectedBaseFragment mFragment;

    /**
     * Registered in onCreateCustom and removed in onDestroy, so it can finish the activity only
     * while the activity is alive.
     */
    UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeMeetingNow() {
            MeetingNowSelectedOrganizeActivity.this.finish();
        }
    };

    public static void launcher(Context context, OrgNodeDataSourceImpl dataSource) {
        Intent intent = new Intent(context, MeetingNowSelectedOrganizeActivity.class);
        // The same key is read back in onCreateCustom to get the source.
        String key = TempValueManager.getInstance().putValue(dataSource);
        intent.putExtra(KEY_SOURCE_MANAGER, key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        String sourceManagerKEY = getIntent().getStringExtra(KEY_SOURCE_MANAGER);
        mFragment = MeetingNowOrganizeSelectedIdleStateFragment.newInstance((OrgNodeDataSourceImpl)TempValueManager.getInstance().getValue(sourceManagerKEY));
        mFragment.show(getSupportFragmentManager());
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(this,"showMeetingNowSelected");
        //友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onBackPressed() {
        // Finishes when the fragment reports it did not consume back; with no fragment, the press
        // does nothing.
        if (mFragment != null) {
            if (!mFragment.onBackPressed()) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }
}
