package com.lanvilio.callscreen;

/**
 * Switches of the call screen that a host app may change. TalkManager.initCfg takes the host's
 * subclass; until then TalkManager.getCfg returns an instance with these defaults.
 */
public class TalkConfigure {

    /**
     * Whether the talking screen offers the invite entry (TalkManager.inviteMember).
     */
    public boolean isInviteEnable() {
        return true;
    }

    /**
     * Whether the call screen may leave a floating window when it goes to the background during a
     * call. Tapping that window calls ExternalInterface.onClickFloatWin.
     */
    public boolean isFloatWindowEnable() {
        return true;
    }
}
