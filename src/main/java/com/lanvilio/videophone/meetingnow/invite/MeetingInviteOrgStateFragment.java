/*
 * Provides the organisation-tree page used to pick members to invite during a meeting, on top of
 * CCV2OrganizeBaseFragment. newInstance() stores the current node and the shared
 * MeetingInviteSourceManager in TempValueManager, and the arguments carry only the returned keys.
 * The bottom invite button is enabled only while a meeting is active, or once the call is upgraded
 * to a conference. Search, the selected-members dialog and this page all work on that same source
 * manager, and selection changes refresh the list. Title button 4 posts CLOSE_ORG_FRAGMENT, which
 * every registered UiObserver turns into a dismiss().
 */
package com.lanvilio.videophone.meetingnow.invite;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarDialogFragment;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.organize.CCV2OrganizeBaseFragment;
import com.lanvilio.videophone.organize.datasource.MeetingInviteSourceManager;
import com.lanvilio.videophone.organize.search.OrgMeetInviteSearchFragment;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.service.UiObserver;

/**
 * ================================================
 * 会议中的通讯录
 * <p/>
 * ================================================
 */
public class MeetingInviteOrgStateFragment extends CCV2OrganizeBaseFragment implements TitleBarDialogFragment.OnFragmentDismissListener, MeetingInviteSearchFragment.MeetingNowInviteSearchListener, View.OnKeyListener {
    private static final String TAG = "MeetingInviteOrgStateFragment";

    /**
     * The objects are passed as String keys from TempValueManager rather than put in the Bundle
     * itself.
     */
    public static MeetingInviteOrgStateFragment newInstance(String tag, OrgNode currentNode, int orgType) {
        Bundle bundle = new Bundle();
        bundle.putString("currentOrgNode", TempValueManager.getInstance().putValue(currentNode));
        bundle.putBoolean("isSelectable", true);
        bundle.putString("title", tag);
        bundle.putInt("OrgType", orgType);
        bundle.putString("sourceManager", TempValueManager.getInstance().putValue(MeetingInviteSourceManager.getInstance()));
        MeetingInviteOrgStateFragment fragment = new MeetingInviteOrgStateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void beforeInitView() {
        // Runs before the base class builds its views, so the page opens in organisation mode
        // rather than favourites.
        mIsFavoriteMode = false;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mLayoutBottomSpace.setVisibility(View.VISIBLE);
        mLayoutBottomMenu.setVisibility(View.VISIBLE);
        mBtnGoMeeting.setText(R.string.meeting_invite);
        // mHandler comes from the base class and delivers the conference-upgrade callback that
        // enables the button later.
        CallManager.getInstance().registerCallListener(mCallAdapter, mHandler);
        mBtnGoMeeting.setEnabled(CallManager.getInstance().isMeeting());
        AppRuntime.getInstance().addObserver(mUiObserver);
        setTitleBarOnClickListener(4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting an event, rather than dismissing directly, lets every observing fragment
                // close, including the invite overlay that hosts this page.
                AppRuntime.getInstance().postEvent(UiEvent.CLOSE_ORG_FRAGMENT);
            }
        });
        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean isExcludeVMR() {
        return true;
    }

    @Override
    protected void onSearchLayoutPress() {
        // Search receives the same mSourceManager, so members picked there show up as selected
        // here.
        OrgMeetInviteSearchFragment.show(getFragmentManager(), this, mSourceManager);
    }

    @Override
    protected void onLeftButtonPress() {
        onBackPressed();
    }

    @Override
    protected void onSelectedMemberButtonPress() {
        // onDismiss() is called when this dialog closes, so the list and the selected count pick
        // up any removals made there.
        MeetingInviteOrgSelectedStateFragment fragment = MeetingInviteOrgSelectedStateFragment.newInstance(mSourceManager);
        fragment.setOnFragmentDismissListener(this);
        fragment.show(getChildFragmentManager());
    }

    @Override
    protected void onGoButtonPress() {
        // Leaves through the base dismiss(1, 2), the same call onInvite() uses.
        dismiss(1, 2);
    }

    @Override
    protected void dismiss() {
        // Does nothing once detached. Otherwise the key listener is removed before the base class
        // closes the page, so back presses stop reaching this page.
        if (getActivity() == null)
            return;
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        super.dismiss();
    }

    @Override
    public void onDismiss(int requestCode, int resultCode) {
        if (mOrganizeListAdapter != null) {
            mOrganizeListAdapter.notifyDataSetChanged();
        }
        refreshSelectedMember();
    }

    @Override
    public void onInvite() {
        dismiss(1, 2);
    }

    @Override
    public void onSelectChange() {
        refreshSelectedMember();
        if (mOrganizeListAdapter != null) {
            mOrganizeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the conference upgrade is handled; it enables the invite button that initView() may
     * have left disabled.
     */
    CallManager.CallAdapter mCallAdapter = new CallManager.CallAdapter() {
        @Override
        public void onCallUpdateToConference() {
            if (mBtnGoMeeting != null) {
                mBtnGoMeeting.setEnabled(true);
            }
        }
    };

    UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeOrgFragment() {
            dismiss();
        }
    };

    @Override
    public void onDestroyView() {
        // The observer, call listener and key listener are all removed after the base teardown,
        // pairing the registrations in initView().
        super.onDestroyView();
        AppRuntime.getInstance().removeObserver(mUiObserver);
        CallManager.getInstance().unregisterCallListener(mCallAdapter);
        ((CallActivity) getActivity()).unregisterKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every key event is consumed, and only a back-key release moves back a level.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
        }
        return true;
    }
}
