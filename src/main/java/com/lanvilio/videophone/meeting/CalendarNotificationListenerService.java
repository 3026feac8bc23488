/*
 * Runs a notification listener whose callbacks only log connection, posted, removed and
 * ranking-update events and pass each one to the superclass. Two static helpers manage its
 * binding. One disables and then re-enables the component, using the application context. The
 * other reports whether this app's package is among the enabled listener packages.
 */
package com.lanvilio.videophone.meeting;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.main.MainApplication;

import java.util.Set;

public class CalendarNotificationListenerService extends NotificationListenerService {

    private static final String TAG = "CalendarNotificationListenerService";

    @Override
    public void onCreate() {
        super.onCreate();
        YLog.i(TAG, "onCreate");
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        YLog.i(TAG, "onListenerConnected");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap ranking) {
        super.onNotificationPosted(sbn, ranking);
        YLog.i(TAG, "onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap ranking) {
        super.onNotificationRemoved(sbn, ranking);
        YLog.i(TAG, "onNotificationRemoved");
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap rankingMap) {
        super.onNotificationRankingUpdate(rankingMap);
        YLog.i(TAG, "onNotificationRankingUpdate");
    }

    // 先禁用再启用组件，使系统重新绑定监听服务
    public static void toggleNotificationListenerService() {
        // Uses the application singleton instead of a caller's context, so this can run without an
        // Activity, but only after MainApplication has its instance.
        Context context = MainApplication.getInstance();
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP on both calls keeps the app process running while the component state
        // flips.
        pm.setComponentEnabledSetting(new ComponentName(context, CalendarNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, CalendarNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static boolean isNotificationListenerServiceEnabled(Context context) {
        // The check matches the package name, not this component, so any enabled listener declared
        // by this package makes it true.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames.contains(context.getPackageName());
    }
}
