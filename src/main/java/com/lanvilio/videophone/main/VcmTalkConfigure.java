package com.lanvilio.videophone.main;

import com.lanvilio.callscreen.TalkConfigure;

/**
 * This app's call-screen configuration, given to TalkManager.initCfg in MainApplication.
 */
public class VcmTalkConfigure extends TalkConfigure {
    private static VcmTalkConfigure sInstance;

    /**
     * Whether the invite entry is offered during a call (MainApplication sets it).
     */
    public boolean ENABLE_SFB_INVITE = false;

    private VcmTalkConfigure() {
    }

    public static synchronized VcmTalkConfigure getInstance() {
        if (sInstance == null) {
            sInstance = new VcmTalkConfigure();
        }
        return sInstance;
    }

    @Override
    public boolean isInviteEnable() {
        return ENABLE_SFB_INVITE;
    }
}
