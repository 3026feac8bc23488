/*
 * Starts the app process. In every process it sets up logging, the app-wide helpers and the
 * CustomConfig flags. Only in the main process does it go on to crash reporting, the database,
 * update checking, analytics, the call module, notifications, push and the optional foreground
 * service. Later steps read what earlier ones set: initOemConfig fills CustomConfig before
 * initUpdateModual copies it, the native work dir is set before initProjectDir reads it, and
 * mHandler exists before AsynInitTask passes it to NativeInit. The call module reports back
 * through the ExternalInterface set in initTalkModual, which turns numbered events into UiEvent
 * posts and notification clean-up.
 */
package com.lanvilio.videophone.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.lanvilio.base.db.YlDbHelper;
import com.lanvilio.base.db.base.DataBasePO;
import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.base.util.FileUtils;
import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.ExternalInterface;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.TalkingPushHelp;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.push.NotifyService;
import com.lanvilio.push.ServiceConfig;
import com.lanvilio.upgrade.UpdateManager;
import com.lanvilio.upgrade.UpdateWrapper;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.base.core.LanvilioRuntime;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.common.YLBuildConfig;
import com.lanvilio.videophone.debug.DumpMemoryInfoService;
import com.lanvilio.videophone.debug.YLCrashHelper;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.meetingnow.invite.MeetingInviteFragment;
import com.lanvilio.videophone.meetingnow.invite.MeetingInviteOrgFragment;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.settings.FeedBackBaseFragment;
import com.lanvilio.videophone.util.AppManager;
import com.lanvilio.videophone.util.PushHelper;
import com.lanvilio.videophone.util.ShareMessageHelper;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.util.VersionManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import ylLogic.JavaInterface;

public class MainApplication extends BaseApplication {
    public final static String TAG = MainApplication.class.getSimpleName();
    public final static String TAG_APPLICATION_CRETAE="Application create";
    private final static String UMENG_APP_KEY = "UMENG_APP_KEY_PLACEHOLDER";

    private final static String KEY_SDCARD_IS_CLEARED = "KEY_SDCARD_IS_CLEARED";

    /**
     * Assigned in onCreate before the main-process check, so getInstance is non-null in every
     * process once onCreate has run.
     */
    private static MainApplication mContext;

    private static RefWatcher mRefWatcher;

    public static RefWatcher getRefWatcher() {
        return mRefWatcher;
    }

    @Override
    protected void print(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Created only in the main process, so getAppRuntime returns null in any other process.
     */
    private LanvilioRuntime mAppRuntime;
    /**
     * Built on the thread running Application.onCreate, which is the main thread, so it posts to
     * the main looper; AsynInitTask hands it to NativeInit from a background thread.
     */
    private Handler mHandler;
    private String mBaseDir = "lanvilio";

    @Override
    public void onCreate() {
        super.onCreate();

        // The log delegate goes in first so every later YLog call during startup reaches it.
        YLog.setLogDelegate(new LogDelegate());
        AppWrapper.getInstance().init(this);
        PermissionHelper.PermissionModelFactory.init(this);
        // SDK_INT above 27 means API 28 (Android 9) or newer; only there does closeAndroidPDialog
        // set the hidden-API warning flag.
        if (Build.VERSION.SDK_INT > 27) {
            closeAndroidPDialog();
        }

        // Runs in every process and before initUpdateModual, which copies OemUpdateURL,
        // OemCheckUpdateDuration and OemNeedUpdateCheckMenu out of CustomConfig.
        initOemConfig();
        // The native work dir is the private files dir plus /lanvilio; initProjectDir and
        // AsynInitTask read it back through JavaInterface.getInstance().getWorkDir().
        JavaInterface.setWorkDir(getFilesDir() + "/lanvilio");
        AppManager.init(this);
        mContext = this;
        // Application.onCreate runs once per process, and only the process whose name equals the
        // package name does the rest. If getProcessName finds no match it returns null, equals is
        // false and the whole block is skipped.
        if (getPackageName().equals(getProcessName(this, android.os.Process.myPid()))) {
            Constant.increaseAppRunCount();

            // Crash logs are written to the log folder under SettingsManager's work dir.
            YLCrashHelper.init(this, "CRASH_APP_ID_PLACEHOLDER", false, SettingsManager.getInstance().getWorkDir()+"/log");
            // Copies the stored policy consent into SettingsManager; initThirdModual reads the
            // same Constant flag to decide on full analytics init.
            SettingsManager.getInstance().setAgreeUserPolicy(Constant.isAgreeUserPolicy());
            // Start and end share TAG_APPLICATION_CRETAE, so the timed span covers the steps up to
            // BackgroundService.init but not push registration or initService.
            PerformanceTrack.startTrack(TAG_APPLICATION_CRETAE);
            mAppRuntime = new LanvilioRuntime();
            mHandler = new Handler();

            // Below API 23 (Android 6.0) the project folder and the background init run straight
            // away; from API 23 on, neither runs in this method.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                initProjectDir(this);
                // Executed from the main thread, as AsyncTask requires; mHandler is already set
                // for the NativeInit call inside it.
                new AsynInitTask().execute();
            }

            initDataBase(this);
            initUpdateModual();
            initThirdModual();
            initTalkModual();

            // Relies on mContext assigned above; the update callbacks later feed NotifyManager
            // download progress and failures.
            NotifyManager.getInstance().init(mContext);
            BackgroundService.init(this);

            PerformanceTrack.endTrack(TAG_APPLICATION_CRETAE);

            PushHelper.getInstance().registerPush();
            initService(this);
        }
    }

    /**
     * Reads the foreground-service switch once at startup; when it is off no callbacks are
     * registered, so the service is never started from here.
     */
    private void initService(Application app) {
        ServiceConfig config = new ServiceConfig();
        config.autoStartService = Constant.isOpenForegroundService();
        config.isShowCloseButton = true;
        config.contentText = AppWrapper.getString(R.string.main_foregound_notify);
        config.icon = R.drawable.about_app_icon;
        config.notifyId = 8;
        if (config.autoStartService) {
            // Only onActivityStarted does work. Each time any activity starts, NotifyService.start
            // is called again with the same config object.
            app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    NotifyService.start(activity, config);
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * Creates the work folder with File.mkdir, which makes only the last path level, so a missing
     * parent or an existing plain file makes it fail; the failure is only logged and the method
     * goes on. It then makes the picture upload cache, deletes the feedback and upload caches on
     * every call, and passes the folder to YLBuildConfig.
     */
    public static void initProjectDir(Context context) {
        File proDir = new File(JavaInterface.getInstance().getWorkDir());
        if (!proDir.exists() || !proDir.isDirectory()) {
            if (!proDir.mkdir()) {
                YLog.e(TAG, "mkdir lanvilio failed!!");
            }
        }

        FileUtils.mkdir(Constant.PATH_UPLOAD_PICTURE_CACHE);
        FileUtils.delete(new File(FeedBackBaseFragment.FEEDBACK_TYPE_PROBLEM_PATH_UPLOAD_PICTURE_CACHE));
        FileUtils.delete(new File(FeedBackBaseFragment.FEEDBACK_TYPE_ADVICE_PATH_UPLOAD_PICTURE_CACHE));
        FileUtils.delete(new File(Constant.PATH_UPLOAD_CACHE));

        YLBuildConfig.init(proDir);
    }

    private void initDataBase(Application application) {
        DataBasePO po = new DataBasePO();
        po.setName("lanvilio.db");
        // Schema version 1 of lanvilio.db. A schema change needs this number raised.
        YlDbHelper.init(application, 1, po);
    }

    /**
     * preInit always runs with the same key and channel as init. The full init, with the normal
     * scenario type and null as its last argument, runs only once the user has agreed to the
     * policy.
     */
    private void initThirdModual() {
        UMConfigure.preInit(this, UMENG_APP_KEY, "formal");

        if (Constant.isAgreeUserPolicy()) {
            UMConfigure.init(this, UMENG_APP_KEY, "formal", MobclickAgent.EScenarioType.E_UM_NORMAL.toValue(), null);
        }

    }

    /**
     * Builds the update config from CustomConfig, so initOemConfig must already have run;
     * downloads are cached under the update folder of SettingsManager's work dir.
     */
    private void initUpdateModual() {
        UpdateWrapper.Config config = new UpdateWrapper.Config()
                .setAppUpdateUrl(CustomConfig.OemUpdateURL)
                .setCheckUpdateDuration(CustomConfig.OemCheckUpdateDuration)
                .setEnableUpdate(CustomConfig.OemNeedUpdateCheckMenu)
                .setUpgradeCacheFileDir(SettingsManager.getInstance().getWorkDir()+"/update");
        // The callback connects the update library to this app: logging, the installed version
        // code, download progress and failure shown through NotifyManager, app exit and the check
        // result event.
        UpdateWrapper.getInstance().init(new UpdateWrapper.UpdateCallBack() {
            @Override
            public Application getApp() {
                return MainApplication.this;
            }

            @Override
            public void printLog(String tag, String msg) {
                YLog.i(tag, msg);
            }

            @Override
            public int getAppVersionCode() {
                return Utils.getAppVersionCode(MainApplication.this);
            }

            @Override
            public void onProgress(int progress) {
                NotifyManager.getInstance().onDownloadProgress(progress);
            }

            @Override
            public void onDownloadSuccess() {
                NotifyManager.getInstance().cancel();
            }

            @Override
            public void onDownloadFailed() {
                NotifyManager.getInstance().onDownloadFailed();
            }

            @Override
            public void exitApp() {
                // Closes every BaseActivity before killing the app's processes.
                BaseActivity.finishAll();
                Utils.killAllProcess(MainApplication.this);
            }

            @Override
            public void onCheckResult(boolean fetched, UpdateManager.UpdateInfo info, boolean isShowingDialog) {
                // A null result is replaced by an info with versionCode -1, so UPDATE_CHECK_RESULT
                // listeners always get a non-null entry and can tell the empty case apart.
                if (info == null){
                    info = new UpdateManager.UpdateInfo();
                    info.versionCode = -1;
                }
                // The info is posted as a one-element array.
                AppRuntime.getInstance().postEvent(UiEvent.UPDATE_CHECK_RESULT, new UpdateManager.UpdateInfo[]{info});
            }
        }, config);
    }

    /**
     * Gives TalkManager its configuration first, then the host hooks it calls back into for
     * logging, invites, the floating window, events, sharing and missed-call taps.
     */
    private void initTalkModual() {
        TalkManager.getInstance().initCfg(VcmTalkConfigure.getInstance());

        TalkManager.getInstance().setExtInterface(new ExternalInterface() {
            @Override
            public void print(int level, String tag, String msg) {
                // 3 为警告，4 为错误，其余按信息输出
                switch (level) {
                    case 3:
                        YLog.w(tag, msg);
                        break;
                    case 4:
                        YLog.e(tag, msg);
                        break;
                    default:
                        YLog.i(tag, msg);
                        break;
                }
            }

            @Override
            public void inviteMember(FragmentManager fragmentManager, OnInviteListener listener, String[] except) {
                // Cloud dir type 1 shows MeetingInviteFragment; any other value shows
                // MeetingInviteOrgFragment.
                if (ContactManager.getCloudDirType() == 1) {
                    MeetingInviteFragment.show(fragmentManager, listener);
                }else {
                    MeetingInviteOrgFragment.show(fragmentManager, listener);
                }
            }

            @Override
            public void onClickFloatWin(Context context) {
                Intent intent = new Intent();
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-Activity context requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, CallActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onTalkEvent(int event, Bundle data) {
                // Only events 33, 25, 26, 32 and 35 are handled; any other number is ignored.
                switch (event) {
                    case 33:
                        AppRuntime.getInstance().postEvent(UiEvent.CALL_ESTABLISH);
                        // Event 35 sets the meet-now flag; when event 33 arrives while the flag is
                        // set, CLOSE_MEETING_NOW is posted after CALL_ESTABLISH.
                        if (AppCache.instance().isMeetNowBuilding()) {
                            AppRuntime.getInstance().postEvent(UiEvent.CLOSE_MEETING_NOW);
                        }

                        // The one-argument clearNotification is used here and for event 26, while
                        // event 25 passes the id from TalkingPushHelp.getLastNotifyId.
                        PushHelper.getInstance().clearNotification(MainApplication.this);

                        break;
                    case 25:
                        YLog.i(TAG, "EVENT_CALL_FINISH");
                        AppRuntime.getInstance().postEvent(UiEvent.CALL_FINISH);

                        PushHelper.getInstance().clearNotification(MainApplication.this, TalkingPushHelp.getInstance().getLastNotifyId());
                        break;
                    case 26:
                        NotifyManager.getInstance().setActivityStartedOnce();
                        PushHelper.getInstance().clearNotification(MainApplication.this);
                        break;

                    case 32:
                        YLog.i(TAG, "BaseActivity. finishAll");
                        BaseActivity.finishAll();
                        break;
                    case 35:
                        AppCache.instance().setMeetNowBuilding(true);
                        break;
                }
            }

            @Override
            public void sendShareMessage(Activity activity, String phoneNumber, ConferenceInfo conferenceInfo) {
                ShareMessageHelper.sendMessage(activity, phoneNumber, conferenceInfo);
            }

            @Override
            public String getShareContent(Activity Context, ConferenceInfo conferenceInfo) {
                // Never returns null: a null conference or empty whole-meeting text gives an empty
                // string.
                return conferenceInfo != null && !TextUtils.isEmpty(conferenceInfo.getWholeMeetInfo()) ?
                        conferenceInfo.getWholeMeetInfo() : "";
            }

            @Override
            public void onClickMissCallPushNotify(Activity activity) {
                // Marks one unread call log entry, then NotificationActivity.start sends
                // TYPE_CALL_LOG, which opens MainActivity on tab 2.
                CalllogManager.getInstance().simulateUnread(1);
                NotificationActivity.start(activity);
            }
        });
    }

    public static MainApplication getInstance(){
        return mContext;
    }

    /**
     * Scans the running process list for the pid and returns null when the list is null or the pid
     * is absent, which makes onCreate treat the process as not the main one.
     */
    private static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public LanvilioRuntime getAppRuntime(){
        return mAppRuntime;
    }

    /**
     * Background half of the startup below API 23: moves the old external-storage folder into the
     * work dir if it exists, calls VersionManager.getInstance() off the main thread, then starts
     * native init with the main-thread Handler.
     */
    private class AsynInitTask extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            YLog.i(TAG, "start AsynInitTask");

            // 把/sdcard/yealink目录下的文件移动到工作目录
            String sdCardDir = Environment.getExternalStorageDirectory().getPath();
            File oldFolder = new File(sdCardDir + "/lanvilio");
            if (oldFolder.exists()) {
                com.lanvilio.base.util.FileUtils.moveDirectory(Environment.getExternalStorageDirectory().getPath() + "/lanvilio", JavaInterface.getInstance().getWorkDir());
            }
            VersionManager.getInstance();
            // 核心SDK初始化
            NativeInit.startInit(mHandler);

            return null;
        }
    }

    /**
     * Runs in every process before the main-process check, so every process sees the same
     * CustomConfig and SFB invite values.
     */
    public void initOemConfig() {
        // 忽略云登录
        CustomConfig.OemNeedRemoveCloudLogin = false;

        // 忽略YMS登录
        CustomConfig.OemNeedRemoveYmsLogin = false;

        // 忽略AD域登录
        CustomConfig.OemNeedRemoveADLogin = false;

        // 默认的YMS登录地址
        if (!TextUtils.isEmpty("")) {
            CustomConfig.OemYMSLoginDefaultAddress = "";
        }

        // 默认的YMS加入会议地址
        if (!TextUtils.isEmpty("")) {
            CustomConfig.OemJoinMeetingYMSDefaultAddress = "";
        }

        // 默认的云登录地址
        if (!TextUtils.isEmpty("")) {
            CustomConfig.OemCloudLoginDefaultAddress = "";
        }

        // 默认的云加入会议地址
        if (!TextUtils.isEmpty("")) {
            CustomConfig.OemJoinMeetingCloudDefaultAddress = "";
        }

        //是否禁用意见反馈 true 打开， false 禁用
        CustomConfig.OemNeedAboutFeedbackMenu = true;

        //是否禁用帮助 true打开， false 禁用
        CustomConfig.OemNeedAboutHelpMenu = true;

        //是否禁用用户许可 true 打开， false 禁用
        CustomConfig.OemNeedHiddenUserAgreement = false;

        //是否禁用升级 true打开， false 禁用
        CustomConfig.OemNeedUpdateCheckMenu = false;

        //是否使用默认的版权
        CustomConfig.OemNeedCopyRight = true;

        //配置升级服务器
        if (!TextUtils.isEmpty("")) {
            CustomConfig.OemUpdateURL = "";
        }
        // A run can point the update check at a server of its own (the real one cannot be had).
        String updateUrl = System.getProperty("lanvilio.update.url");
        // An absent or empty property leaves OemUpdateURL as CustomConfig holds it.
        if (!TextUtils.isEmpty(updateUrl)) {
            CustomConfig.OemUpdateURL = updateUrl;
        }

        //版权替换成 新的
        if (!TextUtils.isEmpty("")) {
            CustomConfig.OemCopyRight = "";
        }

        //是否使能SFB邀请功能 true打开， false 禁用
        VcmTalkConfigure.getInstance().ENABLE_SFB_INVITE = true;

        //配置工作目录
        if (!TextUtils.isEmpty("")) {
            mBaseDir = "";
        }
    }

    private void startDumpMemoryInfoService() {
        startService(new Intent(this, DumpMemoryInfoService.class));
    }

    private static void setSdcardDirCleared(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(KEY_SDCARD_IS_CLEARED, true).apply();
    }

    private static boolean isSdcardDirCleared(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.contains(KEY_SDCARD_IS_CLEARED);
    }

    public void startLogObserverService() {
    }

    /**
     * The two reflective steps sit in separate try blocks, so a missing class or member, or an
     * access failure, in one only prints a stack trace, the other still runs and startup carries
     * on.
     */
    private void closeAndroidPDialog() {
        // 通过反射关闭隐藏API的警告弹窗
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // The flag is set on the ActivityThread instance returned by currentActivityThread,
            // not statically.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
