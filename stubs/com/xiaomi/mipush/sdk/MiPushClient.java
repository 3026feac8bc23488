/*
 * Replacement (stand-in) for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient, which is
 * not served by any registry and would talk to Xiaomi's push servers. This stand-in keeps
 * everything on the device:
 * - registerPush generates a registration id locally (kept in the app's preferences, so it stays
 *   the same across runs for one app id) and reports it, on the main thread, to every receiver in
 *   the app's manifest that extends PushMessageReceiver (onReceiveRegisterResult), the way the
 *   SDK answers a registration;
 * - deliverMessage / deliverNotificationClick are the stand-in's own public entry points that play
 *   the push server (and the user tapping a notification) for tests: a pass-through message goes
 *   to onReceivePassThroughMessage; a notification message is shown in the status bar and reported
 *   through onNotificationMessageArrived, and tapping it calls onNotificationMessageClicked;
 * - enablePush/disablePush/unregisterPush/clearNotification work on that local state.
 * Members written from the app's callers (videophone/util/PushHelper, YLXiMiReceiver).
 */
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_UNREGISTER = "unregister";

    /** Action the app's receiver is declared with in the manifest. */
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_TYPE = "mipush_standin_type";
    static final String EXTRA_MESSAGE = "mipush_standin_message";
    static final String EXTRA_COMMAND = "mipush_standin_command";
    static final String TYPE_REGISTER_RESULT = "register_result";
    static final String TYPE_COMMAND_RESULT = "command_result";
    static final String TYPE_PASS_THROUGH = "pass_through";
    static final String TYPE_NOTIFICATION_ARRIVED = "notification_arrived";
    static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";

    /** Result code of a failed command (any value other than 0 means failure). */
    private static final long RESULT_ERROR = 1;
    private static final String PREFS = "mipush_standin";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ENABLED = "enabled";
    private static final String NOTIFICATION_TAG = "mipush_standin";
    private static final String CHANNEL_ID = "mipush_standin";

    private static final AtomicInteger sNextNotifyId = new AtomicInteger(1000);
    private static final Set<Integer> sShownNotifications = Collections.synchronizedSet(new HashSet<Integer>());

    private MiPushClient() {
    }

    /**
     * Registers asynchronously; the result reaches the app's PushMessageReceiver later on the main
     * thread. An empty app id or key is answered with a failed registration.
     */
    public static void registerPush(Context context, final String appId, final String appKey) {
        final Context app = appContext(context);
        Logger.log("registerPush appId " + appId);
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    sendCommand(app, TYPE_REGISTER_RESULT, new MiPushCommandMessage(COMMAND_REGISTER,
                            null, RESULT_ERROR, "appId or appKey is empty"));
                    return;
                }
                SharedPreferences prefs = prefs(app);
                String regId = prefs.getString(KEY_REG_ID, null);
                if (regId == null || !appId.equals(prefs.getString(KEY_APP_ID, null))) {
                    regId = newRegId();
                }
                prefs.edit().putString(KEY_APP_ID, appId).putString(KEY_REG_ID, regId).apply();
                List<String> args = new ArrayList<String>();
                args.add(regId);
                sendCommand(app, TYPE_REGISTER_RESULT, new MiPushCommandMessage(COMMAND_REGISTER, args, 0, null));
            }
        });
    }

    /**
     * Drops the registration id; no message is delivered until the app registers again.
     */
    public static void unregisterPush(Context context) {
        final Context app = appContext(context);
        Logger.log("unregisterPush");
        prefs(app).edit().remove(KEY_REG_ID).apply();
        post(new Runnable() {
            @Override
            public void run() {
                sendCommand(app, TYPE_COMMAND_RESULT, new MiPushCommandMessage(COMMAND_UNREGISTER, null, 0, null));
            }
        });
    }

    public static void enablePush(Context context) {
        Logger.log("enablePush");
        prefs(appContext(context)).edit().putBoolean(KEY_ENABLED, true).apply();
    }

    /**
     * While disabled, messages are not delivered (the registration is kept).
     */
    public static void disablePush(Context context) {
        Logger.log("disablePush");
        prefs(appContext(context)).edit().putBoolean(KEY_ENABLED, false).apply();
    }

    /**
     * Removes every notification this push service has shown.
     */
    public static void clearNotification(Context context) {
        NotificationManager nm = notificationManager(appContext(context));
        Integer[] ids;
        synchronized (sShownNotifications) {
            ids = sShownNotifications.toArray(new Integer[0]);
            sShownNotifications.clear();
        }
        Logger.log("clearNotification count " + ids.length);
        if (nm == null) {
            return;
        }
        for (Integer id : ids) {
            nm.cancel(NOTIFICATION_TAG, id);
        }
    }

    /**
     * Removes the notification this push service showed with the given notify id.
     */
    public static void clearNotification(Context context, int notifyId) {
        Logger.log("clearNotification notifyId " + notifyId);
        sShownNotifications.remove(notifyId);
        NotificationManager nm = notificationManager(appContext(context));
        if (nm != null) {
            nm.cancel(NOTIFICATION_TAG, notifyId);
        }
    }

    /**
     * The current registration id, or null when not registered (stand-in entry for tests).
     */
    public static String getRegId(Context context) {
        return prefs(appContext(context)).getString(KEY_REG_ID, null);
    }

    /**
     * Plays the push server: delivers message to the app as the SDK would. A message with
     * passThrough 1 goes to onReceivePassThroughMessage; any other is shown as a notification
     * (a notify id is assigned when it has none) and reported to onNotificationMessageArrived.
     * Runs on the calling thread when that is the main thread, otherwise it is posted there.
     * Returns false (and delivers nothing) while not registered or disabled.
     */
    public static boolean deliverMessage(Context context, final MiPushMessage message) {
        final Context app = appContext(context);
        if (!canDeliver(app)) {
            return false;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (message.getPassThrough() == 1) {
                    sendMessage(app, TYPE_PASS_THROUGH, message);
                } else {
                    if (message.getNotifyId() == 0) {
                        message.setNotifyId(sNextNotifyId.getAndIncrement());
                    }
                    showNotification(app, message);
                    sendMessage(app, TYPE_NOTIFICATION_ARRIVED, message);
                }
            }
        });
        return true;
    }

    /**
     * Plays the user tapping the notification of message: the notification is removed and the
     * app's onNotificationMessageClicked is called (same thread rules as deliverMessage).
     */
    public static void deliverNotificationClick(Context context, final MiPushMessage message) {
        final Context app = appContext(context);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                sendMessage(app, TYPE_NOTIFICATION_CLICKED, message);
            }
        });
    }

    /** Called by PushMessageReceiver when a tap arrives: the tapped notification goes away. */
    static void onNotificationClicked(Context context, MiPushMessage message) {
        clearNotification(context, message.getNotifyId());
    }

    private static boolean canDeliver(Context app) {
        SharedPreferences prefs = prefs(app);
        if (prefs.getString(KEY_REG_ID, null) == null) {
            Logger.log("message dropped: not registered");
            return false;
        }
        if (!prefs.getBoolean(KEY_ENABLED, true)) {
            Logger.log("message dropped: push disabled");
            return false;
        }
        return true;
    }

    private static void showNotification(Context app, MiPushMessage message) {
        NotificationManager nm = notificationManager(app);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        int icon = app.getApplicationInfo().icon;
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_chat;
        }
        Intent click = receiverIntent(TYPE_NOTIFICATION_CLICKED);
        click.putExtra(EXTRA_MESSAGE, message);
        ComponentName receiver = firstReceiver(app);
        if (receiver != null) {
            click.setComponent(receiver);
        } else {
            click.setPackage(app.getPackageName());
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        builder.setSmallIcon(icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getDescription())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(app, message.getNotifyId(), click, flags));
        sShownNotifications.add(message.getNotifyId());
        nm.notify(NOTIFICATION_TAG, message.getNotifyId(), builder.build());
    }

    private static void sendCommand(Context app, String type, MiPushCommandMessage command) {
        Logger.log(type + " " + command);
        Intent intent = receiverIntent(type);
        intent.putExtra(EXTRA_COMMAND, command);
        dispatch(app, intent);
    }

    private static void sendMessage(Context app, String type, MiPushMessage message) {
        Logger.log(type + " " + message);
        Intent intent = receiverIntent(type);
        intent.putExtra(EXTRA_MESSAGE, message);
        dispatch(app, intent);
    }

    private static Intent receiverIntent(String type) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    /**
     * Hands intent to a new instance of every PushMessageReceiver subclass the app's manifest
     * declares (a manifest receiver gets a fresh instance per broadcast).
     */
    private static void dispatch(Context app, Intent intent) {
        List<ComponentName> receivers = receivers(app);
        if (receivers.isEmpty()) {
            Logger.log("no PushMessageReceiver declared in the manifest, dropped " + intent.getStringExtra(EXTRA_TYPE));
            return;
        }
        for (ComponentName name : receivers) {
            try {
                Class<?> cls = Class.forName(name.getClassName(), true, app.getClassLoader());
                BroadcastReceiver receiver = (BroadcastReceiver) cls.newInstance();
                Intent copy = new Intent(intent);
                copy.setComponent(name);
                receiver.onReceive(app, copy);
            } catch (ReflectiveOperationException e) {
                Logger.log("cannot create receiver " + name.getClassName(), e);
            }
        }
    }

    private static ComponentName firstReceiver(Context app) {
        List<ComponentName> receivers = receivers(app);
        return receivers.isEmpty() ? null : receivers.get(0);
    }

    private static List<ComponentName> receivers(Context app) {
        List<ComponentName> result = new ArrayList<ComponentName>();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers == null) {
                return result;
            }
            for (ActivityInfo receiver : info.receivers) {
                try {
                    Class<?> cls = Class.forName(receiver.name, false, app.getClassLoader());
                    if (PushMessageReceiver.class.isAssignableFrom(cls)) {
                        result.add(new ComponentName(receiver.packageName, receiver.name));
                    }
                } catch (ClassNotFoundException e) {
                    // a declared receiver without a class cannot receive anything
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("package not found", e);
        }
        return result;
    }

    private static String newRegId() {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
    }

    private static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static NotificationManager notificationManager(Context app) {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}
