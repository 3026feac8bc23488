/*
 * Lets the user pick organization members and start an instant meeting with them. newInstance
 * stores the starting node and the shared MeetingNowSourceManager instance in TempValueManager,
 * and puts only the returned keys into the arguments, together with the type and a selectable
 * flag. The search screen and the selected-members screen are opened on the same selection source.
 * The go button reads that selection, resolves it through ContactManager and hands the result to
 * CallUtils.startMeeting, then clears the selection.
 */
package com.lanvilio.videophone.meetingnow.org;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.meetingnow.MeetingNowSelectedOrganizeActivity;
import com.lanvilio.videophone.organize.CCV2OrganizeBaseFragment;
import com.lanvilio.videophone.organize.datasource.MeetingNowSourceManager;
import com.lanvilio.videophone.organize.search.OrganizeSearchActivity;

import java.util.List;

public class MeetingNowOrgIdleStateFragment extends CCV2OrganizeBaseFragment {

    private static final String TAG = "MeetingNowOrgIdleStateFragment";

    public static MeetingNowOrgIdleStateFragment newInstance(OrgNode orgNode, int type) {
        Bundle args = new Bundle();

        String orgNodeKey = TempValueManager.getInstance().putValue(orgNode);
        args.putString("currentOrgNode", orgNodeKey);
        // Always true here, so this screen opens in selection mode.
        args.putBoolean("isSelectable", true);
        args.putString("title", null);
        args.putInt("OrgType", type);

        // The singleton is stored rather than a new manager, so the selection made here is the
        // same one the search screen opened in onSearchLayoutPress works on.
        String dataSourceKey = TempValueManager.getInstance().putValue(MeetingNowSourceManager.getInstance());
        args.putString("sourceManager", dataSourceKey);

        MeetingNowOrgIdleStateFragment fragment = new MeetingNowOrgIdleStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // 隐藏底部间隔，显示底部菜单
        mLayoutBottomSpace.setVisibility(View.GONE);
        mLayoutBottomMenu.setVisibility(View.VISIBLE);
    }

    @Override
    protected void beforeInitView() {
    }

    @Override
    protected void onSearchLayoutPress() {
        OrganizeSearchActivity.launcher(this,
                2,
                MeetingNowSourceManager.getInstance());
    }

    @Override
    protected void onLeftButtonPress() {
        // getActivity() returns null once the fragment is detached, so a late press does nothing.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected void onSelectedMemberButtonPress() {
        MeetingNowSelectedOrganizeActivity.launcher(getContext(), mSourceManager);
    }

    @Override
    protected void onGoButtonPress() {
        startMeeting();
    }

    // 启动即时会议
    private void startMeeting() {
        List<OrgNode> selectedList = mSourceManager.getSelectedList();
        showLoading();
        // The loading indicator stays up until one of the two callbacks runs, and both of them
        // dismiss it.
        ContactManager.getInstance().getOrgNodeListData(selectedList, true, new CallBack<List<OrgNode>, Void>() {
            @Override
            public void onSuccess(List<OrgNode> cloneOrgNodeList) {
                dismissLoading();
                // The lookup may finish after the fragment was removed.
                if (!isAdded()) {
                    return;
                }
                // The meeting gets the list returned by the lookup, not the raw selection read
                // from mSourceManager.
                CallUtils.startMeeting((Activity) getContext(), cloneOrgNodeList, true);
                // Clearing the selection after the meeting starts means the next visit begins with
                // nothing selected.
                mSourceManager.reset();
            }

            @Override
            public void onFailure(Void response) {
                // On failure no meeting starts and the selection is kept, so the user can press go
                // again.
                super.onFailure(response);
                dismissLoading();
            }
        });
    }

    @Override
    public boolean isExcludeVMR() {
        return true;
    }
}
