/*
 * Lets the user pick people from the organization and contact tree during a call and invite them
 * into the meeting. Picks are kept in the shared MeetingInviteSourceManager data source. The same
 * source is handed to the child dialogs for the selected list, organization drill-down and search,
 * and their dismiss callbacks refresh this screen and can start an invite. At startup the user's
 * own node is fetched, disabled and excluded before data is requested, so the user cannot invite
 * themselves. invite() resolves the selected nodes asynchronously into serial numbers and reports
 * the outcome through OnInviteListener.
 */
package com.lanvilio.videophone.meetingnow.invite;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanvilio.common.CallBack;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarDialogFragment;
import com.lanvilio.videophone.contact.CCV2BaseMainFragment;
import com.lanvilio.videophone.organize.datasource.MeetingInviteSourceManager;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.organize.search.OrgMeetInviteSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class MeetingInviteContactStateFragment extends CCV2BaseMainFragment implements TitleBarDialogFragment.OnFragmentDismissListener, MeetingInviteSearchFragment.MeetingNowInviteSearchListener {

    private TextView mInviteBtn;
    private OnInviteListener mOnInviteListener;

    /**
     * Contract for the host: invite() calls onCancel when there is no call session or the selected
     * list is null. Otherwise it calls onSuccess when inviteMembers returns true, and onError when
     * it returns false or the node lookup fails.
     */
    public interface OnInviteListener {
        boolean inviteMembers(String[] inviteMemberIDs);

        void onSuccess();

        void onError();

        void onCancel();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // mLayoutBottomMenu comes from the base fragment; it is made visible because it holds the
        // invite button found next.
        mLayoutBottomMenu.setVisibility(View.VISIBLE);
        mInviteBtn = (TextView) view.findViewById(R.id.btn_go_meeting);
        mInviteBtn.setOnClickListener(this);
        mInviteBtn.setText(R.string.meeting_invite);
        // The Handler is created on the thread running initView, so call events for mCallAdapter
        // are handed to that thread; onDestroyView unregisters the same adapter.
        CallManager.getInstance().registerCallListener(mCallAdapter, new Handler());
        // The button starts disabled unless a meeting is already running; mCallAdapter enables it
        // later, once the call becomes a conference.
        mInviteBtn.setEnabled(CallManager.getInstance().isMeeting());
        ContactManager.getInstance().getMyInfo(new CallBack<OrgNode, String>() {
            @Override
            public void onSuccess(OrgNode myNode) {
                // The callback can arrive after the fragment is detached; returning here avoids
                // touching the loader of a removed fragment.
                if (!isAdded()) return;
                if (myNode == null) return;
                mCurrentId = myNode.getNodeId();
                // The own node is disabled and put in the exclude list before requestData, so the
                // reload leaves it out of the selectable entries. If myNode is null, requestData
                // is not called from here.
                myNode.setEnabled(false);
                List<OrgNode> nodeList = new ArrayList<>();
                nodeList.add(myNode);
                mContactLoader.getDataSource().setExcludeModelList(nodeList);
                requestData();
            }
        });
    }

    CallManager.CallAdapter mCallAdapter = new CallManager.CallAdapter() {
        @Override
        public void onCallUpdateToConference() {
            if (mInviteBtn != null) {
                mInviteBtn.setEnabled(true);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallManager.getInstance().unregisterCallListener(mCallAdapter);
    }

    @Override
    public String getTitle() {
        return this.getString(R.string.invite_member);
    }

    @Override
    public OrgNodeDataSourceImpl getDataSource() {
        // Returns the shared singleton, so a selection made here, in search or in a child dialog
        // is one and the same list.
        return MeetingInviteSourceManager.getInstance();
    }

    @Override
    protected void onSelectedMemberButtonPress() {
        // The dialog gets the same data source, so removals made there change this screen's
        // selection; its dismissal comes back through onDismiss.
        MeetingInviteOrgSelectedStateFragment meetingInviteSelectedFragment = MeetingInviteOrgSelectedStateFragment.newInstance(getDataSource());
        meetingInviteSelectedFragment.setOnFragmentDismissListener(this);
        meetingInviteSelectedFragment.show(getChildFragmentManager());
    }

    @Override
    protected void onGoButtonPress() {
        invite();
    }

    private void invite() {
        List<OrgNode> list = getDataSource().getSelectedList();
        // A missing call session is checked first, so with no session the listener gets onCancel
        // even when members are selected.
        if (CallManager.getInstance().updateSession() == null) {
            if (mOnInviteListener != null)
                mOnInviteListener.onCancel();
            return;
        }
        if (list == null) {
            if (mOnInviteListener != null)
                mOnInviteListener.onCancel();
            return;
        }
        showLoading();
        // Each node returned is cast to Contact to read its serial number; the loading indicator
        // stays up until either callback runs.
        ContactManager.getInstance().getOrgNodeListData(list, true, new CallBack<List<OrgNode>, Void>() {
            @Override
            public void onSuccess(List<OrgNode> nodes) {
                dismissLoading();
                // The array keeps the returned order; for example, three nodes give strings[0..2],
                // holding their three serial numbers.
                String[] strings = new String[nodes.size()];
                for (int i = 0; i < nodes.size(); i++) {
                    strings[i] = ((Contact) nodes.get(i)).getSerialNumber();
                }
                // With no listener, result stays false and the onError branch is also skipped, so
                // nothing is reported.
                boolean result = false;
                if (mOnInviteListener != null) {
                    result = mOnInviteListener.inviteMembers(strings);
                }
                if (result) {
                    if (mOnInviteListener != null) {
                        mOnInviteListener.onSuccess();
                    }
                } else {
                    if (mOnInviteListener != null) {
                        mOnInviteListener.onError();
                    }
                }
            }

            @Override
            public void onFailure(Void error) {
                super.onFailure(error);
                dismissLoading();
                if (mOnInviteListener != null) {
                    mOnInviteListener.onError();
                }
            }
        });
    }

    @Override
    protected void onSearchLayoutPress() {
        OrgMeetInviteSearchFragment.show(getFragmentManager(), this, getDataSource());
    }

    @Override
    protected void onGroupClick(ExpandableListView listView, int groupPosition) {
        // Group type 0 expands or collapses in place. Type 1 opens the favorites tree in mode 1,
        // but only when the virtual root has a non-empty id. Any other type is ignored.
        int groupType = mContactLoader.getGroupType(groupPosition);
        if (groupType == 0){
            if (listView.isGroupExpanded(groupPosition)){
                listView.collapseGroup(groupPosition);
            }else {
                listView.expandGroup(groupPosition, false);
            }
        }else if (groupType == 1){
            OrgNode rootNode = mContactLoader.getVirtualRootNode();
            if (rootNode != null && !TextUtils.isEmpty(rootNode.getNodeId())){
                MeetingInviteOrgStateFragment orgStateFragment = MeetingInviteOrgStateFragment.newInstance(getResources().getString(R.string.invite_member), mContactLoader.getRootFavoriteNode(), 1);
                orgStateFragment.setOnFragmentDismissListener(this);
                orgStateFragment.show(getChildFragmentManager());
            }
        }
    }

    @Override
    protected void onOrgClick(OrgNode node) {
        // Drilling into an organization node opens a child dialog in mode 0 on that node, sharing
        // this fragment as its dismiss listener.
        MeetingInviteOrgStateFragment orgStateFragment = MeetingInviteOrgStateFragment.newInstance(getResources().getString(R.string.invite_member),node, 0);
        orgStateFragment.setOnFragmentDismissListener(this);
        orgStateFragment.show(getChildFragmentManager());
    }

    @Override
    public void onDismiss(int model, int action) {
        if (mContactLoader != null){
            mContactLoader.notifyDataSetChanged();
        }
        refreshSelectedMember();
        if (model == 1 && action == 2){
            invite();
        }
    }

    @Override
    public void onInvite() {
        invite();
    }

    @Override
    public void onSelectChange() {
        if (mContactLoader != null) {
            mContactLoader.notifyDataSetChanged();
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

    public void setOnInviteListener(OnInviteListener onInviteListener) {
        this.mOnInviteListener = onInviteListener;
    }
}
