package com.lanvilio.callscreen;

/**
 * Buttons of the call screen. Each click is first offered to the host through
 * TalkManager.onButtonClick (ExternalInterface.onTrafficButtonClick); the screen runs its own
 * action only when the host returns false.
 */
public enum ID {
    SWITCH_CAMERA,
    MUTE,
    STOP_VIDEO,
    SPEAKER,
    DTMF,
    SIGNAL,
    HIDE_SMALL_VIDEO,
    INVITE,
    MEMBERS,
    FLOAT_WINDOW,
    HANGUP,
    PICKUP,
    REFUSE
}
