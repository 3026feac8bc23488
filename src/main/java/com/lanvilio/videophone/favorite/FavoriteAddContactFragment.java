/*
 * Presents a selectable contact list with a side index bar, search, a selected-member counter and
 * a confirm button for picking favorites. Selection lives in the shared MeetingNowDataSource
 * singleton, so taps toggle state there and the list and counter are refreshed from it. The cloud
 * contact list is requested when the page becomes visible with an empty adapter. It arrives
 * through mContactObserver, which strips VMR accounts before showing it. Both observers are
 * registered at the end of initView and removed in onDestroy.
 */
package com.lanvilio.videophone.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.Contact;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.contact.adapter.ContactsAdapter;
import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;
import com.lanvilio.videophone.meetingnow.MeetingNowDataSource;
import com.lanvilio.videophone.meetingnow.MeetingNowSearchActivity;
import com.lanvilio.videophone.meetingnow.contact.MeetingNowSelectedActivity;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;
import com.lanvilio.videophone.service.UiObserver;
import com.lanvilio.videophone.view.SideBar;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class FavoriteAddContactFragment extends BaseFragment implements View.OnClickListener {
    public final static String TAG = "FavoriteAddContactFragment";
    private PinnedHeaderListView mContactListView;
    private ContactsAdapter mAdapter;
    private String mGroupName;
    private TextView mTvSelectedMember;
    /**
     * Runs when the cloud contact list arrives after the request posted in setUserVisibleHint. It
     * hides the loading indicator, swaps in the filtered list and refreshes the counter.
     */
    public ContactObserver mContactObserver = new ContactObserver() {
        @Override
        public void getContactCloudList(List<Contact> contacts) {
            dismissLoading();
            if (mAdapter != null) {
                mAdapter.setData(ContactDataSourceImpl.excludeVMRAccount(contacts));
            }
            refreshSelectedMember();
        }
    };

    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void notifyMeetingContactData() {
            // mAdapter is set before this observer is registered in initView, so it is non-null
            // whenever this callback can run.
            mAdapter.notifyDataSetChanged();
        }
    };

    public static FavoriteAddContactFragment newInstance(String groupName) {
        Bundle args = new Bundle();
        args.putString("favoriteGroupName", groupName);
        FavoriteAddContactFragment fragment = new FavoriteAddContactFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before initView, mAdapter is null, so no request is made. Once views exist, an empty
        // list triggers one fetch with a loading indicator.
        if (isVisibleToUser) {
            if (mAdapter != null && mAdapter.isEmpty()) {
                showLoading();
                AppRuntime.getInstance().postEvent(ContactEvent.GET_CONTACT_CLOUD_LIST);
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_meeting_now;
    }

    private ContactDataSourceImpl getDataSource() {
        return MeetingNowDataSource.getInstance();
    }

    @Override
    protected void initView(View rootView) {
        // A missing group name defaults to an empty string, which addFavoriteContact treats the
        // same as having no name.
        mGroupName = getArguments().getString("favoriteGroupName", "");

        rootView.findViewById(R.id.layout_search).setOnClickListener(this);
        mTvSelectedMember = rootView.findViewById(R.id.tv_selected_member);
        mTvSelectedMember.setOnClickListener(this);
        rootView.findViewById(R.id.btn_go_meeting).setOnClickListener(this);


        mContactListView = rootView.findViewById(R.id.contacts_listview);
        SideBar sideBar = rootView.findViewById(R.id.contacts_sidebar);
        sideBar.setTextView((TextView) rootView.findViewById(R.id.contacts_indi));

        mAdapter = new ContactsAdapter<Contact>();
        mAdapter.setSelectable(true);
        // The adapter starts with the shared data source's current list, before any cloud list
        // arrives.
        mAdapter.setData(getDataSource().getDataSource(false));

        mContactListView.setAdapter(mAdapter);
        sideBar.bindToListView(mContactListView);
        mContactListView.setCanSwipe(false);
        mContactListView.setEmptyView(rootView.findViewById(R.id.layout_empty));
        mContactListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() { //点击某一项时的回调
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                //点击了联系人的某一项
                Contact selectedContact = (Contact) mAdapter.getItem(section, position);
                // The toggle completes through a callback, so the fragment may already be detached
                // by then; isAdded guards the UI updates.
                getDataSource().toggleSelected(selectedContact, new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        if (!isAdded()) {
                            return;
                        }
                        mAdapter.notifyDataSetChanged();
                        refreshSelectedMember();
                    }
                });
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

            }
        });
        refreshSelectedMember();

        // Registration comes last so that neither observer can run before mAdapter and
        // mTvSelectedMember exist.
        AppRuntime.getInstance().addObserver(mContactObserver);
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mContactObserver);
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    private void refreshSelectedMember() {
        if (!isAdded() || mTvSelectedMember == null || getDataSource() == null) {
            return;
        }
        int selectedMemberCount = getDataSource().getSelectedMemberCount();
        // With zero selected, the counter stays visible but cannot be tapped, so the
        // selected-members screen only opens when there is a selection.
        if (selectedMemberCount <= 0) {
            mTvSelectedMember.setClickable(false);
        } else {
            mTvSelectedMember.setClickable(true);
        }
        mTvSelectedMember.setText(getString(R.string.selected_member, selectedMemberCount));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_search:
                MeetingNowSearchActivity.launcher(this);
                break;
            case R.id.tv_selected_member:
                MeetingNowSelectedActivity.launcher(getActivity(), 2);
                break;
            case R.id.btn_go_meeting:
                addFavoriteContact();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code of 1000 returning RESULT_OK runs the same confirm path as the go button.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            addFavoriteContact();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void addFavoriteContact() {
        // TextUtils.isEmpty covers both null and the empty default from initView, so a fragment
        // created without a group name takes the first branch.
        if (TextUtils.isEmpty(mGroupName)) {
            //创建收藏夹
        } else {
            //添加收藏联系人

        }
    }
}
