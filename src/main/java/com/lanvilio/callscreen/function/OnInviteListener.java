package com.lanvilio.callscreen.function;

/**
 * Given by the call screen to the host's invite screen (ExternalInterface.inviteMember). The host
 * calls inviteMembers with the chosen numbers, then reports the outcome.
 */
public interface OnInviteListener {
    /**
     * Invites the numbers into the current call; false when the request could not be sent.
     */
    boolean inviteMembers(String[] numbers);

    void onInviteSuccess();

    void onInviteError();

    void onInviteCancel();
}
