/*
 * Routes the call-screen module's hooks to a host-supplied ExternalInterface, and holds the
 * module-wide configuration and resource objects as static fields. Each forwarding method checks
 * the interface first. Without one, it does nothing, returns null or false, or builds a default
 * delegate, so setExtInterface must come first for host behaviour to apply. initCfg installs the
 * configuration, schedules TelephoneManager setup on the main thread and picks a push service by
 * device vendor. Calling getCfg before initCfg still returns the default configuration, but logs a
 * warning through print.
 */
package com.lanvilio.callscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.lanvilio.base.dialog.YlDrawerDialog;
import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.base.util.DeviceUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.data.TalkResource;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.callscreen.member.ConfMemberFragment;
import com.lanvilio.callscreen.member.DefaultMeetingControlDelegate;
import com.lanvilio.callscreen.member.IMeetingControlDelegate;
import com.lanvilio.callscreen.ringbell.DefaultRingBellDelegate;
import com.lanvilio.callscreen.ringbell.IRingBellDelegate;
import com.lanvilio.callscreen.ringbell.IncomeOutgoFragment;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.push.OnPushReceiverListener;
import com.lanvilio.push.YLPushManager;

import ylLogic.YMSConferenceAPI;

public class TalkManager {

    private static final String TAG = "TalkManager";
    /**
     * Created lazily by getInstance and never reset.
     */
    private static TalkManager mInstance = null;
    /**
     * Static defaults, so getCfg and getRes return usable objects even before initCfg or
     * initResource is called.
     */
    private static TalkConfigure mCfg = new TalkConfigure();
    private static TalkResource mRes = new TalkResource();
    /**
     * Stays null until setExtInterface; while null, every forwarding method below falls back to
     * its default.
     */
    private ExternalInterface mExtInterface;
    /**
     * Set only by initCfg with a non-null configuration; getCfg reads it solely to decide whether
     * to warn.
     */
    private static boolean mIsInit = false;
    /**
     * Bound to the main looper so postTalkEvent delivers events on the UI thread whatever thread
     * calls it.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 日志等级
     */
    public static final int LOG_LEVEL_VERBOSE = 0;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_WARN = 3;
    public static final int LOG_LEVEL_ERROR = 4;
    public static final int LOG_LEVEL_ASSERT = 5;

    private TalkManager() {
    }

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public synchronized static TalkManager getInstance() {
        if (null == mInstance) {
            mInstance = new TalkManager();
        }
        return mInstance;
    }

    public void setExtInterface(ExternalInterface externalInterface) {
        mExtInterface = externalInterface;
    }

    /**
     * Messages are dropped when no interface is set, including the warning getCfg emits.
     */
    public void print(int logLevel, String tag, String msg) {
        if (mExtInterface != null) {
            mExtInterface.print(logLevel, tag, msg);
        }
    }

    /**
     * Refreshes the current call session, turns its id into a string cookie, and asks the
     * conference API for that call's member list, which is handed to the host as the blackList
     * argument. With no interface nothing is fetched; with no session only a log line is written.
     */
    public void inviteMember(FragmentManager fm, OnInviteListener listener) {
        if (mExtInterface != null) {
            CallSession session = CallManager.getInstance().updateSession();
            if (session != null) {
                String cookie = String.valueOf(session.getId());
                String[] blackList = YMSConferenceAPI.getMemberList(cookie);
                mExtInterface.inviteMember(fm, listener, blackList);
            } else {
                YLog.i(TAG, "error inviteMember callsession is null!");
            }
        }
    }

    /**
     * The interface is checked when the posted runnable runs, not at post time, so whichever
     * interface is set at that moment receives the event.
     */
    public void postTalkEvent(final int type, final Bundle data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mExtInterface != null) {
                    mExtInterface.onTalkEvent(type, data);
                }
            }
        });
    }

    /**
     * A null cfg keeps the current configuration and leaves mIsInit unchanged, but the push
     * service is still chosen. TelephoneManager.init runs later on the main thread, after mIsInit
     * is already true.
     */
    public void initCfg(TalkConfigure cfg) {
        if (cfg != null) {
            mCfg = cfg;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TelephoneManager.getInstance().init();
                }
            });
            mIsInit = true;
        }
        // Runs on every call, independent of whether cfg was null.
        if (DeviceUtil.isHuaWei()) {
            YLPushManager.getInstance().setService(OnPushReceiverListener.SERVICE.HuaWei);
        } else {
            YLPushManager.getInstance().setService(OnPushReceiverListener.SERVICE.XiaoMi);
        }
    }


    public void initResource(TalkResource res) {
        if (res != null) {
            mRes = res;
        }
    }

    /**
     * Returns the shared resources, recreating a default instance if the field is ever null.
     */
    public static TalkResource getRes() {
        if (mRes == null) {
            mRes = new TalkResource();
        }
        return mRes;
    }

    /**
     * Warns but still returns the current configuration, which is the static default until initCfg
     * succeeds.
     */
    public static TalkConfigure getCfg() {
        if (!mIsInit) {
            getInstance().print(LOG_LEVEL_WARN, TAG, "TalkConfigure is not init!");
        }
        return mCfg;
    }

    public void sendShareMessage(Activity activity, String shareContent, ConferenceInfo confInfo) {
        if (mExtInterface != null) {
            mExtInterface.sendShareMessage(activity, shareContent, confInfo);
        }
    }

    public String getShareContent(Activity activity, ConferenceInfo confInfo) {
        if (mExtInterface != null) {
            return mExtInterface.getShareContent(activity, confInfo);
        }
        return null;
    }

    /**
     * false means the key was not handled, which is also the result without an interface.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (mExtInterface != null) {
            return mExtInterface.onKey(v, keyCode, event);
        }
        return false;
    }

    public boolean onButtonClick(ID id, View v, YlDrawerDialog dialog) {
        if (mExtInterface != null) {
            return mExtInterface.onTrafficButtonClick(id, v, dialog);
        }
        return false;
    }

    /**
     * Without an interface a new default delegate is built on every call.
     */
    public IRingBellDelegate getRingBellDelegate(IncomeOutgoFragment fragment, boolean isCaller) {
        if (mExtInterface != null) {
            return mExtInterface.getRingBellDelegate(fragment, isCaller);
        }
        return new DefaultRingBellDelegate(fragment, isCaller);
    }

    public IMeetingControlDelegate getMeetingControlDelegate(ConfMemberFragment fragment) {
        if (mExtInterface != null) {
            return mExtInterface.getMeetingControlDelegate(fragment);
        }
        return new DefaultMeetingControlDelegate(fragment);
    }

    public void onClickFloatWin(Context context) {
        if (mExtInterface != null) {
            mExtInterface.onClickFloatWin(context);
        }
    }

    public void onClickMissCallPushNotify(Activity activity) {
        if (mExtInterface != null) {
            mExtInterface.onClickMissCallPushNotify(activity);
        }
    }
}
