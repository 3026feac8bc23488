/*
 * Manages the app's push messaging through two vendor push SDKs. registerPush runs only in the
 * app's main process: on Xiaomi devices it registers with the MiPush client, and on Huawei devices
 * it sets HMS auto-init from the user-policy agreement. The other calls branch on the service
 * stored in YLPushManager, which registerPushXiMi sets to XiaoMi, so enable and unRegisterPush act
 * only after that registration has run. The public calls other than clearNotification are wrapped
 * in PerformanceTrack start and end markers with matching names. The class is a lazily created
 * singleton.
 */
package com.lanvilio.videophone.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import com.huawei.hms.push.HmsMessaging;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.lanvilio.base.util.DeviceUtil;
import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.push.OnPushReceiverListener;
import com.lanvilio.push.YLPushManager;
import com.lanvilio.videophone.common.Constant;

import java.util.List;

public class PushHelper {
    private static final String TAG = "PushHelper";

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static PushHelper sInstance;

    private PushHelper() {
    }

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized PushHelper getInstance() {
        if (sInstance == null) sInstance = new PushHelper();
        return sInstance;
    }

    /**
     * 启用或停止接受通知消息
     *
     * @param context
     * @param enable
     */
    public void enable(Context context, boolean enable) {
        PerformanceTrack.startTrack("PushHelper-enable");
        // Only the MiPush client is switched on or off here; with any other stored service the
        // call does nothing between the track markers.
        if (YLPushManager.getInstance().getService() == OnPushReceiverListener.SERVICE.XiaoMi) {
            if (enable)
                MiPushClient.enablePush(context);
            else
                MiPushClient.disablePush(context);
        }
        PerformanceTrack.endTrack("PushHelper-enable");
    }

    /**
     * 清理通知栏
     *
     * @param context
     */
    public void clearNotification(Context context) {
        YLog.i(TAG, "clearNotification");
        // Under HMS, every notification of the app is cancelled through the support library; any
        // other stored service, including none, goes to the MiPush client.
        if (YLPushManager.getInstance().getService() == OnPushReceiverListener.SERVICE.HuaWei)
            NotificationManagerCompat.from(context).cancelAll();
        else
            MiPushClient.clearNotification(context);
    }

    /**
     * 根据 id 清理通知栏
     *
     * @param context
     * @param id
     */
    public void clearNotification(Context context, int id) {
        YLog.i(TAG, "clearNotification notifyId " + id);
        // Under HMS a single notification is not cleared at all; the call only logs and returns.
        if (YLPushManager.getInstance().getService() == OnPushReceiverListener.SERVICE.HuaWei)
            return;
        else
            MiPushClient.clearNotification(context, id);
    }

    /**
     * 停止 Push 服务
     *
     * @param context context
     */
    private void unRegisterPushXiMi(Context context) {
        MiPushClient.unregisterPush(context);
    }

    /**
     * 停止 Push 服务
     */
    public void unRegisterPush() {
        PerformanceTrack.startTrack("PushHelper-unRegister");
        YLog.i(TAG, "unRegister");
        // Unregisters only when the stored service is XiaoMi, so nothing happens if
        // registerPushXiMi never ran.
        if (YLPushManager.getInstance().getService() == OnPushReceiverListener.SERVICE.XiaoMi) {
            unRegisterPushXiMi(AppWrapper.getApp());
        }
        PerformanceTrack.endTrack("PushHelper-unRegister");
    }

    /**
     * 启用 Push 服务
     */
    public void registerPush() {
        YLog.i(TAG, "registerPush");
        PerformanceTrack.startTrack("PushHelper-register");
        // Registration runs only in the main process; other app processes end the track and
        // return here.
        if (!shouldInit(AppWrapper.getApp())) {
            PerformanceTrack.endTrack("PushHelper-register");
            return;
        }
        // The two device checks are independent, so a device reporting both would run both
        // branches.
        if (DeviceUtil.isXiaoMi()) {
            registerPushXiMi(AppWrapper.getApp());
        }
        if (DeviceUtil.isHuaWei()) {
            // HMS automatic initialization is switched on only once Constant reports that the user
            // policy has been accepted; otherwise it is set off.
            boolean autoInit = Constant.isAgreeUserPolicy();
            HmsMessaging.getInstance(AppWrapper.getApp()).setAutoInitEnabled(autoInit);
        }
        PerformanceTrack.endTrack("PushHelper-register");
    }

    /**
     * Returns true only when a running process entry has this process's pid and a name equal to
     * the package name, which is the default name of the main process. Processes declared with a
     * suffixed name fail the match.
     */
    private boolean shouldInit(Application app) {
        ActivityManager am = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = app.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 启用 Push 服务
     *
     * @param app
     */
    private void registerPushXiMi(Application app) {
        try {
            // Routes MiPush SDK log lines into YLog with a xiaomi- prefix; the tag the SDK
            // supplies is ignored.
            LoggerInterface loggerInterface = new LoggerInterface() {

                @Override
                public void log(String content) {
                    YLog.i(TAG, "xiaomi-" + content);
                }

                @Override
                public void log(String content, Throwable t) {
                    YLog.e(TAG, "xiaomi-" + content, t);
                }

                @Override
                public void setTag(String tag) {
                    // ignore
                }
            };
            Logger.setLogger(app, loggerInterface);

            // The service is stored before the metadata is read, so it stays XiaoMi even if the
            // lookup or the registration below throws.
            YLPushManager.getInstance().setService(OnPushReceiverListener.SERVICE.XiaoMi);
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // App id and key come from manifest meta-data; a missing entry yields an empty string
            // after trim.
            String id = info.metaData.getString("com.xiaomi.appid", "").trim();
            String key = info.metaData.getString("com.xiaomi.appkey", "").trim();
            MiPushClient.registerPush(app, id, key);

            // The SDK's own file logging is turned off after registration is requested; its lines
            // still reach YLog through the logger above.
            Logger.disablePushFileLog(app);

        } catch (Exception e) {
            // Any exception, such as NameNotFoundException from the package lookup, is logged and
            // swallowed, so registerPush still ends its track.
            YLog.e(TAG, "registerPushXiMi", e);
        }
    }
}
