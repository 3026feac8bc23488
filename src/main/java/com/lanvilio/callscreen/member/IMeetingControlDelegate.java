package com.lanvilio.callscreen.member;

/**
 * What ConfMemberFragment does for the conference of the current call. TalkManager
 * .getMeetingControlDelegate gives the host's delegate or a DefaultMeetingControlDelegate.
 */
public interface IMeetingControlDelegate {
    /**
     * Members of the current conference, never null.
     */
    String[] getMembers();

    /**
     * Whether members can be invited now.
     */
    boolean canInvite();

    /**
     * Opens the invite screen.
     */
    void invite();
}
