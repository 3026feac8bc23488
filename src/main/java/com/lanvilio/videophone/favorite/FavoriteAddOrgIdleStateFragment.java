/*
 * Reuses the organization-tree picker to add contacts to a favorites group, either creating a new
 * group by name or editing an existing favorite node. The mode is fixed at creation: each public
 * newInstance sets only one of the group name and the favorite node, and onGoButtonPress branches
 * on whether the node was restored. On confirm, the nodes selected in mSourceManager are turned
 * into an id-to-type map and sent to ContactManager. A successful result posts CLOSE_ADD_FAVORITE.
 */
package com.lanvilio.videophone.favorite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.FavoriteError;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.meetingnow.MeetingNowSelectedOrganizeActivity;
import com.lanvilio.videophone.organize.CCV2OrganizeBaseFragment;
import com.lanvilio.videophone.organize.datasource.FavoriteContactsSourceManager;
import com.lanvilio.videophone.organize.search.OrganizeSearchActivity;
import com.lanvilio.videophone.service.UiEvent;

import java.util.LinkedHashMap;
import java.util.List;

public class FavoriteAddOrgIdleStateFragment extends CCV2OrganizeBaseFragment {
    private final static String TAG = FavoriteAddOrgIdleStateFragment.class.getSimpleName();

    private String mFavoriteGroupName;
    private OrgNode mFavoriteNode;

    public static FavoriteAddOrgIdleStateFragment newInstance(OrgNode currentOrgNode, String favoriteGroupName, int orgType) {
        return newInstance(currentOrgNode, favoriteGroupName, null, orgType);
    }

    public static FavoriteAddOrgIdleStateFragment newInstance(OrgNode currentOrgNode, OrgNode favoriteNode, int orgType) {
        return newInstance(currentOrgNode, null, favoriteNode, orgType);
    }

    /**
     * The node objects and the source manager are not put into the Bundle directly. They are
     * stored in TempValueManager and only the returned keys are saved; initView resolves the
     * favorite node again from its key.
     */
    private static FavoriteAddOrgIdleStateFragment newInstance(OrgNode currentOrgNode, String favoriteGroupName, OrgNode favoriteNode, int orgType) {
        Bundle args = new Bundle();
        String nodeKey = TempValueManager.getInstance().putValue(currentOrgNode);
        String nodeKey2 = TempValueManager.getInstance().putValue(favoriteNode);
        args.putString("currentOrgNode", nodeKey);
        args.putBoolean("isSelectable", true);
        args.putString("title", AppWrapper.getApp().getResources().getString(R.string.add_contact));
        args.putInt("OrgType", orgType);
        args.putString("favoriteGroupName", favoriteGroupName);
        args.putString("data", nodeKey2);
        args.putString("sourceManager", TempValueManager.getInstance().putValue(FavoriteContactsSourceManager.getInstance()));
        FavoriteAddOrgIdleStateFragment fragment = new FavoriteAddOrgIdleStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Bundle.getString returns the default for a stored null as well as for a missing key. The
        // edit overload stores a null name, so it yields an empty string here.
        mFavoriteGroupName = getArguments().getString("favoriteGroupName", "");
        String favoriteKey = getArguments().getString("data");
        mFavoriteNode = (OrgNode) TempValueManager.getInstance().getValue(favoriteKey);

        mLayoutBottomSpace.setVisibility(View.GONE);
        mLayoutBottomMenu.setVisibility(View.VISIBLE);
        mBtnGoMeeting.setText(R.string.confirm);
    }

    @Override
    protected void beforeInitView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onFavoriteGroupEdit(OrgNode node) {

    }

    @Override
    protected void onSearchLayoutPress() {
        // Search is launched with the same source manager object, passing the node when editing
        // and the group name when adding.
        if (mFavoriteNode != null) {
            OrganizeSearchActivity.launcher(this, mFavoriteNode, mSourceManager);
        } else {
            OrganizeSearchActivity.launcher(this, mFavoriteGroupName, mSourceManager);
        }
    }

    @Override
    public boolean isExcludeVMR() {
        return true;
    }

    @Override
    protected void refreshSelectedMember() {
        super.refreshSelectedMember();
    }

    @Override
    protected void onLeftButtonPress() {
        getActivity().onBackPressed();
    }

    @Override
    protected void onSelectedMemberButtonPress() {
        // The selected-members screen receives the same source manager, so it shows the current
        // selection.
        MeetingNowSelectedOrganizeActivity.launcher(getContext(), mSourceManager);
    }

    @Override
    protected void onGoButtonPress() {
        // A restored favorite node means edit mode; otherwise a new group is created under
        // mFavoriteGroupName.
        if (mFavoriteNode != null) {
            editFavoriteContact();
        } else {
            addFavoriteContact();
        }
    }

    private void addFavoriteContact() {
        showLoading(false);
        String myId = ContactManager.getInstance().getMyId();
        // LinkedHashMap keeps the selection order and collapses duplicates: selected ids [A, me,
        // B, A] become {A, B}, with the later type winning for A. Empty ids and the user's own id
        // are skipped, and if myId itself is empty, every node is skipped.
        LinkedHashMap<String, Integer> contactNodeIdAndType = new LinkedHashMap<>();
        List<OrgNode> selectedList = mSourceManager.getSelectedList();
        if (selectedList != null && selectedList.size() > 0) {
            for (OrgNode selectedNode : selectedList) {
                if (!TextUtils.isEmpty(selectedNode.getNodeId()) && !TextUtils.isEmpty(myId) && !myId.equals(selectedNode.getNodeId())) {
                    contactNodeIdAndType.put(selectedNode.getNodeId(), selectedNode.getType());
                }
            }
        }
        if (contactNodeIdAndType.isEmpty()) {
            //添加或编辑收藏联系人均不包括选择自己,若没有其他联系人，不发起网络请求
            dismissLoading();
            return;
        }
        ContactManager.addFavoriteGroup(mFavoriteGroupName, contactNodeIdAndType, new CallBack<Boolean, Integer>() {
            @Override
            public void onSuccess(Boolean data) {
                // The request is asynchronous, so if the fragment has been detached, the result is
                // dropped without touching views or resources.
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                // A false result only clears the loading indicator; the toast and the close event
                // are sent only on true.
                if (data) {
                    ToastUtil.toast(mActivity, R.string.add_success);
                    AppRuntime.getInstance().postEvent(UiEvent.CLOSE_ADD_FAVORITE);
                }
            }

            @Override
            public void onFailure(Integer info) {
                super.onFailure(info);
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                // A null error code gives no message; otherwise FavoriteError maps the code to
                // text.
                if (info != null) {
                    ToastUtil.toast(mActivity, FavoriteError.getAddOrEditFavoriteErrorMsg(getResources(), info));
                }
            }
        });
    }

    private void editFavoriteContact() {
        showLoading(false);
        String myId = ContactManager.getInstance().getMyId();
        LinkedHashMap<String, Integer> contactNodeIdAndType = new LinkedHashMap<>();
        List<OrgNode> selectedList = mSourceManager.getSelectedList();
        if (selectedList != null && selectedList.size() > 0) {
            for (OrgNode selectedNode : selectedList) {
                if (!TextUtils.isEmpty(selectedNode.getNodeId()) && !TextUtils.isEmpty(myId) && !myId.equals(selectedNode.getNodeId())) {
                    contactNodeIdAndType.put(selectedNode.getNodeId(), selectedNode.getType());
                }
            }
        }
        if (contactNodeIdAndType.isEmpty()) {
            //添加或编辑收藏联系人均不包括选择自己,若没有其他联系人，不发起网络请求
            dismissLoading();
            return;
        }

        // mFavoriteNode is non-null here because onGoButtonPress only calls this method in edit
        // mode. The group keeps its current name and is identified by its node id.
        ContactManager.editFavoriteGroup(mFavoriteNode.getData().getName(), mFavoriteNode.getNodeId(), contactNodeIdAndType, new CallBack<Boolean, Integer>() {
            @Override
            public void onSuccess(Boolean data) {
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                if (data) {
                    ToastUtil.toast(mActivity, R.string.edit_success);
                    AppRuntime.getInstance().postEvent(UiEvent.CLOSE_ADD_FAVORITE);
                }
            }

            @Override
            public void onFailure(Integer info) {
                super.onFailure(info);
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                if (info != null) {
                    ToastUtil.toast(mActivity, FavoriteError.getAddOrEditFavoriteErrorMsg(getResources(), info));
                }
            }
        });
    }
}
