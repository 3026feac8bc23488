/*
 * Keeps the app running as a foreground service with a minimal, silent notification. start sends a
 * ServiceConfig in the intent, and on Android 8.0 and later onStartCommand reads it and promotes
 * the service with a notification built from it. stopService ends the service. Static flags shared
 * between the static methods and the live instance block duplicate starts, and block restarts once
 * stopService has run. A receiver registered in onCreate and removed in onDestroy listens for the
 * notification's close action.
 */
package com.lanvilio.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.logic.R;

public class NotifyService extends Service {
    public final static String TAG = "NotifyService";
    private String mServiceCloseAction = "";
    private static final String ACTION_SUFFIX_CLOSE = ".action.service.close";
    /**
     * Set before the start request is sent and again by the lifecycle callbacks, so a second start
     * made while the first is in flight returns early.
     */
    private static boolean isWorking = false;
    private static boolean isStop;

    public static void start(Context context, ServiceConfig config) {
        if (isWorking()) {
            //已开启service
            return;
        }
        if (isStop) {
            YLog.i(TAG, "NotifyService start,but isStop true");
            return;
        }
        // Marked before starting so that later callers skip; it is cleared again if the system
        // refuses the start, such as when background starts are not allowed.
        isWorking = true;
        YLog.i(TAG, "NotifyService start");
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra("Config", config);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            isWorking = false;
            YLog.i(TAG, e.getLocalizedMessage());
        }
    }

    public static void stopService(Context context) {
        // Nothing in this class clears isStop, so after this call start does nothing for the rest
        // of the process.
        isStop = true;
        Intent intent = new Intent(context, NotifyService.class);
        context.stopService(intent);
    }

    public NotifyService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isWorking = true;
        IntentFilter intentFilter = new IntentFilter();
        mServiceCloseAction = getPackageName() + ACTION_SUFFIX_CLOSE;
        intentFilter.addAction(mServiceCloseAction);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isWorking = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            YLog.i(TAG, "startForeground ");
            ServiceConfig config = null;
            if (null != intent && intent.hasExtra("Config")) {
                config = intent.getParcelableExtra("Config");
            }
            // A service started with startForegroundService must call startForeground promptly.
            // The id is config.notifyId when it is nonzero, otherwise the start id, so notifyId 0
            // on the first start gives id 1.
            startForeground(config != null && config.notifyId != 0 ? config.notifyId : startId, createNotification(config));
        }
        // START_STICKY lets the system recreate the service after a kill, possibly with a null
        // intent; config then stays null and a bare notification is used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isWorking = false;
        // Removes the notification together with the foreground state.
        stopForeground(true);
        try {
            // Guarded because unregistering a receiver that is not registered throws.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            YLog.e(TAG, "unregisterReceiver", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static Boolean isWorking() {
        return isWorking;
    }

    private Notification createNotification(ServiceConfig config) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification();
        }
        YLog.i(TAG, "createNotification: config=" + config);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists updates it rather than adding a second
        // channel. Minimum importance and the settings below keep it silent, unbadged and hidden
        // on the lock screen.
        NotificationChannel channel = new NotificationChannel("app_channel", "Vcm", NotificationManager.IMPORTANCE_MIN);
        channel.enableLights(false);
        channel.setShowBadge(false);
        channel.setName("AppService");
        channel.setDescription("用于接收应用来电，关闭后可能无法正常接收");
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setBypassDnd(false);
        channel.setVibrationPattern(null);
        channel.enableVibration(false);
        channel.setSound(null, null);
        channel.setImportance(NotificationManager.IMPORTANCE_MIN);
        notificationManager.createNotificationChannel(channel);

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        // From Android 12 every PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_UPDATE_CURRENT before.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent mainIntent = PendingIntent.getActivity(this, 0, intent, flag);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "app_channel").setOngoing(true).setAutoCancel(false)
                .setSound(null).setVibrate(null).setShowWhen(true).setContentIntent(mainIntent);
        // Without a config the builder's defaults are used as they are.
        if (null == config) {
            return notificationBuilder.build();
        }
        if (config.icon != 0) {
            notificationBuilder.setSmallIcon(config.icon);
        }
        if (!TextUtils.isEmpty(config.contentText)) {
            notificationBuilder.setContentTitle(config.contentText);
        }
        if (config.isShowCloseButton) {
            Intent closeIntent = new Intent(mServiceCloseAction);
            // Limiting the broadcast to this package means only this app's receiver gets the close
            // action.
            closeIntent.setPackage(getPackageName());
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 0, closeIntent, flag);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(0,
                    getString(R.string.bs_close), closePendingIntent).build();
            notificationBuilder.addAction(action);
        }
        return notificationBuilder.build();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            YLog.i(TAG, "onReceive " + action);
            // The close button only drops the notification and foreground state; the service
            // itself keeps running.
            if (!TextUtils.isEmpty(mServiceCloseAction) && mServiceCloseAction.equals(action)) {
                YLog.i(TAG, "receive close service");
                stopForeground(true);
            }
        }
    };

}
