/*
 * Shows the organization and favorite contact tree in a fragment whose selection is switched off.
 * newInstance stores the node and the ContactsSourceManager singleton in TempValueManager and puts
 * only the returned keys into the arguments. Long presses are routed so that type-10 nodes in
 * favorite mode open an edit/delete sheet and everything else goes to the base handler. The
 * fragment listens to CrumbStacks from onResume. It stops listening before it launches the
 * favorite add or edit screens, and the closeAddFavorite UI event reattaches it and rebuilds the
 * crumb trail. Deleting a favorite group runs through a confirm dialog, then ContactManager, then
 * a reload of the current node.
 */
package com.lanvilio.videophone.organize;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lanvilio.base.dialog.YDialog;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.favorite.FavoriteActivity;
import com.lanvilio.videophone.favorite.FavoriteGroupAddActivity;
import com.lanvilio.videophone.organize.datasource.ContactsSourceManager;
import com.lanvilio.videophone.organize.render.OrgNodeRender;
import com.lanvilio.videophone.organize.search.OrganizeSearchActivity;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.service.UiObserver;
import com.lanvilio.videophone.view.ActionSheet;
import com.lanvilio.videophone.view.CrumbStacks;

import java.util.LinkedHashMap;

public class CCV2OrganizeIdleFragment extends CCV2OrganizeBaseFragment {
    private static final String TAG = "CCV2OrganizeIdleFragment";

    /**
     * One dialog is reused for every delete request: it is built on the first request, and later
     * requests only swap its positive listener and show it again.
     */
    private YDialog mYDialog;

    /**
     * When not in selectable mode, this rejoins the crumb stack that onClick and
     * onFavoriteGroupEdit left. It then clears the stack and rebuilds it as the parent crumbs
     * followed by the current node on top.
     */
    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeAddFavorite() {
            if (!isSelectable) {
                CrumbStacks.getInstance().addOnStackChangedListener(CCV2OrganizeIdleFragment.this);
                CrumbStacks.getInstance().cleanStack();
                addParentCrumb(mCurrentOrgNode);
                CrumbStacks.getInstance().pushItem(mCurrentOrgNode.getNodeId(),
                        OrgNodeRender.getOrgNodeDisplayName(mActivity, mCurrentOrgNode), 0, false);
            }
        }
    };

    public static CCV2OrganizeIdleFragment newInstance(OrgNode currentOrgNode, int orgType) {
        Bundle args = new Bundle();
        // The node is passed as a TempValueManager key string rather than as a parcel, and the
        // source manager is passed the same way.
        args.putString(OrgConstant.KEY_CURRENT_ORG_NODE, TempValueManager.getInstance().putValue(currentOrgNode));
        // Selection is fixed off for this fragment, and the title is left null.
        args.putBoolean(OrgConstant.KEY_IS_SELECTABLE, false);
        args.putInt(OrgConstant.KEY_TYPE, orgType);
        args.putString(OrgConstant.KEY_TITLE, null);
        args.putString(OrgConstant.KEY_SOURCE_MANAGER, TempValueManager.getInstance().putValue(ContactsSourceManager.getInstance()));
        CCV2OrganizeIdleFragment fragment = new CCV2OrganizeIdleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void beforeInitView() {

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In selectable mode a long press is not consumed, so it has no effect here.
                if (mOrganizeListAdapter.isSelectable()) {
                    return false;
                }
                if (parent.getItemAtPosition(position) instanceof OrgNode) {
                    OrgNode orgNode = (OrgNode) parent.getItemAtPosition(position);
                    // Only type-10 nodes in favorite mode get the edit/delete sheet. Any other
                    // OrgNode falls through to the base long-click handler, and items that are not
                    // OrgNodes are ignored.
                    if (orgNode.getType() == 10 && mIsFavoriteMode) {
                        onFavoriteItemLongClick(orgNode);
                        return true;
                    }
                    return onLongClickListItem(parent, view, position, id);
                }
                return false;
            }
        });
        // Registered once the view exists and removed in onDestroy, so closeAddFavorite events
        // reach this fragment only during that span.
        AppRuntime.getInstance().addObserver(mUiObserver);
        mLayoutBottomSpace.setVisibility(View.GONE);
        mLayoutBottomMenu.setVisibility(View.GONE);
        // In favorite mode the list shows a favorites-specific empty tip, and the right title
        // button becomes "add", handled by onClick below.
        if (mIsFavoriteMode) {
            mTvEmptyTitle.setText(R.string.favorite_contact_empty_tip);
            mListView.setEmptyView(mEmptyView);
            setTitleBarText(2, R.string.add);
            setTitleBarOnClickListener(2, this);
        }
    }

    @Override
    public boolean isExcludeVMR() {
        return false;
    }

    public void onFavoriteItemLongClick(final OrgNode orgNode) {
        // The order of the titles sets the indexes seen in onOtherButtonClick: 0 is edit and 1 is
        // delete.
        String[] titles = {mActivity.getString(R.string.favorite_group_edit),
                mActivity.getString(R.string.favorite_group_delete)};
        ActionSheet.createBuilder(mActivity).setAnimationEnable(true).setCancelableOnTouchOutside(true)
                .setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(titles)
                .setListener(new ActionSheet.ActionSheetListener() {
                    // Cancelling or touching outside only dismisses the sheet and takes no action.
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            onFavoriteGroupEdit(orgNode);
                        } else if (index == 1) {
                            onFavoriteGroupDelete(orgNode);
                        }
                    }
                }).create().show(mActivity.getSupportFragmentManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    @Override
    protected void onSearchLayoutPress() {
        OrganizeSearchActivity.launcher(getContext());
    }

    @Override
    protected void onLeftButtonPress() {
        // A detached fragment has no activity, so the back press is skipped.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected void onFavoriteGroupEdit(OrgNode orgNode) {
        // Nothing happens for a missing node, a node without data, or a node whose data has an
        // empty name.
        if (orgNode == null || orgNode.getData() == null || TextUtils.isEmpty(orgNode.getData().getName())) {
            return;
        }
        // Stops crumb updates while the editor is open. closeAddFavorite reattaches the listener
        // when that screen reports back.
        CrumbStacks.getInstance().removeOnStackChangedListener(this);
        FavoriteGroupAddActivity.launcherForEdit(getActivity(), orgNode);
    }

    @Override
    protected void onFavoriteGroupDelete(OrgNode orgNode) {
        // A final copy lets the anonymous listener capture the node.
        final OrgNode finalOrNode = orgNode;
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFavorite(finalOrNode);
            }
        };
        // The first request builds a dialog that can't be cancelled. Later requests only rebind
        // the listener to the new node, and a request that arrives while the dialog is already
        // showing is dropped.
        if (mYDialog == null) {
            mYDialog = new YDialog(mActivity);
            mYDialog.setMessage(R.string.favorite_group_delete_msg);
            mYDialog.setPositiveButton(positiveListener);
            mYDialog.setCancelable(false);
            mYDialog.show();
        } else {
            if (!mYDialog.isShowing()) {
                mYDialog.setPositiveButton(positiveListener);
                mYDialog.show();
            }
        }
    }

    /**
     * The loading indicator is shown before the request and hidden in both callbacks.
     */
    private void deleteFavorite(OrgNode orgNode) {
        showLoading(false);
        // Maps each direct child's node id to its type, in child order. It is empty when the group
        // has no children, and a repeated child id keeps one entry with the last child's type.
        LinkedHashMap<String, Integer> favorateInfoMap = new LinkedHashMap<>();
        if (orgNode.getChildren() != null && !orgNode.getChildren().isEmpty()) {
            for (OrgNode child : orgNode.getChildren()) {
                favorateInfoMap.put(child.getNodeId(), child.getType());
            }
        }
        ContactManager.deleteFavoriteGroup(orgNode.getNodeId(), favorateInfoMap, new CallBack<Boolean, Void>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The result can arrive after the fragment is detached. In that case
                // mActivity-based UI work is skipped.
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                ToastUtil.toast(mActivity, R.string.delete_success);
                // Reloading the current node removes the deleted group from the list.
                reloadOrgNode();
            }

            @Override
            public void onFailure(Void aVoid) {
                super.onFailure(aVoid);
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                ToastUtil.toast(mActivity, R.string.delete_failure);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts again each time the fragment resumes, which undoes the removals made
        // before launching the favorite screens.
        CrumbStacks.getInstance().addOnStackChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // + 按钮
        int id = v.getId();
        // This is the "+" title button. A current node whose parent is the virtual root is at the
        // top favorite level, so it creates a new group. Any deeper node opens the favorite picker
        // for that node instead.
        if (id == R.id.title_rl_right) {
            CrumbStacks.getInstance().removeOnStackChangedListener(this);
            if (mCurrentOrgNode.getParent() != null && OrgConstant.VIRTUAL_ROOT_NODE_ID.equals(mCurrentOrgNode.getParent().getNodeId())) {
                FavoriteGroupAddActivity.launcherForAdd(getActivity());
            } else {
                FavoriteActivity.launcher(getActivity(), mCurrentOrgNode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 1002 for request 1001 with data acts. It finishes the host activity and
        // posts the close-detail event, which carries the "number" extra as a one-element array.
        if (resultCode == 1002) {
            if (requestCode == 1001) {
                if (data != null) {
                    mActivity.finish();
                    String param = data.getStringExtra("number");
                    AppRuntime.getInstance().postEvent(UiEvent.CLOSE_CONTACT_DETAIL_FRAGMENT, new String[]{param});
                }
            }
        }
    }
}
