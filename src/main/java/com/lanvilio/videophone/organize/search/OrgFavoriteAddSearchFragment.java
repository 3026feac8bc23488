/*
 * A search screen for picking organization members into a favorite group. It uses a remote-only
 * search and a selection data source passed in through TempValueManager. Search requests go out as
 * ContactEvent.SEARCHORG_WHITHOUT_LOCAL, and pages of results come back asynchronously through
 * mContactObserver, which fills the selectable adapter. The observer is registered in
 * onViewCreated and removed in onDestroy. On confirm, the selected nodes become a map of member ID
 * to type, and that map is sent to either editFavoriteContact or addFavoriteContact, depending on
 * whether an existing favorite node was passed in.
 */
package com.lanvilio.videophone.organize.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.FavoriteError;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.contact.datasource.IDataSource;
import com.lanvilio.videophone.meetingnow.MeetingNowSelectedOrganizeActivity;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;
import com.lanvilio.videophone.service.UiEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OrgFavoriteAddSearchFragment extends BaseOrganizeSearchFragment {

    private static final String TAG = OrgFavoriteAddSearchFragment.class.getSimpleName();

    private OrgNodeDataSourceImpl mDataSource;
    private String mFavoriteGroupName;
    private OrgNode mFavoriteNode;

    /**
     * Receives each page of remote search results. If the fragment is detached, the result is
     * dropped.
     */
    private ContactObserver mContactObserver = new ContactObserver() {

        @Override
        public void searchOrgWhithoutLocal(String key, int offset, List<Contact> contactList) {
            if (!isAdded()) {
                return;
            }
            if (mSearchAdapter != null) {
                // Offset 0 is a fresh search, so the list is replaced or cleared; any other offset
                // is a later page that is appended.
                if (offset == 0) {
                    if (contactList.size() == 0) {
                        mSearchResultListview.setPullLoadEnable(false);
                        mSearchAdapter.clearData();
                    } else {
                        mSearchResultListview.setAdapter(mSearchAdapter);
                        mSearchAdapter.setFilterNum(key);
                        // Pull-to-load stays on only after a full page. The threshold 100 matches
                        // the limit onLoadMore asks for. For example, 100 results enable further
                        // loading, while 37 mean the results are exhausted.
                        if (contactList.size() < 100) {
                            mSearchResultListview.setPullLoadEnable(false);
                        } else {
                            mSearchResultListview.setPullLoadEnable(true);
                        }
                        mSearchAdapter.setData(contactList);
                    }
                } else {
                    mSearchAdapter.setFilterNum(key);
                    if (contactList.size() < 100) {
                        mSearchResultListview.setPullLoadEnable(false);
                    } else {
                        mSearchResultListview.setPullLoadEnable(true);
                    }

                    // Only contacts not already shown are appended. The check uses the list's
                    // contains, so it relies on Contact equality. If a later page overlaps the
                    // current list by 5 of its 100 entries, 95 are added.
                    List<Contact> tempList = new ArrayList<>();
                    for (Contact contact : contactList) {
                        if (!mSearchAdapter.getDataList().contains(contact)) {
                            tempList.add(contact);
                        }
                    }
                    mSearchAdapter.getDataList().addAll(tempList);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onLoadMore() {
        // The next page starts at the number of rows already shown. With 100 rows, it requests
        // offset 100 and limit 100. Nothing is requested while the list is empty.
        if (mSearchAdapter != null && mSearchAdapter.getDataList().size() > 0) {
            search(mSearchEditText.getText().toString(), mSearchAdapter.getDataList().size(), 100);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The mode, data source, group name and favorite node are set before super.onViewCreated,
        // so they are already in place while the base class sets up. mDataSource and mFavoriteNode
        // come from TempValueManager, keyed by the argument strings.
        mMode = 1;
        String key = getArguments().getString("key_source_id", null);
        mDataSource = (OrgNodeDataSourceImpl) TempValueManager.getInstance().getValue(key);
        mFavoriteGroupName = getArguments().getString("favoriteGroupName", "");
        String favoriteKey = getArguments().getString("data");
        mFavoriteNode = (OrgNode) TempValueManager.getInstance().getValue(favoriteKey);
        super.onViewCreated(view, savedInstanceState);
        // Called after super, because the adapter is in use from this point. refreshSelectedMember
        // then sets the confirm button state from the current selection.
        mSearchAdapter.setSelectable(true);
        refreshSelectedMember();
        AppRuntime.getInstance().addObserver(mContactObserver);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mSelectOKButn.setText(R.string.confirm);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mContactObserver);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public IDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public void refreshSelectedMember() {
        super.refreshSelectedMember();
        // Returns early while the fragment is detached, before the data source or selected-member
        // view exists.
        if (!isAdded() || mDataSource == null || mTvSelectedMember == null) {
            return;
        }
        // Confirm stays disabled until at least one member is selected.
        if (mDataSource.getSelectedMemberCount() <= 0) {
            mSelectOKButn.setEnabled(false);
        } else {
            mSelectOKButn.setEnabled(true);
        }
    }

    @Override
    public void onSelectMemberPress() {
        super.onSelectMemberPress();
        MeetingNowSelectedOrganizeActivity.launcher(getActivity(), mDataSource);
    }

    @Override
    protected AsyncTask searchByKey(String key, int offset, int limit) {

        // Passes key, offset, limit and false as the event payload. The value returned by
        // postEvent is cast to AsyncTask.
        return (AsyncTask) AppRuntime.getInstance().postEvent(ContactEvent.SEARCHORG_WHITHOUT_LOCAL, new Serializable[]{key, offset, limit, false});

    }

    @Override
    public void onOkPress() {
        super.onOkPress();
        // A favorite node passed in through the arguments means an existing group is edited;
        // otherwise a new group is created.
        if (mFavoriteNode != null) {
            editFavoriteContact();
        } else {
            addFavoriteContact();
        }
    }

    private void addFavoriteContact() {
        showLoading(false);
        String myID = ContactManager.getInstance().getMyId();
        LinkedHashMap<String, Integer> groupMemberList = new LinkedHashMap<>();
        List<OrgNode> orgNodeList = mDataSource.getSelectedList();
        if (orgNodeList != null && orgNodeList.size() > 0) {
            for (OrgNode node : orgNodeList) {
                // Skips nodes with no ID and the current user's own ID. If the user's own ID is
                // empty, every node is skipped, and the method stops below without sending
                // anything. LinkedHashMap keeps the selection order and merges duplicate IDs into
                // one entry, where the last type wins.
                if (TextUtils.isEmpty(node.getNodeId()) || TextUtils.isEmpty(myID) || myID.equals(node.getNodeId())) {
                    continue;
                }
                groupMemberList.put(node.getNodeId(), node.getType());
            }
        }
        // With nothing to add, the loading indicator is dismissed and no request or message is
        // shown.
        if (groupMemberList.isEmpty()) {
            dismissLoading();
            return;
        }

        ContactManager.addFavoriteGroup(mFavoriteGroupName, groupMemberList, new CallBack<Boolean, Integer>() {
            @Override
            public void onSuccess(Boolean object) {
                // The callback can arrive after the fragment has detached, so the UI is touched
                // only while it is still added.
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                // A false result only dismisses loading, so the screen stays open for another try.
                if (object) {
                    ToastUtil.toast(mActivity, R.string.add_success);
                    AppRuntime.getInstance().postEvent(UiEvent.CLOSE_ADD_FAVORITE);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                super.onFailure(errorCode);
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                // The error code is mapped to a message shown as a toast; a null code shows
                // nothing.
                if (errorCode != null) {
                    ToastUtil.toast(mActivity, FavoriteError.getAddOrEditFavoriteErrorMsg(getResources(), errorCode));
                }
            }
        });
    }

    private void editFavoriteContact() {
        showLoading(false);
        String myID = ContactManager.getInstance().getMyId();
        LinkedHashMap<String, Integer> groupMemberList = new LinkedHashMap<>();
        List<OrgNode> orgNodeList = mDataSource.getSelectedList();
        if (orgNodeList != null && orgNodeList.size() > 0) {
            for (OrgNode node : orgNodeList) {
                if (TextUtils.isEmpty(node.getNodeId()) || TextUtils.isEmpty(myID) || myID.equals(node.getNodeId())) {
                    continue;
                }
                groupMemberList.put(node.getNodeId(), node.getType());
            }
        }
        if (groupMemberList.isEmpty()) {
            dismissLoading();
            return;
        }

        // Unlike the add path, the group is named from the existing favorite's data rather than
        // mFavoriteGroupName, and it is identified by that node's ID.
        ContactManager.editFavoriteGroup(mFavoriteNode.getData().getName(), mFavoriteNode.getNodeId(), groupMemberList, new CallBack<Boolean, Integer>() {
            @Override
            public void onSuccess(Boolean object) {
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                // On success, CLOSE_ADD_FAVORITE is posted and this activity finishes, mirroring
                // the add path but with the edit message.
                if (object) {
                    ToastUtil.toast(mActivity, R.string.edit_success);
                    AppRuntime.getInstance().postEvent(UiEvent.CLOSE_ADD_FAVORITE);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                super.onFailure(errorCode);
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                if (errorCode != null) {
                    ToastUtil.toast(mActivity, FavoriteError.getAddOrEditFavoriteErrorMsg(getResources(), errorCode));
                }
            }
        });
    }
}
