/*
 * Singleton that connects a vendor push service to TalkingPushHelp. A token from the push SDK is
 * recorded, tagged with a platform name and the app version, and bound. Incoming messages and
 * notification taps are forwarded by their param string. The instance also registers with
 * NativeInit when it is built, so once native setup finishes the binding is repeated on the main
 * thread.
 */
package com.lanvilio.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.TalkingPushHelp;
import com.lanvilio.utils.LogicUtils;
import com.lanvilio.utils.SharedPreferencesHelper;

public class YLPushManager implements NativeInit.NativeInitListener {
    public static final String TAG = "YLPushManager";
    private String token;
    private static YLPushManager manager;
    /**
     * Defaults to XiaoMi and is only read and written through getService and setService here.
     */
    private OnPushReceiverListener.SERVICE service = OnPushReceiverListener.SERVICE.XiaoMi;
    private TalkingPushHelp mTalkingPushHelp = TalkingPushHelp.getInstance();

    private YLPushManager() {
        // Registration happens once, on the first getInstance, since that is the only place the
        // constructor runs.
        NativeInit.registerListener(this);
    }

    public synchronized static YLPushManager getInstance() {
        if (manager == null) {
            manager = new YLPushManager();
        }
        return manager;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token, OnPushReceiverListener.SERVICE type) {
        this.token = token;
        // A null or empty token is still stored in the field but triggers no registration.
        if (!TextUtils.isEmpty(token)) {
            SharedPreferencesHelper.getInstance().putBoolean("is_register_push", true);
            String platform = "";
            // Maps the type to "xiaomi" or "huawei"; any other type sends an empty platform
            // string.
            if(type == OnPushReceiverListener.SERVICE.XiaoMi){
                platform = "xiaomi";
            }else if(type == OnPushReceiverListener.SERVICE.HuaWei){
                platform = "huawei";
            }
            String version = LogicUtils.getAppVersionName(AppWrapper.getApp());
            YLog.i(TAG, "setDevicePushInfo AppVersion " + version + " , platform " + platform + ",debug false");
            if(mTalkingPushHelp != null) {
                mTalkingPushHelp.saveTokenInfo(token, version, platform, false);
                mTalkingPushHelp.bindTalkPush();
            }
        }
    }

    /**
     * Only param is forwarded; service, title and description are not used.
     */
    public void onMessageReceiver(OnPushReceiverListener.SERVICE service, String title, String description, String param) {
        if(mTalkingPushHelp != null){
            mTalkingPushHelp.onMessageReceiver(param);
        }
    }

    public void onNotificationClick(OnPushReceiverListener.SERVICE service, String title, String description, String param) {
        if(mTalkingPushHelp != null){
            mTalkingPushHelp.onNotificationClick(param);
        }
    }


    public OnPushReceiverListener.SERVICE getService() {
        return service;
    }

    public void setService(OnPushReceiverListener.SERVICE service) {
        this.service = service;
    }

    @Override
    public void onInitFinish() {
        // Posting to the main looper runs the rebind on the UI thread, whatever thread reports the
        // finish.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(mTalkingPushHelp != null){
                    mTalkingPushHelp.bindTalkPush();
                }
            }
        });
    }

    @Override
    public void onNativeError(int errcode) {

    }
}
