/*
 * Replacement (stand-in) for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent. The real
 * SDK would send events and page views off this machine, so this stand-in records nothing remote:
 * once UMConfigure.init has run, each event, page and sign-in is written to the local log only.
 * Members written from the app's callers (about 45 files: onEvent, onPageStart/End,
 * onProfileSignIn/Off, setPageCollectionMode, EScenarioType, PageMode).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {
    private static final String TAG = "UMengStandIn";

    public enum PageMode {
        AUTO, MANUAL
    }

    public enum EScenarioType {
        E_UM_NORMAL(0);

        private final int value;

        EScenarioType(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }
    }

    private static volatile PageMode sPageMode = PageMode.AUTO;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
        record("page collection mode " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onPageStart(String pageName) {
        record("page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("page end " + pageName);
    }

    public static void onProfileSignIn(String provider, String userId) {
        record("sign in, provider " + provider);
    }

    public static void onProfileSignOff() {
        record("sign off");
    }

    private static void record(String what) {
        if (UMConfigure.isInit()) {
            Log.v(TAG, what);
        }
    }
}
