/*
 * Runs a service that, on Android O and later, moves itself into the foreground with notification
 * id 8, using text from a string resource. When the app's task is removed, it hangs up the current
 * call and cancels all meeting notifications. A static isWorking flag stops start from launching
 * twice: start sets it before the launch, resets it if the launch throws, and onDestroy clears it.
 * ForegroundService calls start after it is destroyed.
 */
package com.lanvilio.videophone.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.NativeInit;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseService;
import com.lanvilio.videophone.meeting.MeetingAlarmManager;

public class NotifyService extends BaseService {
    public static final String TAG = "NotifyService";
    private static boolean isWorking = false;

    public static void start(Context context) {
        if (isWorking()) {
            return;
        }
        // Set before launching, so a second call that arrives before onCreate returns early; the
        // catch below resets it so that a failed launch can be retried.
        isWorking = true;
        YLog.i(TAG, "NotifyService start");
        Intent intent = new Intent(context, NotifyService.class);
        try {
            // From O on a background start needs startForegroundService, and the service must then
            // call startForeground, which onStartCommand does under the same SDK check.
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
        Intent intent = new Intent(context, NotifyService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isWorking = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isWorking = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            YLog.i(TAG, "startForeground ");
            startForeground(8, NotifyManager.getInstance().createNotification(
                    AppWrapper.getString(R.string.main_foregound_notify)));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
        isWorking = false;
    }

    /**
     * Returns a boxed Boolean, which start unboxes in its if check; each call also logs the
     * current value.
     */
    public static Boolean isWorking() {
        YLog.i(TAG, "isWorking " + isWorking);
        return isWorking;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        YLog.i("KillNotificationsService", "onTaskRemoved");
        // The call is hung up only once native init has finished, but meeting notifications are
        // cancelled either way.
        if (NativeInit.isInited()) {
            YLog.i("KillNotificationsService", "onTaskRemoved hangup makeCall!");
            CallManager.getInstance().hangUp();
        } else {
            YLog.i("KillNotificationsService", "onTaskRemoved Native is not init!");
        }
        MeetingAlarmManager.getInstance().cancelNotificationAll();
    }
}
