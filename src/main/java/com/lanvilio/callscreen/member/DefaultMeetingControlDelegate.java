package com.lanvilio.callscreen.member;

import android.support.v4.app.FragmentActivity;

import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallSession;

import ylLogic.YMSConferenceAPI;

/**
 * Member list and invite of ConfMemberFragment when the host gives no delegate of its own: the
 * members come from the engine's conference of the current call, and the invite goes through
 * TalkManager.inviteMember with the fragment as the listener.
 */
public class DefaultMeetingControlDelegate implements IMeetingControlDelegate {
    private static final String TAG = "DefaultMeetingControl";

    private final ConfMemberFragment mFragment;

    public DefaultMeetingControlDelegate(ConfMemberFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public String[] getMembers() {
        CallSession session = CallManager.getInstance().getCurrentSession();
        if (session == null) {
            return new String[0];
        }
        String[] members = YMSConferenceAPI.getMemberList(String.valueOf(session.getId()));
        return members != null ? members : new String[0];
    }

    @Override
    public boolean canInvite() {
        return TalkManager.getCfg().isInviteEnable() && CallManager.getInstance().isBusy();
    }

    @Override
    public void invite() {
        FragmentActivity activity = mFragment.getActivity();
        if (activity == null) {
            YLog.e(TAG, "invite: fragment is not attached");
            return;
        }
        TalkManager.getInstance().inviteMember(activity.getSupportFragmentManager(), mFragment);
    }
}
