/*
 * Replacement (stand-in) for the Umeng analytics SDK's com.umeng.commonsdk.UMConfigure. The real
 * SDK would send usage data off this machine, so this stand-in records nothing remote: it only
 * remembers whether analytics was initialised (MobclickAgent logs events locally once it is).
 * Members written from the app's caller (videophone/main/MainApplication).
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMengStandIn";
    private static volatile boolean sInitialized;

    private UMConfigure() {
    }

    /**
     * Allowed before the user has agreed to the policy: nothing is collected yet.
     */
    public static void preInit(Context context, String appKey, String channel) {
        Log.d(TAG, "preInit channel " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sInitialized = true;
        Log.d(TAG, "init channel " + channel + ", deviceType " + deviceType);
    }

    public static boolean isInit() {
        return sInitialized;
    }
}
