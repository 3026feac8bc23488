/*
 * Base for fragments that show an expandable contact tree with an organization group and a
 * favorites group, optionally with checkboxes for picking meeting members. initView registers org
 * and favorite listeners, builds a ContactLoader over the subclass's data source, and wires it as
 * the list adapter and as the click and selection target. Listener callbacks post handler messages
 * that re-run requestOrgData or requestFavoriteData. Each request first asks ContactManager
 * whether its feature is available and starts a load only then. Selection changes go through the
 * data source's select, cancelSelected and toggleSelected callbacks, after which the list is
 * repainted and the selected-member label is refreshed.
 */
package com.lanvilio.videophone.contact;

import android.content.ClipboardManager;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.NotifyManager;
import com.lanvilio.common.data.ContactGroup;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.listener.FavoriteListener;
import com.lanvilio.common.listener.OrgListener;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.organize.CCV2OrganizeActivity;
import com.lanvilio.videophone.organize.adapter.ContactLoader;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.view.ConfirmDialog;
import com.lanvilio.videophone.view.PinnedHeaderExpandableListView;

import java.util.List;

public abstract class CCV2BaseMainFragment extends BaseFragment implements PinnedHeaderExpandableListView.OnGroupClickListener,
        PinnedHeaderExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener, ContactLoader.OnModelSelectedListener, View.OnClickListener {
    private static final String TAG = CCV2BaseMainFragment.class.getSimpleName();
    /**
     * Listener callbacks send these codes rather than loading directly, so reloads run from
     * handleMessage.
     */
    private static final int MSG_REQUEST_ORG_DATA = 200;
    private static final int MSG_REQUEST_FAVORITE_DATA = 201;

    protected PinnedHeaderExpandableListView mExpandableListView;
    protected ContactLoader mContactLoader;
    /**
     * Set from loadFavorite and loadOrg so subclasses can cancel them on destroy.
     */
    protected AsyncTask mFavoriteLoadTask;
    protected AsyncTask mOrgLoadTask;
    protected TextView mTvSelectedMember, mTvGoMeeting;
    protected View mLayoutSearch, mLayoutBottomMenu;
    protected String mCurrentId;

    /**
     * All three org events lead to the same full org reload.
     */
    private OrgListener mOrgListener = new OrgListener() {
        @Override
        public void orgUpdateFinish() {
            mHandler.sendEmptyMessage(MSG_REQUEST_ORG_DATA);
        }

        @Override
        public void orgCloudContactEnableStatusChanged(boolean result) {
            mHandler.sendEmptyMessage(MSG_REQUEST_ORG_DATA);
        }

        @Override
        public void orgNodeChanged() {
            mHandler.sendEmptyMessage(MSG_REQUEST_ORG_DATA);
        }
    };

    /**
     * Both favorite events lead to the same favorites reload.
     */
    private FavoriteListener mFavoriteListener = new FavoriteListener() {
        @Override
        public void favoriteContactAvailableChanged(boolean result) {
            mHandler.sendEmptyMessage(MSG_REQUEST_FAVORITE_DATA);
        }

        @Override
        public void favoriteContactUpdateResult(boolean succeed) {
            mHandler.sendEmptyMessage(MSG_REQUEST_FAVORITE_DATA);
        }

    };

    @Override
    protected int getLayoutResID() {
        return R.layout.layout_contacts_organize;
    }

    @Override
    protected void initView(View view) {
        // Both listeners are unregistered again in onDestroy.
        NotifyManager.instance().registOrgLsnr(mOrgListener);
        NotifyManager.instance().registFavoriteLsnr(mFavoriteListener);
        mLayoutSearch = view.findViewById(R.id.layout_search);
        mLayoutBottomMenu = view.findViewById(R.id.layout_bottom_menu);
        mExpandableListView = (PinnedHeaderExpandableListView) view.findViewById(R.id.contact_organize_list);
        mExpandableListView.setEmptyView(findViewById(R.id.layout_empty));
        // The subclass hooks are called here, so isSelectable, isExcludeVMR and getDataSource must
        // already work when initView runs.
        mContactLoader = new ContactLoader(getContext(), isSelectable(), isExcludeVMR(), getDataSource());
        // Binding connects the data source to this loader; the matching unbind is done in
        // onDestroy.
        if(getDataSource()!=null){
            getDataSource().bindAdapter(mContactLoader);
        }
        mContactLoader.setModelSelectedListener(this);
        mExpandableListView.setAdapter(mContactLoader);
        mExpandableListView.setOnChildClickListener(this);
        mExpandableListView.setOnItemLongClickListener(this);
        mExpandableListView.setOnGroupClickListener(this);
        view.findViewById(R.id.layout_search).setOnClickListener(this);
        mTvSelectedMember = (TextView) view.findViewById(R.id.tv_selected_member);
        mTvSelectedMember.setOnClickListener(this);
        mTvGoMeeting = (TextView) view.findViewById(R.id.btn_go_meeting);
        mTvGoMeeting.setOnClickListener(this);
        // Shows the current selection count before any data has loaded.
        refreshSelectedMember();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repainting on resume makes rows and the count match the data source's selection state
        // after returning to this screen.
        if (mContactLoader != null) {
            mContactLoader.notifyDataSetChanged();
        }
        refreshSelectedMember();
    }

    @Override
    public void onDestroy() {
        // Teardown undoes initView's setup before the superclass destroys the fragment.
        if(getDataSource()!=null){
            getDataSource().unBindAdapter(mContactLoader);
        }
        NotifyManager.instance().unRegistOrgLsnr(mOrgListener);
        NotifyManager.instance().unRegistFavoriteLsnr(mFavoriteListener);
        super.onDestroy();
    }

    /**
     * Both requests are asynchronous, so the favorites and org groups may fill in either order.
     */
    public void requestData() {
        requestFavoriteData();
        requestOrgData();
    }

    protected void requestOrgData() {
        // The org group row is added at once, before availability is known; only the load itself
        // waits for the cloud check.
        mContactLoader.addOrgGroup();
        expandGroup();
        ContactManager.isCloudContactAvaileable(new CallBack<Boolean, Void>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The callback can arrive after the fragment has left its activity, and isAdded
                // stops it from touching the loader then.
                if (!isAdded()) {
                    return;
                }
                if (aBoolean) {
                    mOrgLoadTask = mContactLoader.loadOrg();
                }
            }
        });
    }

    protected void requestFavoriteData() {
        ContactManager.isFavoriteAvaileable(new CallBack<Boolean, Void>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (!isAdded()) {
                    return;
                }
                if (aBoolean) {
                    // Unlike the org group, the favorites group is added only when favorites are
                    // available.
                    mContactLoader.addFavoriteGroup();
                    mFavoriteLoadTask = mContactLoader.loadFavorite();
                }
            }
        });
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // Always returns true, which consumes the click so the list's default expand and collapse
        // never runs; the two-argument onGroupClick handles it instead.
        onGroupClick(expandableListView, groupPosition);
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child type 0 marks org-node rows, and the child position indexes the loader's flat org
        // node list; the size check skips positions past its end. Returning false leaves the click
        // unconsumed.
        int type = mContactLoader.getChildType(groupPosition, childPosition);
        if (type == 0) {
            List<OrgNode> orgNodeList;
            orgNodeList = mContactLoader.getOrgNodeList();
            if (orgNodeList != null && orgNodeList.size() > childPosition) {
                onOrgItemClick(orgNodeList.get(childPosition));
            }
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the flat adapter position to group and child; a long press on a group header
        // gives an INVALID_POSITION child and falls through to return false.
        long packedPos = mExpandableListView.getExpandableListPosition(position);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
        int childPosition = ExpandableListView.getPackedPositionChild(packedPos);
        if (childPosition != AdapterView.INVALID_POSITION) {
            int type = mContactLoader.getChildType(groupPosition, childPosition);
            List<OrgNode> orgNodeList = mContactLoader.getOrgNodeList();
            if (type == 0 && orgNodeList != null && orgNodeList.size() > childPosition) {
                final OrgNode childNode = orgNodeList.get(childPosition);
                // Type 10 nodes are the ones onOrgItemClick opens with onOrgClick; only other node
                // types get the copy-number dialog.
                if (childNode.getType() != 10) {
                    ConfirmDialog.createBuilder(mActivity).setConfirmButtonTitle(R.string.copy_contact_number)
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ConfirmDialog.ConfirmDialogListener() {

                                @Override
                                public void onConfirm(ConfirmDialog dialog, boolean contactOrCancel) {
                                    if (childNode != null) {
                                        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(getContext().CLIPBOARD_SERVICE);
                                        // Copies the node's serial number to the clipboard as
                                        // plain text, then confirms with a toast.
                                        cmb.setText(childNode.getSerialNumber());
                                        ToastUtil.toast(mActivity, mActivity.getString(R.string.had_copy));
                                    }
                                }
                            }).create().show(getFragmentManager());
                }
            }
            // A long press on a child is consumed even when no dialog is shown.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selected_member:
                onSelectedMemberButtonPress();
                break;
            case R.id.btn_go_meeting:
                onGoButtonPress();
                break;
            case R.id.layout_search:
                onSearchLayoutPress();
                break;
        }
    }

    protected void refreshSelectedMember() {
        if (isAdded() && getDataSource() != null && mTvSelectedMember != null) {
            int count = getDataSource().getSelectedMemberCount();
            // With zero or fewer selected, the label still shows the count but ignores taps.
            if (count <= 0) {
                mTvSelectedMember.setClickable(false);
            } else {
                mTvSelectedMember.setClickable(true);
            }
            mTvSelectedMember.setText(getString(R.string.selected_member, count));
        }
    }

    public ContactLoader getLoader() {
        return mContactLoader;
    }


    /**
     * Type 10 nodes open a nested organization screen, and every other type goes to onUserClick.
     */
    private void onOrgItemClick(OrgNode orgNode) {
        if (orgNode.getType() == 10) {
            onOrgClick(orgNode);
        } else {
            onUserClick(orgNode);
        }
    }

    protected void onGroupClick(ExpandableListView expandableListView, int groupPosition) {
        int groupType = mContactLoader.getGroupType(groupPosition);
        // Group type 0 expands or collapses in place without animation. Group type 1 opens the
        // favorites root in a separate screen, but only when the virtual root node has a non-empty
        // id.
        if (groupType == 0) {
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroup(groupPosition);
            } else {
                expandableListView.expandGroup(groupPosition, false);
            }
        } else if (groupType == 1) {
            OrgNode node = mContactLoader.getVirtualRootNode();
            if (node != null && !TextUtils.isEmpty(node.getNodeId())) {
                // isSelectable chooses between the meeting-now launcher and the idle launcher, the
                // same split onOrgClick uses.
                if (isSelectable()) {
                    CCV2OrganizeActivity.launcherForMeetingNow(getActivity(), getTitle(), mContactLoader.getRootFavoriteNode(), 1);
                } else {
                    CCV2OrganizeActivity.launcherForIdle(getActivity(), getTitle(), mContactLoader.getRootFavoriteNode(), 1);
                }
            }
        }
    }

    protected void onOrgClick(OrgNode orgNode) {
        if (isSelectable()) {
            CCV2OrganizeActivity.launcherForMeetingNow(getActivity(), getTitle(), orgNode, 0);
        } else {
            CCV2OrganizeActivity.launcherForIdle(getActivity(), getTitle(), orgNode, 0);
        }
    }

    protected void onUserClick(OrgNode orgNode) {
        // In selectable mode a user row toggles its selection; otherwise it opens the contact
        // detail screen for the node's id.
        if (mContactLoader.isSelectable()) {
            getDataSource().toggleSelected(orgNode, new CallBack<Void, Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    mContactLoader.notifyDataSetChanged();
                    refreshSelectedMember();
                }
            });
        } else {
            ContactDetailActivity.launcher(this, orgNode.getNodeId());
        }
    }

    @Override
    public void onGroupSelected(final int groupPosition, final CompoundButton compoundButton, final boolean check) {
        // A missing group flips the checkbox back, so it still shows the unchanged state.
        ContactGroup group = mContactLoader.getGroup(groupPosition);
        if (group != null) {
            if (check) {
                // Checking a group counts the group's total members against the limit; if over the
                // limit, the box is reverted and nothing is selected.
                if (checkSelectCountIfMaxLimit(group.getTotalCount())) {
                    compoundButton.toggle();
                    return;
                }
            }
        } else {
            compoundButton.toggle();
            return;
        }
        int groupType = group.getType();
        OrgNode orgNode = null;
        // Type 0 maps to the root org node and type 1 to the root favorite node; any other type
        // leaves orgNode null and nothing is selected or cancelled.
        if (groupType == 0) {
            orgNode = mContactLoader.getDataSource().getRootOrgNode();
        } else if (groupType == 1) {
            orgNode = mContactLoader.getDataSource().getRootFavoriteNode();
        }
        if (orgNode != null) {
            // The delayed spinner is dismissed in the callback, and only while the fragment is
            // still added.
            showLoadingDelay();
            if (check) {
                mContactLoader.getDataSource().select(orgNode, new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (!isAdded()) {
                            return;
                        }
                        dismissLoading();
                        mContactLoader.notifyDataSetChanged();
                        refreshSelectedMember();
                    }
                });
            } else {
                mContactLoader.getDataSource().cancelSelected(orgNode, new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (!isAdded()) {
                            return;
                        }
                        dismissLoading();
                        mContactLoader.notifyDataSetChanged();
                        refreshSelectedMember();
                    }
                });
            }
        }
    }

    @Override
    public void onChildSelected(final int groupPosition, final int childPosition, final CompoundButton compoundButton, final boolean check) {
        // Follows the same flow as onGroupSelected, except the limit check uses the child node's
        // own count.
        final OrgNode orgNode = mContactLoader.getChild(groupPosition, childPosition);
        if (check) {
            if (orgNode != null && checkSelectCountIfMaxLimit(orgNode.getData().getCount())) {
                compoundButton.toggle();
                return;
            }
        }
        if (orgNode != null) {
            showLoadingDelay();
            if (check) {
                mContactLoader.getDataSource().select(orgNode, new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (!isAdded()) {
                            return;
                        }
                        dismissLoading();
                        mContactLoader.notifyDataSetChanged();
                        refreshSelectedMember();
                    }
                });
            } else {
                mContactLoader.getDataSource().cancelSelected(orgNode, new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (!isAdded()) {
                            return;
                        }
                        dismissLoading();
                        mContactLoader.notifyDataSetChanged();
                        refreshSelectedMember();
                    }
                });
            }
        }

    }

    /**
     * Returns true when the current selection plus the new users plus the excluded models exceeds
     * 1499. Example: with 1400 selected and 50 excluded, adding 60 gives 1510, so the limit toast
     * appears and the caller reverts the checkbox; adding 49 gives 1499, which passes.
     */
    private boolean checkSelectCountIfMaxLimit(int userCount){
        int currentCount = mContactLoader.getDataSource().getSelectedMemberCount() +
                userCount + mContactLoader.getDataSource().getExcludeModelList().size();
        if (currentCount > 1499) {
            ToastUtil.toast(getActivity(), getString(R.string.toast_invite_user_limit_msg, 1499));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_ORG_DATA:
                requestOrgData();
                break;
            case MSG_REQUEST_FAVORITE_DATA:
                requestFavoriteData();
                break;
        }
        // The message is passed to the superclass even after it has been handled here.
        return super.handleMessage(msg);
    }

    /**
     * Empty hooks that subclasses override as needed; CCV2MainFragment overrides search and
     * expandGroup.
     */
    protected void onSearchLayoutPress(){}
    protected void onSelectedMemberButtonPress() {

    }
    protected void onGoButtonPress() {
    }

    protected void expandGroup() {

    }

    /**
     * These hooks are read in initView when the loader is built, and getDataSource is read again
     * in the selection and teardown paths.
     */
    public abstract boolean isSelectable();

    public abstract boolean isExcludeVMR();

    public abstract String getTitle();

    public abstract OrgNodeDataSourceImpl getDataSource();
}
