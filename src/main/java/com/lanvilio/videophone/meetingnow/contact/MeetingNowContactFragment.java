/*
 * Shows the contact list for starting an immediate meeting, where the user ticks contacts, sees
 * how many are picked and starts the call. The rows are first filled from MeetingNowDataSource in
 * initView. When the page becomes visible with an empty adapter, it shows a loading indicator and
 * posts a cloud-list request through AppRuntime, and the reply arrives in mContactObserver.
 * Selection state lives in the MeetingNowDataSource singleton, which the search and
 * selected-members screens also use, and each change here redraws the adapter and updates the
 * selected-count label. Both observers are registered at the end of initView and removed in
 * onDestroy.
 */
package com.lanvilio.videophone.meetingnow.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.Contact;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.contact.adapter.ContactsAdapter;
import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;
import com.lanvilio.videophone.meetingnow.MeetingNowDataSource;
import com.lanvilio.videophone.meetingnow.MeetingNowSearchActivity;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;
import com.lanvilio.videophone.service.UiObserver;
import com.lanvilio.videophone.view.SideBar;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class MeetingNowContactFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MeetingNowContactFragment";

    private PinnedHeaderListView mContactListView;
    private ContactsAdapter mAdapter;
    private TextView mTvSelectedMember;

    /**
     * Receives the reply to GET_CONTACT_CLOUD_LIST. It ends the loading indicator shown in
     * setUserVisibleHint, replaces the adapter rows with the list after
     * ContactDataSourceImpl.excludeVMRAccount, and then updates the count label.
     */
    public ContactObserver mContactObserver = new ContactObserver() {
        @Override
        public void getContactCloudList(List<Contact> list) {
            dismissLoading();
            if (mAdapter != null) {
                mAdapter.setData(ContactDataSourceImpl.excludeVMRAccount(list));
            }
            refreshSelectedMember();
        }
    };

    /**
     * Called when meeting selection data changes elsewhere; it only redraws the rows. mAdapter is
     * assigned in initView before this observer is registered, so it is already set when callbacks
     * arrive.
     */
    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void notifyMeetingContactData() {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_meeting_now;
    }

    @Override
    protected void initView(View rootView) {
        rootView.findViewById(R.id.layout_search).setOnClickListener(this);
        mTvSelectedMember = (TextView) rootView.findViewById(R.id.tv_selected_member);
        mTvSelectedMember.setOnClickListener(this);
        rootView.findViewById(R.id.btn_go_meeting).setOnClickListener(this);

        mContactListView = (PinnedHeaderListView) rootView.findViewById(R.id.contacts_listview);
        SideBar sideBar = (SideBar) rootView.findViewById(R.id.contacts_sidebar);
        //设置索引字母对话框
        TextView dialog = (TextView) rootView.findViewById(R.id.contacts_indi);
        sideBar.setTextView(dialog);
        //Adapter
        mAdapter = new ContactsAdapter();
        // Rows start from the shared data source's list (getDataSource(true)), so contacts it
        // already holds appear at once. An empty adapter later triggers the cloud fetch in
        // setUserVisibleHint.
        mAdapter.setSelectable(true);
        mAdapter.setData(MeetingNowDataSource.getInstance().getDataSource(true));
        mContactListView.setAdapter(mAdapter);
        sideBar.bindToListView(mContactListView);
        mContactListView.setCanSwipe(false);
        mContactListView.setEmptyView(rootView.findViewById(R.id.layout_empty));
        mContactListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int sectionPosition, int position, long id) {
                // Toggling goes through the data source, which owns the selection. The redraw and
                // count update wait for its callback, and the isAdded check skips them if the
                // fragment was detached in the meantime.
                MeetingNowDataSource.getInstance().toggleSelected((Contact) mAdapter.getItem(sectionPosition, position), new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (!isAdded()) {
                            return;
                        }
                        mAdapter.notifyDataSetChanged();
                        refreshSelectedMember();
                    }
                });
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int sectionPosition, long id) {

            }
        });
        // Sets the label right away so it reflects selections already kept in the shared data
        // source before any observer fires.
        refreshSelectedMember();
        AppRuntime.getInstance().addObserver(mContactObserver);
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mAdapter != null && mAdapter.isEmpty()) {
            showLoading();
            AppRuntime.getInstance().postEvent(ContactEvent.GET_CONTACT_CLOUD_LIST);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mContactObserver);
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    /**
     * Builds the label from the data source count: a count of 3 gives a clickable label formatted
     * with 3, while 0 makes it unclickable so an empty selected list cannot be opened. It returns
     * early when detached, because getString needs an attached context.
     */
    private void refreshSelectedMember() {
        if (!isAdded()) {
            return;
        }

        if (mTvSelectedMember == null || MeetingNowDataSource.getInstance() == null) {
            return;
        }
        int count = MeetingNowDataSource.getInstance().getSelectedMemberCount();
        if (count <= 0) {
            mTvSelectedMember.setClickable(false);
        } else {
            mTvSelectedMember.setClickable(true);
        }
        mTvSelectedMember.setText(getString(R.string.selected_member, count));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search:
                MeetingNowSearchActivity.launcher(this);
                break;
            case R.id.tv_selected_member:
                MeetingNowSelectedActivity.launcher(getActivity(),MeetingNowSelectedActivity.TYPE_CREATE);
                break;
            case R.id.btn_go_meeting:
                startMeeting();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            startMeeting();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Reads the selection before calling reset() on the shared data source, so the call receives
     * the chosen contacts first. getContext() must be an Activity or the cast throws.
     */
    public void startMeeting() {
        List<Contact> contactList = MeetingNowDataSource.getInstance().getSelectedList();
        CallUtils.startMeeting((Activity) getContext(), contactList, true);
        MeetingNowDataSource.getInstance().reset();
    }

}
