/*
 * Lets the user pick organization members for a favorite group. It works in one of two modes: it
 * creates a new group from a name, or it edits an existing group node passed in through
 * TempValueManager. initView registers the observers and asks ContactManager for the current user,
 * who is then excluded and disabled. In edit mode the group's current children are pre-selected
 * before the first data request. The confirm button sends the selection to ContactManager's add or
 * edit call; on success it posts CLOSE_ADD_FAVORITE, which mUiObserver turns into finishing the
 * activity. Selection state lives in the FavoriteContactsSourceManager singleton, which onDestroy
 * releases.
 */
package com.lanvilio.videophone.favorite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.FavoriteError;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.contact.CCV2BaseMainFragment;
import com.lanvilio.videophone.meetingnow.MeetingNowSelectedOrganizeActivity;
import com.lanvilio.videophone.organize.CCV2OrganizeActivity;
import com.lanvilio.videophone.organize.datasource.FavoriteContactsSourceManager;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.organize.search.OrganizeSearchActivity;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.service.UiObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FavoriteAddOrganizeIdleStateFragment extends CCV2BaseMainFragment {

    private static final String TAG = FavoriteAddOrganizeIdleStateFragment.class.getSimpleName();

    /**
     * Group name for add mode. initView reads it with a "" default, so it is never null there.
     */
    private String mFavoriteGroupName;
    /**
     * Existing favorite group in edit mode. Every branch below chooses the edit path only when
     * this is non-null.
     */
    private OrgNode mFavoriteNode;

    public static FavoriteAddOrganizeIdleStateFragment newInstance(String favoriteGroupName) {
        Bundle args = new Bundle();
        args.putString("favoriteGroupName", favoriteGroupName);
        FavoriteAddOrganizeIdleStateFragment fragment = new FavoriteAddOrganizeIdleStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static FavoriteAddOrganizeIdleStateFragment newInstance(OrgNode favoriteNode) {
        Bundle args = new Bundle();
        // The node is not stored in the Bundle; only the key returned by TempValueManager goes
        // there, and initView exchanges it back for the node.
        args.putString("data", TempValueManager.getInstance().putValue(favoriteNode));
        FavoriteAddOrganizeIdleStateFragment fragment = new FavoriteAddOrganizeIdleStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads the list whenever the cloud contact list arrives, for example after
     * setUserVisibleHint posts GET_CONTACT_CLOUD_LIST.
     */
    private ContactObserver mContactObserver = new ContactObserver() {
        @Override
        public void getContactCloudList(List<Contact> contacts) {
            requestData();
        }
    };

    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void notifyMeetingContactData() {
            mContactLoader.notifyDataSetChanged();
        }

        @Override
        public void closeAddFavorite() {
            // Fires when CLOSE_ADD_FAVORITE is posted, either after a successful add or edit below
            // or after the cancel button in FavoriteGroupAddActivity.
            getActivity().finish();
        }
    };

    @Override
    protected void initView(View view) {
        super.initView(view);
        AppRuntime.getInstance().addObserver(mContactObserver);
        AppRuntime.getInstance().addObserver(mUiObserver);
        mFavoriteGroupName = getArguments().getString("favoriteGroupName", "");
        String key = getArguments().getString("data");
        // Only a non-null result here puts the fragment in edit mode.
        mFavoriteNode = (OrgNode)TempValueManager.getInstance().getValue(key);
        mTvGoMeeting.setText(R.string.confirm);
        // 当前用户自身不可勾选
        ContactManager.getInstance().getMyInfo(new CallBack<OrgNode, String>() {
            @Override
            public void onSuccess(OrgNode contact) {
                if (!isAdded()){
                    return;
                }
                if (contact==null){
                    return;
                }
                // Kept so that addFavoriteContact and editFavoriteContact can drop the user's own
                // node from what is submitted. Until this callback runs it is unset, and a submit
                // then sends nothing.
                mCurrentId = contact.getNodeId();
                contact.setEnabled(false);
                List<OrgNode> orgNodes = new ArrayList<>();
                orgNodes.add(contact);
                // The exclude list holds only the current user's node, which has just been marked
                // disabled.
                mContactLoader.getDataSource().setExcludeModelList(orgNodes);

                // When editing, the existing members are selected before the first load, so the
                // list opens with them checked and refreshSelectedMember can enable confirm.
                // Without children, the data is requested straight away.
                if (mFavoriteNode != null && mFavoriteNode.getChildren() != null &&
                        !mFavoriteNode.getChildren().isEmpty()) {
                    getDataSource().select(mFavoriteNode.getChildren(), new CallBack<Void, Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (!isAdded()){
                                return;
                            }
                            refreshSelectedMember();
                            requestData();
                        }
                    });
                } else {
                    requestData();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        AppRuntime.getInstance().removeObserver(mContactObserver);
        AppRuntime.getInstance().removeObserver(mUiObserver);
        FavoriteContactsSourceManager.getInstance().release();
        if (mContactLoader != null) {
            mContactLoader.notifyDataSetChanged();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the organization tree is still empty, so switching back to an already
        // loaded tab does not refetch.
        if (isVisibleToUser && mContactLoader != null && mContactLoader.isEmptyOrg()) {
            showLoading();
            AppRuntime.getInstance().postEvent(ContactEvent.GET_CONTACT_CLOUD_LIST);
        }
    }

    @Override
    public boolean isExcludeVMR() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void expandGroup() {
        // Posted so that the expansion runs after the list view has processed its data.
        // getGroupIndex returns -1 when that group is absent, and then nothing is expanded.
        mExpandableListView.post(new Runnable() {
            @Override
            public void run() {
                int index = mContactLoader.getGroupIndex(0);
                if (index != -1) {
                    mExpandableListView.expandGroup(index);
                }
            }
        });
    }

    @Override
    public OrgNodeDataSourceImpl getDataSource() {
        return FavoriteContactsSourceManager.getInstance();
    }

    @Override
    protected void onGroupClick(ExpandableListView parent, int groupPosition) {
        // Type 1 opens the organization browser at the root favorite node; type 0 only toggles
        // expansion. Other types are ignored.
        int type = mContactLoader.getGroupType(groupPosition);
        if (type == 1) {
            OrgNode orgNode = mContactLoader.getVirtualRootNode();
            // Browsing is not opened while the virtual root has no name.
            if (orgNode == null || TextUtils.isEmpty(orgNode.getName())) {
                return;
            }
            if (mFavoriteNode != null) {
                CCV2OrganizeActivity.launcherForEditFavorite(getActivity(), getTitle(), mContactLoader.getRootFavoriteNode(), 1, mFavoriteNode);
            } else {
                CCV2OrganizeActivity.launcherForAddFavorite(getActivity(), getTitle(), mContactLoader.getRootFavoriteNode(), 1, mFavoriteGroupName);
            }
        } else if (type == 0) {
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                parent.expandGroup(groupPosition, false);
            }
        }
    }

    @Override
    protected void onOrgClick(OrgNode orgNode) {
        // The edit or add launcher is chosen so that the organization screen continues in the same
        // mode with the same group.
        if (mFavoriteNode != null) {
            CCV2OrganizeActivity.launcherForEditFavorite(getActivity(), getTitle(), orgNode, 0,
                    mFavoriteNode);
        } else {
            CCV2OrganizeActivity.launcherForAddFavorite(getActivity(), getTitle(), orgNode,
                    0, mFavoriteGroupName);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected void refreshSelectedMember() {
        super.refreshSelectedMember();
        // Confirm is enabled only while at least one member is selected. A count of 0 or less
        // disables it.
        if (isAdded() && getDataSource() != null && mTvSelectedMember != null) {
            if (getDataSource().getSelectedMemberCount() <= 0) {
                mTvGoMeeting.setEnabled(false);
            } else {
                mTvGoMeeting.setEnabled(true);
            }
        }
    }

    @Override
    protected void onSelectedMemberButtonPress() {
        MeetingNowSelectedOrganizeActivity.launcher(getActivity(), getDataSource());
    }

    @Override
    protected void onGoButtonPress() {
        if (mFavoriteNode != null) {
            editFavoriteContact();
        } else {
            addFavoriteContact();
        }
    }

    @Override
    protected void onSearchLayoutPress() {
        if (mFavoriteNode != null) {
            OrganizeSearchActivity.launcher(this, mFavoriteNode, getDataSource());
        } else {
            OrganizeSearchActivity.launcher(this, mFavoriteGroupName, getDataSource());
        }
    }

    /**
     * Builds an insertion-ordered map from node id to node type out of the current selection.
     * Entries with an empty id are skipped, as is the current user. For example, a selection of
     * [A, self, A] yields {A}, because a repeated id only overwrites its own key.
     */
    private void addFavoriteContact() {
        showLoading(false);
        LinkedHashMap<String, Integer> contactList = new LinkedHashMap<>();
        List<OrgNode> list = getDataSource().getSelectedList();

        if (list != null && list.size() > 0) {
            for (OrgNode member : list) {
                if (!TextUtils.isEmpty(member.getNodeId()) && !TextUtils.isEmpty(mCurrentId)
                        && !mCurrentId.equals(member.getNodeId())) {
                    contactList.put(member.getNodeId(), member.getType());
                }
            }
        }
        // With nothing left to send, the loading indicator is dismissed and the server is never
        // called, without any message.
        if (contactList.isEmpty()) {
            dismissLoading();
            return;
        }
        ContactManager.addFavoriteGroup(mFavoriteGroupName, contactList, new CallBack<Boolean, Integer>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!isAdded()){
                    return;
                }
                dismissLoading();
                // A false result only hides the indicator: no toast, and the screen stays open.
                if (result) {
                    ToastUtil.toast(mActivity, R.string.add_success);
                    AppRuntime.getInstance().postEvent(UiEvent.CLOSE_ADD_FAVORITE);
                }
            }

            @Override
            public void onFailure(Integer retField) {
                super.onFailure(retField);
                if (!isAdded()){
                    return;
                }
                dismissLoading();
                // FavoriteError turns the returned code into a message. A null code shows nothing.
                if (retField != null) {
                    ToastUtil.toast(mActivity, FavoriteError.getAddOrEditFavoriteErrorMsg(getResources(),
                            retField));
                }
            }
        });
    }

    /**
     * Uses the same filtering as addFavoriteContact, but submits against the existing group's id
     * and its current data name.
     */
    private void editFavoriteContact() {
        showLoading(false);
        LinkedHashMap<String, Integer> contactList = new LinkedHashMap<>();
        List<OrgNode> list = getDataSource().getSelectedList();

        if (list != null && list.size() > 0) {
            for (OrgNode member : list) {
                if (!TextUtils.isEmpty(member.getNodeId()) && !TextUtils.isEmpty(mCurrentId)
                        && !mCurrentId.equals(member.getNodeId())) {
                    contactList.put(member.getNodeId(), member.getType());
                }
            }
        }
        if (contactList.isEmpty()) {
            dismissLoading();
            return;
        }
        ContactManager.editFavoriteGroup(mFavoriteNode.getData().getName(), mFavoriteNode.getNodeId(), contactList, new CallBack<Boolean, Integer>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!isAdded()){
                    return;
                }
                dismissLoading();
                if (result) {
                    ToastUtil.toast(mActivity, R.string.edit_success);
                    AppRuntime.getInstance().postEvent(UiEvent.CLOSE_ADD_FAVORITE);
                }
            }

            @Override
            public void onFailure(Integer retField) {
                super.onFailure(retField);
                if (!isAdded()){
                    return;
                }
                dismissLoading();
                if (retField != null) {
                    ToastUtil.toast(mActivity, FavoriteError.getAddOrEditFavoriteErrorMsg(getResources(),
                            retField));
                }
            }
        });

    }

}
