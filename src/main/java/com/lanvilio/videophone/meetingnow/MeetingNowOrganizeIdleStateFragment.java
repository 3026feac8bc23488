/*
 * Shows the organization tree for picking people to start an instant meeting, and keeps the picks
 * in the shared MeetingNowSourceManager singleton. initView registers a UiObserver and loads the
 * user's own node. When that node arrives, it is disabled and put in the exclude list, and only
 * then is the tree data requested. The Go button fetches full data for the picks and starts the
 * meeting. The selected-members and search buttons open screens that work on the same singleton,
 * which onDestroy clears before removing the observer.
 */
package com.lanvilio.videophone.meetingnow;

import android.app.Activity;
import android.view.View;

import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.contact.CCV2BaseMainFragment;
import com.lanvilio.videophone.organize.datasource.MeetingNowSourceManager;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.organize.search.OrganizeSearchActivity;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.UiObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * CCV2立即开会首页，组织搜索界面
 */

public class MeetingNowOrganizeIdleStateFragment extends CCV2BaseMainFragment {


    /**
     * Redraws the tree when meeting contact data changes elsewhere, so the check marks follow the
     * shared selection.
     */
    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void notifyMeetingContactData() {
            mContactLoader.notifyDataSetChanged();
        }
    };

    @Override
    protected void initView(View view) {
        super.initView(view);
        AppRuntime.getInstance().addObserver(mUiObserver);
        loadMeetNowContactData();
    }

    private void loadMeetNowContactData() {
        // Because the retry below calls back into this method, this check also ends the retry loop
        // once the fragment is detached.
        if (!isAdded()){
            return;
        }
        mContactLoader.addOrgGroup();
        ContactManager.getInstance().getMyInfo(new CallBack<OrgNode, String>() {
            @Override
            public void onSuccess(OrgNode data) {
                if (!isAdded()){
                    return;
                }
                if (data == null){
                    return;
                }
                // The own node id goes into the inherited mCurrentId before the tree is requested.
                mCurrentId = data.getNodeId();
                //禁用自己
                data.setEnabled(false);
                List<OrgNode> list = new ArrayList<>();
                list.add(data);
                mContactLoader.getDataSource().setExcludeModelList(list);
                // Requested only after the exclude list is set, so the first load already shows
                // the user as unselectable.
                requestData();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // Retries once a second with no limit while the fragment stays added; for example,
                // three failures in a row delay the tree by about 3 s.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMeetNowContactData();
                    }
                },1000);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mContactLoader is checked because this hint can arrive before initView has run; an empty
        // org list shows a spinner and posts a cloud contact list fetch.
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
        // Posted so the expansion runs after the list view has laid out its groups; getGroupIndex
        // gives -1 when that group is absent, and then nothing is expanded.
        mExpandableListView.post(new Runnable() {
            @Override
            public void run() {
                int index = mContactLoader.getGroupIndex(0);
                if (index != -1){
                    mExpandableListView.expandGroup(index);
                }
            }
        });
    }

    @Override
    public OrgNodeDataSourceImpl getDataSource() {
        return MeetingNowSourceManager.getInstance();
    }

    @Override
    protected void onSelectedMemberButtonPress() {
        MeetingNowSelectedOrganizeActivity.launcher(getActivity(), getDataSource());
    }

    @Override
    protected void onGoButtonPress() {
        // startMeeting reads the selected list before reset clears the shared selection, so these
        // two calls stay in this order.
        startMeeting();
        getDataSource().reset();
        //为了刷新 item 选中状态
        mContactLoader.notifyDataSetChanged();
    }

    private void startMeeting() {
         final List<OrgNode> list = getDataSource().getSelectedList();
        showLoading(false);
        // Full data for every selected node is fetched before the call starts; on failure only the
        // spinner is hidden and no meeting starts.
        ContactManager.getInstance().getOrgNodeListData(list, true, new CallBack<List<OrgNode>, Void>() {
            @Override
            public void onSuccess(List<OrgNode> data) {
                if (!isAdded()){
                    return;
                }
                dismissLoading();
                CallUtils.startMeeting((Activity) getContext(),data,true);
                mContactLoader.getDataSource().reset();
            }

            @Override
            public void onFailure(Void o) {
                super.onFailure(o);
                dismissLoading();
            }
        });
    }

    @Override
    protected void onSearchLayoutPress() {
        // Passes request code 2 and the same singleton, so picks made in search land in this
        // screen's selection.
        OrganizeSearchActivity.launcher(this,2, MeetingNowSourceManager.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The source is a singleton, so without this reset the picks would still be selected the
        // next time the screen opens.
        getDataSource().reset();
        if (mContactLoader != null) {
            mContactLoader.notifyDataSetChanged();
        }
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    @Override
    public String getTitle() {
        return null;
    }

}
