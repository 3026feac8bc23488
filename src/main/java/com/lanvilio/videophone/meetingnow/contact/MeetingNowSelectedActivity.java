/*
 * Lists the members currently chosen for a meeting, lets the user remove some, and saves the
 * result. The launch type picks which shared data source is edited: TYPE_INVITE uses
 * MeetingInviteDataSource, and any other value uses MeetingNowDataSource. The adapter is built
 * over that source's selected list. A DataSetObserver on the adapter enables Save and refreshes
 * the member count in the title after each change. Save hands the adapter's list back to the
 * source and closes the screen on success.
 */
package com.lanvilio.videophone.meetingnow.contact;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.Contact;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;
import com.lanvilio.videophone.meetingnow.MeetingNowDataSource;
import com.lanvilio.videophone.meetingnow.invite.MeetingInviteDataSource;
import com.lanvilio.videophone.service.UiObserver;

import java.util.List;

public class MeetingNowSelectedActivity extends TitleBarActivity {

    public static final String TAG = "MeetingNowSelectedActivity";

    public static final int TYPE_INVITE = 1;
    public static final int TYPE_CREATE = 2;

    private ContactDataSourceImpl mDataSource;
    private MeetingNowSelectedAdapter mAdapter;
    private DataRemoveChangeObserver mDataRemoveChangeObserver;

    public static void launcher(Context context, int type) {
        Intent intent = new Intent(context, MeetingNowSelectedActivity.class);
        // The type travels under the "data" extra, which onCreateCustom reads with TYPE_CREATE as
        // the default.
        intent.putExtra("data", type);
        context.startActivity(intent);
    }


    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void notifyMeetingContactData() {
            mAdapter.notifyDataSetChanged();
        }

    };

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_meeting_selected);
        // 1: left title bar button, 2: right title bar button
        setTitleBarDrawable(1, null, null);
        setTitleBarText(1, R.string.cancel);
        setTitleBarText(2, R.string.save);
        setTitleBarOnClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        // Save stays disabled until the adapter reports its first change, so an unedited list
        // cannot be saved.
        setTitleBarEnabled(2, false);
        int type = getIntent().getIntExtra("data", TYPE_CREATE);
        if (type == TYPE_INVITE) {
            mDataSource = MeetingInviteDataSource.getInstance();
        } else {
            mDataSource = MeetingNowDataSource.getInstance();
        }
        setTitle(getString(R.string.title_meeting_selected, mDataSource.getSelectedMemberCount()));
        initView();
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    /**
     * The title count follows the adapter rows, so removing one of four members shows 3. The first
     * title, set in onCreateCustom, uses the data source count instead.
     */
    private void refreshTitle() {
        setTitle(getString(R.string.title_meeting_selected, mAdapter.getCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and event tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(this, "showMeetingNowSelected");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void initView() {
        mAdapter = new MeetingNowSelectedAdapter(mDataSource.getSelectedList());
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        mDataRemoveChangeObserver = new DataRemoveChangeObserver();
        mAdapter.registerDataSetObserver(mDataRemoveChangeObserver);
    }

    private void doSave() {
        List<Contact> contacts = mAdapter.getData();
        // Passes the edited list to the data source. The screen closes only from onSuccess, so it
        // stays open until the source reports success.
        mDataSource.select(contacts, new CallBack<Void, Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataRemoveChangeObserver != null && mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataRemoveChangeObserver);
        }
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    /**
     * Runs on every notifyDataSetChanged of the adapter, whether it comes from a row delete or
     * from mUiObserver. An outside data notification therefore also enables Save and updates the
     * title.
     */
    private class DataRemoveChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            setTitleBarEnabled(2, true);
            refreshTitle();
        }
    }
}
