/*
 * Process-wide singleton, built by init(), that registers listeners on calls, call log, meetings,
 * accounts, network, native init, system phone state, screen state and several broadcasts. Most
 * callbacks post work to mHandler, which refreshes NotifyManager or starts activities on the
 * thread that built the service. A background Runnable polls network state every 3000 ms while the
 * process is in the foreground. release() undoes the registrations and stops that poller, and
 * getInstance() returns null until init() has run.
 */
package com.lanvilio.videophone.main;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.callscreen.TelephoneManager;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.CloudManager;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.listener.MeetingListener;
import com.lanvilio.common.notifier.BatteryNotifier;
import com.lanvilio.common.notifier.BluetoothNotifier;
import com.lanvilio.common.notifier.HeadsetNotifier;
import com.lanvilio.common.notifier.NetworkNotifier;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.common.CallBack;
import com.lanvilio.videophone.meeting.MeetingAlarmManager;
import com.lanvilio.videophone.service.UiObserver;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description : 后台服务
 */

public class BackgroundService implements Handler.Callback {

    private static final String TAG = "BackgroundService";
    private static BackgroundService mInstance;
    /**
     * Static and atomic so it can be set before init() and from any thread. It is read only when a
     * delayed relaunch runs, 500 ms after a call ends or fails, so setting it to false before then
     * suppresses opening MainActivity.
     */
    private static AtomicBoolean mNeedOpenMainActivity = new AtomicBoolean(true);
    /**
     * The first onScreenOn after construction never triggers a wakeup, whatever the timing.
     */
    private boolean isFirstWakeup = true;
    /**
     * Lets the first network callback be dropped, as handled in mNetworkStateListener.
     */
    private boolean isFirstNetChange = true;
    // 定时刷新网络状态
    private TickTimeThread mTickTimeThread;
    // 消息分发
    private Handler mHandler;
    /**
     * Assigned in the constructor before any listener that calls update on it is registered,
     * because some callbacks use it directly rather than through the handler.
     */
    private NotifyManager mNotifier;
    // 屏幕监听
    private ScreenObserver mScreenObserver;
    /**
     * Not an Activity, so every startActivity on it sets FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mApp;
    private AudioManager mAudioManager;
    private CalllogManager.CalllogListener mCalllogListener = new CalllogManager.CalllogListener() {
        @Override
        public void onCalllogChanged() {
            // Call log changes are marshalled onto mHandler's thread before touching the notifier.
            postUiRun(new Runnable() {
                @Override
                public void run() {
                    mNotifier.update(true);
                }
            });
        }
    };
    private ScreenObserver.ScreenStateListener mScreenStateListener = new ScreenObserver.ScreenStateListener() {
        // 300000 ms is five minutes of screen-off time before a wakeup is sent.
        private static final int OUT_TIME = 300000;//ms
        // Despite the name, it is set in onScreenOff, and it stays 0 until the first screen-off.
        private long mLastScreenOnTime = 0;

        @Override
        public void onScreenOn() {
            YLog.i(TAG, "onScreenOn: ");
            long nowTime = System.currentTimeMillis();
            // Wakes up only after a real, long off period. Off at 1,000,000 and on at 1,400,000
            // gives 400,000 > 300,000, so wakeup runs; on at 1,200,000 gives 200,000, so it does
            // not.
            if (!isFirstWakeup && (nowTime - mLastScreenOnTime > OUT_TIME && mLastScreenOnTime > 0)) {
                CallManager.getInstance().wakeup();
            }
            isFirstWakeup = false;
        }

        @Override
        public void onScreenOff() {
            YLog.i(TAG, "onScreenOff: ");
            mLastScreenOnTime = System.currentTimeMillis();
        }

        @Override
        public void onUserPresent() {

        }
    };
    /**
     * Built on the adapter, so only the four overridden events are handled.
     */
    private CallManager.CallListener mCallListener = new CallManager.CallAdapter() {
        @Override
        public void onIncomingCall(final CallSession call) {
            YLog.i(TAG, "onIncomingCall " + call.remoteName);

            // Uses mHandler directly, which the constructor always sets, so the incoming call
            // screen is started on the handler thread after the notifier refresh.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mNotifier.update(false);
                    startCallActivityIfNeeded();
                }
            });
        }

        @Override
        public void onCallFinished(CallSession call, int reason, int apiReason) {
            postUiRun(new Runnable() {
                @Override
                public void run() {
                    mNotifier.update(false);
                }
            });
            // Activity count is taken when the callback fires. Only with no non-call activity left
            // is a relaunch scheduled, and the flag is checked again when it runs.
            if (BaseActivity.getActivityCountWithoutCallActivity() == 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mNeedOpenMainActivity.get()){
                            Intent intent = new Intent(mApp, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mApp.startActivity(intent);
                        }
                    }
                }, 500);
            }
        }

        @Override
        public void onCallFailed(CallSession call, int reason, int apiReason) {
            postUiRun(new Runnable() {
                @Override
                public void run() {
                    mNotifier.update(false);
                }
            });
            if (BaseActivity.getActivityCountWithoutCallActivity() == 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mNeedOpenMainActivity.get()){
                            Intent intent = new Intent(mApp, MainActivity.class);
                            // Unlike the finished path, CLEAR_TASK also discards any task already
                            // present before MainActivity starts.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mApp.startActivity(intent);
                        }
                    }
                }, 500);
            }
        }

        @Override
        public void onCallEstablished(CallSession call) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mNotifier.update(false);
                }
            });
        }
    };
    private MeetingListener mMeetingListener = new MeetingListener() {

        @Override
        public void onYMSMeetingChanged(final String msgID, final String meetID, final String scheduleID) {
            // The whole meeting change is handled on mHandler's thread, in order with other posted
            // work.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    YLog.i(TAG, "onYMSMeetingChanged msgId " + msgID + ",meetID " + meetID + ",scheduleId " + scheduleID);
                    if ("MM_DUE_NOTIFY".equals(msgID)) {
                        // mMeeting carries the schedule looked up in onSuccessInThread over to
                        // onSuccess. Both steps act only when iResult <= 0, and the dialog
                        // receives whatever mMeeting holds at that point.
                        MeetingAlarmManager.getInstance().checkAndAddCalendarAccount(mApp, new CallBack<Integer, String>() {

                            private Meeting mMeeting;

                            @Override
                            public void onSuccessInThread(Integer iResult) {
                                if (iResult <= 0) {
                                    mMeeting = ScheduleManager.getInstance().getScheduleInfoById(meetID, scheduleID);
                                }
                            }

                            @Override
                            public void onSuccess(Integer iResult) {
                                if (iResult <= 0) {
                                    MeetingAlarmManager.openAlarmDialog(mApp, mMeeting, true);
                                }

                            }
                        });
                    } else if ("MM_MEETING_REMOVEED".equals(msgID)) {
                        // The removed event id joins both ids when a schedule is given, e.g.
                        // meetID "m1" and scheduleID "s2" give "m1s2"; otherwise it is the meeting
                        // id alone.
                        String addEventId = "";
                        if (!TextUtils.isEmpty(scheduleID)) {
                            addEventId = meetID + scheduleID;
                        } else {
                            addEventId = meetID;
                        }
                        MeetingAlarmManager.getInstance().deleteCalendarEvent(addEventId);
                    } else if ("MM_DESCRIPT_UPDATE".equals(msgID)) {
                        // Only a description change with no scheduleID is acted on; a change with
                        // one is ignored here.
                        if (TextUtils.isEmpty(scheduleID)) {
                            //全部周期性会议
                            MeetingAlarmManager.getInstance().removeHasCalendarEventCache(meetID);
                            // Runs after the cache entry is removed, so both the cached marker and
                            // the calendar event for the meetID go together.
                            MeetingAlarmManager.getInstance().deleteCalendarEvent(meetID);
                        }
                    }
                }
            });
        }
    };
    private NativeInit.NativeInitListener mNativeInitListener = new NativeInit.NativeInitListener() {
        @Override
        public void onNativeError(int error) {

        }

        @Override
        public void onInitFinish() {
            // Native init may finish off the handler thread, so the notifier refresh and setting
            // change are posted.
            postUiRun(new Runnable() {
                @Override
                public void run() {
                    mNotifier.update(false);
                    //设置初始of掉帐号勿扰
                    SettingsManager.getInstance().setOnHook(false);
                }
            });
        }
    };
    private SettingsManager.AccountStateListener mAccountStateListener = new SettingsManager.AccountStateListener() {
        @Override
        public void onAccountStateChanged(int accountId, int regState, int state) {
            // Only a refresh happens; the account id and states are not inspected.
            postUiRun(new Runnable() {
                @Override
                public void run() {
                    mNotifier.update(false);
                }
            });
        }

        @Override
        public void onAccountNatInfoChaned(int accountId, int natInfo) {

        }
    };
    private NetworkNotifier.IpAddressChangeListener mIpAddressChangeListener = new NetworkNotifier.IpAddressChangeListener() {
        @Override
        public void onIpAddressChanged(String ip) {
            postUiRun(new Runnable() {
                @Override
                public void run() {
                    mNotifier.update(false);
                }
            });
        }
    };
    private NetworkNotifier.NetworkStateListener mNetworkStateListener = new NetworkNotifier.NetworkStateListener() {
        @Override
        public void onNetworkStateChanged(boolean connected) {
            // 忽略第一次网络状态回调
            if (isFirstNetChange) {
                isFirstNetChange = false;
                return;
            }
            // After the first call, runs on whatever thread delivers it, not posted. It tells
            // settings and the call manager about the change, then refreshes the notifier with
            // true.
            YLog.i(TAG, "onNetworkStateChanged " + connected);
            SettingsManager.getInstance().notifyNetworkChanged();
            CallManager.getInstance().networkChange(connected);
            mNotifier.update(true);
        }
    };
    private UiObserver mUiObserver = new UiObserver() {
        /**
         * 通话结束
         */
        @Override
        public void callFinish() {
            // 如果MainActivity不处于活动状态，则启动MainActivity
            if (!MainActivity.isActive()) {
                // Explicit class plus NEW_TASK, because mApp is not an Activity context.
                Intent notificationIntent = new Intent();
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.setClass(mApp, MainActivity.class);
                mApp.startActivity(notificationIntent);
            }
        }
    };
    private TelephoneManager.PhoneStateChangeListener mPhoneStateChangeListener = new TelephoneManager.PhoneStateChangeListener() {
        @Override
        public void onOffHook() {
            YLog.i(TAG, "system makeCall has established, audioMode : " + mAudioManager.getMode());
        }

        @Override
        public void onIdle() {
            YLog.i(TAG, "system makeCall , audioMode : " + mAudioManager.getMode());
            // Audio is restored after a system call only when this app still has a call talking,
            // ringing in or dialing out; otherwise the system's mode is left alone.
            if (CallManager.getInstance().isTalking() ||
                    CallManager.getInstance().isIncoming() ||
                    CallManager.getInstance().isOutgoing()) {

                // 系统通话结束后，恢复为通话音频模式
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                // 蓝牙存在,并且蓝牙已连接上，切换到蓝牙
                if (mAudioManager.isBluetoothScoAvailableOffCall() && BluetoothNotifier.getInstance().isPlugged()) {
                    YLog.i(TAG, "onIdle : startBluetoothSco");
                    mAudioManager.startBluetoothSco();
                    mAudioManager.setBluetoothScoOn(true);
                    mAudioManager.setSpeakerphoneOn(false);
                    mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    return;
                }


                // 系统电话,关闭蓝牙并且是视频界面，强制切到免提
                CallSession callSession = CallManager.getInstance().getCacheSession();
                // Reached only without Bluetooth, so a video call comes back on the loudspeaker
                // while a voice call keeps the current route.
                if (callSession != null && callSession.isVideoTalking) {
                    mAudioManager.setSpeakerphoneOn(true);
                }
            }
        }
    };

    /**
     * 耳机，蓝牙监听
     * 电量变化监听
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            YLog.i(TAG, "onReceive " + action);
            // Runs on the main thread by default for a context-registered receiver, and each
            // action updates its own notifier.
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                //插入:1  拔出:0
                int state = intent.getIntExtra("state", 0);
                HeadsetNotifier.getInstance().updateState(state == 1);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw level extra is passed on unscaled, and 0 is used if it is missing.
                int level = intent.getIntExtra("level", 0);
                BatteryNotifier.getInstance().updateBatteryLevel(level);
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // 蓝牙连接事件
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                BluetoothNotifier.getInstance().updateState(state);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // 蓝牙开关状态
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                BluetoothNotifier.getInstance().updateState(state);
            } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                // Audio state is only logged, and -1 marks a missing extra.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                YLog.e(TAG, "ACTION_AUDIO_STATE_CHANGED:: state = " + String.valueOf(state));
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                // The share parameter is cleared only after native init, so a locale change before
                // init does nothing but log.
                if (NativeInit.isInited()) {
                    ScheduleManager.getInstance().setConfShareParam(null);
                }
                YLog.e(TAG, "ACTION_LOCALE_CHANGED");
            }
        }
    };

    /**
     * Listener order matters: mNotifier and mHandler must exist before registration, since
     * callbacks can arrive as soon as a listener is added.
     */
    private BackgroundService(Context context) {
        YLog.i(TAG, "BackgroundService start ");
        mApp = context;
        // Handler(Callback) binds to the calling thread's Looper, so init() must run on a thread
        // that has one; every posted Runnable then executes there.
        mHandler = new Handler(this);

        // 音频服务
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);//系统内部的AUDIO输出状态变化
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙对象
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);//蓝牙连接状态
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Battery changed is a sticky broadcast, so the current level is delivered shortly after
        // registering.
        context.registerReceiver(mReceiver, filter);

        // 监听网络状态
        mNotifier = NotifyManager.getInstance();
        NetworkNotifier.getInstance().registerNetworkStateListener(mNetworkStateListener);
        NetworkNotifier.getInstance().registerIpListener(mIpAddressChangeListener);

        // 监听系统通话
        TelephoneManager.getInstance().registerPhoneStateChangerListner(mPhoneStateChangeListener);
        // 监听预约
        ScheduleManager.getInstance().registerMeetingListener(mMeetingListener);
        // 监听calllog
        CalllogManager.getInstance().registerListener(mCalllogListener);
        // UI监听
        AppRuntime.getInstance().addObserver(mUiObserver);
        //监听云账号状态变化
        SettingsManager.getInstance().registerAccountListener(mAccountStateListener);
        NativeInit.registerListener(mNativeInitListener);
        //监听call状态变化
        CallManager.getInstance().registerCallListener(mCallListener);
        //监听锁屏事件
        if (mScreenObserver == null) {
            mScreenObserver = new ScreenObserver(mApp);
        }
        // Screen events go only to mScreenStateListener, which drives the wakeup timing above.
        mScreenObserver.startObserver(mScreenStateListener);
        // 后台服务时间线程
        if (mTickTimeThread == null) {
            mTickTimeThread = new TickTimeThread();
            // The Thread object is not kept; the poller stops only through its run flag, within
            // one 3000 ms sleep after stop().
            new Thread(mTickTimeThread).start();
        }
    }

    /**
     * A second call is ignored, including its context, so only the first context is ever used.
     */
    public synchronized static void init(Context context) {
        if (mInstance == null) {
            mInstance = new BackgroundService(context);
        }
    }

    /**
     * Returns null before init(), so callers must check it.
     */
    public synchronized static BackgroundService getInstance() {
        return mInstance;
    }

    public void release() {
        // The receiver field is nulled after unregistering, so a second release() skips it instead
        // of unregistering twice.
        if (mReceiver != null && mApp != null) {
            mApp.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        NetworkNotifier.getInstance().unregisterNetworkStateListener(mNetworkStateListener);
        NetworkNotifier.getInstance().unregisterIpListener(mIpAddressChangeListener);
        SettingsManager.getInstance().unregisterAccountListener(mAccountStateListener);
        NativeInit.unregisterListener(mNativeInitListener);
        // Called without a null check; the constructor always creates mScreenObserver.
        mScreenObserver.shutdownObserver();

        AppRuntime.getInstance().removeObserver(mUiObserver);
        ScheduleManager.getInstance().unregisterMeetingListener(mMeetingListener);
        TelephoneManager.getInstance().unregisterPhoneStateChangerListner(mPhoneStateChangeListener);

        CallManager.getInstance().unregisterCallListener(mCallListener);
        CalllogManager.getInstance().unregisterListener(mCalllogListener);

        // mInstance is left set, so a later init() returns at once without building a new service.
        if (mTickTimeThread != null) {
            mTickTimeThread.stop();
            mTickTimeThread = null;
        }
    }

    public static void setNeedOpenMainActivity(boolean need) {
        mNeedOpenMainActivity.set(need);
    }

    /**
     * When logged in but the account's NAT info is 0, a not-initialised toast is shown. The
     * incoming call screen is opened either way.
     */
    private void startCallActivityIfNeeded() {
        CloudProfile profile = SettingsManager.getInstance().getCloudProfile();
        if (null != profile && profile.isLoged()){
            //未组网
            if (CloudManager.getInstance().getAccountNatInfo() == 0){
                ToastUtil.toast(mApp, R.string.tk_iec_not_init);
            }
        }
        CallUtils.incoming(mApp);
    }

    /**
     * Silently drops null runnables, and drops work when no handler exists.
     */
    private void postUiRun(Runnable runnable) {
        if (mHandler != null && runnable != null) {
            mHandler.post(runnable);
        }
    }

    /**
     * Returning false means no Message is handled here; only posted Runnables do work on this
     * handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private class TickTimeThread implements Runnable {
        private final int timeInterval = 3000;
        /**
         * volatile so stop(), called from another thread, is seen by the loop on its next check.
         */
        private volatile boolean run;
        ActivityManager activityManager;

        TickTimeThread() {
            run = true;
            activityManager = (ActivityManager) MainApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        }

        public void run() {

            while (run) {
                // The poll runs only while the process is foreground, then the loop sleeps 3000 ms
                // regardless.
                if (isAppOnForeground()) {
                    doSomethingPerSecond();
                }

                try {
                    Thread.sleep(timeInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stop() {
            run = false;
        }

        private void doSomethingPerSecond() {
            // Despite the method name, this runs once per 3000 ms pass, refreshing network state
            // and the mobile-data state in settings.
            NetworkNotifier.getInstance().updateState();
            SettingsManager.getInstance().update3GNetworkState();
        }

        /**
         * The result is true only if the process list has an exact name match at
         * IMPORTANCE_FOREGROUND. A null list or missing ActivityManager gives false.
         */
        private boolean isAppOnForeground() {
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    return false;
                }
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // The name of the process that this object is associated with.
                    if (appProcess.processName.equals("com.lanvilio.videophone")
                            && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
