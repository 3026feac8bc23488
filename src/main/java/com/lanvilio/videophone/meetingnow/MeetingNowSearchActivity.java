/*
 * Search screen for choosing instant-meeting contacts, running the base search flow against the
 * MeetingNowDataSource singleton. It relabels the go button for a meeting and refreshes results
 * through a UiObserver, which is registered in onCreateCustom and removed in onDestroy. It also
 * reports page views to Umeng analytics.
 */
package com.lanvilio.videophone.meetingnow;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;
import com.lanvilio.videophone.service.UiObserver;

public class MeetingNowSearchActivity extends MeetingNowBaseSearchActivity {

    public static final String TAG = "MeetingNowSearchActivity";

    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void notifyMeetingContactData() {
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Started for a result with request code 1000.
     */
    public static void launcher(BaseFragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), MeetingNowSearchActivity.class), 1000);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        TextView tvGo = (TextView) findViewById(R.id.btn_go_meeting);
        tvGo.setText(R.string.meeting_go);
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    @Override
    public ContactDataSourceImpl getDataSource() {
        return MeetingNowDataSource.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visit is timed from resume to pause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(this,"showMeetingNowSearch");
        //友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }
}
