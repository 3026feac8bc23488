package com.lanvilio.common;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.data.Meeting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push (Xiaomi / Huawei) for the talk side: the device token is bound to the engine's cloud account
 * so the server can reach the phone while the app sleeps, and the payloads are handled here.
 * <p>
 * Payload (the push "param"), a JSON object with "type":
 * <ul>
 * <li>"call": someone is calling ("number", "name"); the engine is woken so the call comes in.</li>
 * <li>"missedCall": "count" calls missed, the last from "number"/"name"; a notification opens the
 * call log.</li>
 * <li>"meeting": a schedule change "action" (MM_DUE_NOTIFY, MM_MEETING_REMOVEED, MM_DESCRIPT_UPDATE,
 * ...) for "meetingId"/"scheduledId"; it reaches the MeetingListeners, whose meeting alarm shows a
 * reminder.</li>
 * </ul>
 */
public class TalkingPushHelp {
    private static final String TAG = "TalkingPushHelp";
    private static final String CHANNEL_ID = "talk_push";
    private static final String NOTIFICATION_ACTIVITY = "com.lanvilio.videophone.main.NotificationActivity";
    private static final int TYPE_CALL_LOG = 0x1;
    private static final int TYPE_MEETING_DETAIL = 0x2;
    private static final int NOTIFY_ID_BASE = 0x7100;

    private static TalkingPushHelp sInstance;

    private String mToken;
    private String mAppVersion;
    private String mPlatform;
    private boolean mDebug;
    private int mLastNotifyId;
    private int mNextNotifyId = NOTIFY_ID_BASE;

    public static synchronized TalkingPushHelp getInstance() {
        if (sInstance == null) {
            sInstance = new TalkingPushHelp();
        }
        return sInstance;
    }

    private TalkingPushHelp() {
    }

    public synchronized void saveTokenInfo(String token, String appVersion, String platform, boolean debug) {
        mToken = token;
        mAppVersion = appVersion;
        mPlatform = platform;
        mDebug = debug;
    }

    /**
     * Hands the token to the engine; the server ties it to whichever cloud account is or will be
     * logged in. Nothing happens before a token is known or before the engine runs.
     */
    public void bindTalkPush() {
        final String token;
        final String appVersion;
        final String platform;
        final boolean debug;
        synchronized (this) {
            token = mToken;
            appVersion = mAppVersion;
            platform = mPlatform;
            debug = mDebug;
        }
        if (TextUtils.isEmpty(token) || !NativeInit.isInited()) {
            YLog.i(TAG, "bindTalkPush skipped, token " + !TextUtils.isEmpty(token));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudRpc.FlagResult r = CloudRpc.call("push.bind", CloudRpc.params("token", token,
                        "appVersion", appVersion, "platform", platform, "debug", debug), CloudRpc.FlagResult.class);
                YLog.i(TAG, "bindTalkPush code " + r.code + " bound " + r.bound);
            }
        }, "bindTalkPush").start();
    }

    /**
     * The id of the last notification this class showed (0 if none), so it can be cleared.
     */
    public synchronized int getLastNotifyId() {
        return mLastNotifyId;
    }

    public void onMessageReceiver(String param) {
        JSONObject payload = parse(param);
        if (payload == null) {
            return;
        }
        String type = payload.optString("type");
        YLog.i(TAG, "onMessageReceiver type " + type);
        if ("call".equals(type)) {
            // the call itself arrives through the engine once it is awake
            CallManager.getInstance().wakeup();
        } else if ("missedCall".equals(type)) {
            showMissedCall(payload);
        } else if ("meeting".equals(type)) {
            final String action = payload.optString("action");
            final String meetingId = payload.optString("meetingId");
            final String scheduledId = payload.optString("scheduledId");
            ScheduleManager.getInstance().postMeetingChangeNotify(action, meetingId, scheduledId);
            ScheduleManager.getInstance().reloadScheduleList(null);
        }
    }

    /**
     * The user tapped a notification the push service itself showed.
     */
    public void onNotificationClick(String param) {
        final JSONObject payload = parse(param);
        if (payload == null) {
            return;
        }
        final Application app = AppWrapper.getApp();
        if (app == null) {
            return;
        }
        if ("meeting".equals(payload.optString("type"))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Meeting meeting = ScheduleManager.getInstance().getScheduleInfoById(
                            payload.optString("meetingId"), payload.optString("scheduledId"));
                    app.startActivity(notificationIntent(app, TYPE_MEETING_DETAIL, meeting));
                }
            }, "pushClick").start();
        } else {
            app.startActivity(notificationIntent(app, TYPE_CALL_LOG, null));
        }
    }

    private static JSONObject parse(String param) {
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        try {
            return new JSONObject(param);
        } catch (JSONException e) {
            YLog.e(TAG, "bad push payload " + param);
            return null;
        }
    }

    private static Intent notificationIntent(Context context, int type, Meeting meeting) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), NOTIFICATION_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle(Meeting.class.getClassLoader());
        bundle.putInt("type", type);
        if (meeting != null) {
            bundle.putParcelable("data", meeting);
        }
        intent.putExtras(bundle);
        return intent;
    }

    private void showMissedCall(JSONObject payload) {
        String who = payload.optString("name");
        if (TextUtils.isEmpty(who)) {
            who = payload.optString("number");
        }
        int count = Math.max(1, payload.optInt("count", 1));
        // the calls were missed while the engine slept: they count as unread, as OnMissCall does
        CalllogManager.getInstance().simulateUnread(count);
        String text = count > 1 ? count + " missed calls, last from " + who : "Missed call from " + who;
        notify(text, TYPE_CALL_LOG, null, android.R.drawable.sym_call_missed);
    }

    private void notify(String text, int type, Meeting meeting, int icon) {
        Application app = AppWrapper.getApp();
        if (app == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Calls and meetings",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        int id;
        synchronized (this) {
            id = mNextNotifyId++;
            mLastNotifyId = id;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getActivity(app, id, notificationIntent(app, type, meeting), flags);
        CharSequence title = app.getApplicationInfo().loadLabel(app.getPackageManager());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setContentIntent(pi);
        nm.notify(id, builder.build());
    }
}
