package com.lanvilio.callscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.lanvilio.base.dialog.YlDrawerDialog;
import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.callscreen.member.ConfMemberFragment;
import com.lanvilio.callscreen.member.DefaultMeetingControlDelegate;
import com.lanvilio.callscreen.member.IMeetingControlDelegate;
import com.lanvilio.callscreen.ringbell.DefaultRingBellDelegate;
import com.lanvilio.callscreen.ringbell.IRingBellDelegate;
import com.lanvilio.callscreen.ringbell.IncomeOutgoFragment;

/**
 * Hooks the host app gives the call screen through TalkManager.setExtInterface. The abstract
 * methods must be supplied; the others have a default the host may override.
 */
public abstract class ExternalInterface {

    /**
     * onTalkEvent codes posted by the call screen (TalkManager.postTalkEvent).
     */
    /** A call ended (finished or failed) and its screen is closing. */
    public static final int EVENT_CALL_FINISH = 25;
    /** The call screen was created. */
    public static final int EVENT_CALL_SCREEN_CREATE = 26;
    /** A call was established. */
    public static final int EVENT_CALL_ESTABLISH = 33;
    /** A meet-now conference is being set up (CallUtils.startMeeting). */
    public static final int EVENT_MEET_NOW_BUILDING = 35;

    /**
     * Log line of the call screen; level is one of TalkManager.LOG_LEVEL_*.
     */
    public abstract void print(int level, String tag, String msg);

    /**
     * Opens the host's invite screen with fm; except lists the members already in the call.
     */
    public abstract void inviteMember(FragmentManager fm, OnInviteListener listener, String[] except);

    /**
     * The floating call window was tapped: bring the call screen back.
     */
    public abstract void onClickFloatWin(Context context);

    public abstract void onTalkEvent(int event, Bundle data);

    public abstract void sendShareMessage(Activity activity, String shareContent, ConferenceInfo confInfo);

    public abstract String getShareContent(Activity activity, ConferenceInfo confInfo);

    public abstract void onClickMissCallPushNotify(Activity activity);

    /**
     * Key events reaching the call screen before its own handling; true consumes the event.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * A call-screen button was clicked (dialog is the drawer dialog holding it, or null); true
     * means the host handled it and the screen does nothing more.
     */
    public boolean onTrafficButtonClick(ID id, View v, YlDrawerDialog dialog) {
        return false;
    }

    public IRingBellDelegate getRingBellDelegate(IncomeOutgoFragment fragment, boolean isCaller) {
        return new DefaultRingBellDelegate(fragment, isCaller);
    }

    public IMeetingControlDelegate getMeetingControlDelegate(ConfMemberFragment fragment) {
        return new DefaultMeetingControlDelegate(fragment);
    }
}
