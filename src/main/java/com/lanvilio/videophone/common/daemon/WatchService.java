/*
 * Keeps a watch service alive and uses it to keep a periodic wake-up for the work service named by
 * DaemonEnv. Each start runs onStart, which does nothing until DaemonEnv is initialized. When
 * DaemonEnv reports quit, it stops itself. Otherwise it goes foreground and schedules the wake-up:
 * a persisted JobScheduler job for JobSchedulerService on Lollipop and later, or a repeating
 * RTC_WAKEUP alarm that starts DaemonEnv.sServiceClass on older releases. When the service is
 * destroyed or its task is removed, onEnd restarts the work service and then this service.
 * cancelJobAlarmSub undoes the schedule through the shared HASH_CODE id or the stored
 * sPendingIntent.
 */
package com.lanvilio.videophone.common.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.base.BaseService;
import com.lanvilio.videophone.main.NotifyManager;

public class WatchService extends BaseService {

    private static final String TAG = "WatchService";
    /**
     * Serves as the foreground notification id in onStart, the job id and the PendingIntent
     * request code, so cancelJobAlarmSub can cancel with the same number.
     */
    protected static final int HASH_CODE = 200;

    /**
     * Assigned only on the pre-Lollipop alarm path of onStart; cancelJobAlarmSub skips the alarm
     * cancel while it is still null in this process.
     */
    protected static PendingIntent sPendingIntent;

    /**
     * On O and later, startForegroundService obliges the service to call startForeground soon,
     * which onCreate and onStart both do; any exception from starting is only logged.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WatchService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            YLog.i(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Shared by onStartCommand and onBind. Returning START_STICKY before initialization lets the
     * system recreate the service later, so the check runs again.
     */
    protected final int onStart(Intent intent, int flags, int startId) {
        if (!DaemonEnv.sInitialized) {
            YLog.i("LanvilioDaemon", "onStart DaemonEnv init false");
            return START_STICKY;
        }
        boolean isQuit = DaemonEnv.isQuit();
        YLog.i("LanvilioDaemon", "onStart isQuit=" + isQuit);
        if (isQuit) {
            YLog.i("LanvilioDaemon", "WatchService stopSelf");
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating a service that was told to quit.
            return START_NOT_STICKY;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                YLog.i(TAG, "startForeground");
                // Uses id HASH_CODE here, while onCreate used 7, so a second foreground
                // notification id is set on each start.
                startForeground(HASH_CODE, NotifyManager.getInstance().createNotification(getClass().getSimpleName()));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                YLog.i("LanvilioDaemon", "setJobScheduler");
                // Scheduling again with the same job id replaces the existing job, so repeated
                // onStart calls leave one job rather than many.
                JobInfo.Builder builder = new JobInfo.Builder(HASH_CODE, new ComponentName(DaemonEnv.sApp, JobSchedulerService.class));
                builder.setRequiresDeviceIdle(false);// 设备空闲时是否执行
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);// 数据网络下是否允许执行。
                builder.setPeriodic(DaemonEnv.getWakeUpInterval());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On N and later this second call replaces the period set just above with the
                    // platform minimum period and flex.
                    builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
                }
                builder.setPersisted(true);
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            } else {
                YLog.i("LanvilioDaemon", "setAlarmRepeating");
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(DaemonEnv.sApp, DaemonEnv.sServiceClass);
                // The same request code with FLAG_UPDATE_CURRENT yields a matching PendingIntent,
                // and setting an alarm for a matching PendingIntent replaces the old one.
                sPendingIntent = PendingIntent.getService(DaemonEnv.sApp, HASH_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The first wake-up is one interval from now and then every interval; with an
                // interval of 60000 ms it fires at now+60 s, now+120 s, and so on.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DaemonEnv.getWakeUpInterval(), DaemonEnv.getWakeUpInterval(), sPendingIntent);
            }
            return START_STICKY;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YLog.i("LanvilioDaemon", "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            YLog.i(TAG, "startForeground");
            startForeground(7, NotifyManager.getInstance().createNotification(getClass().getSimpleName()));
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        YLog.i("LanvilioDaemon", "onStartCommand");
        return onStart(intent, flags, startId);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Runs the same start logic on bind, but returns no binder.
        onStart(intent, 0, 0);
        return null;
    }

    /**
     * Restarts nothing before initialization or after quit. Each restart has its own try, so a
     * failure starting the work service still lets this service be started again.
     */
    protected void onEnd(Intent rootIntent) {
        YLog.i("LanvilioDaemon", "WatchService onEnd");
        if (!DaemonEnv.sInitialized) {
            YLog.i("LanvilioDaemon", "WatchService DaemonEnv init false");
            return;
        }
        boolean isQuit = DaemonEnv.isQuit();
        YLog.i("LanvilioDaemon", "WatchService isQuit = " + isQuit);
        if (isQuit) {
            return;
        }
        try {
            YLog.i("LanvilioDaemon", "WorkService restart");
            DaemonEnv.sApp.startService(new Intent(this, DaemonEnv.sServiceClass));
        } catch (Exception e) {
            YLog.e("LanvilioDaemon", "WorkService restart error", e);
        }
        try {
            YLog.i("LanvilioDaemon", "WatchService restart");
            start(DaemonEnv.sApp);
        } catch (Exception e) {
            YLog.e("LanvilioDaemon", "WatchService restart error", e);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        YLog.i("LanvilioDaemon", "WatchService onTaskRemoved");
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        YLog.i("LanvilioDaemon", "WatchService onDestroy");
        // onEnd does not read the intent, so passing null here is harmless.
        onEnd(null);
    }

    /**
     * Cancels the periodic wake-up scheduled by onStart and then starts the work service once
     * directly; this returns early before DaemonEnv is initialized.
     */
    public static void cancelJobAlarmSub() {
        YLog.i("LanvilioDaemon", "cancelJobAlarmSub");
        if (!DaemonEnv.sInitialized) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) DaemonEnv.sApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(HASH_CODE);
            YLog.i("LanvilioDaemon", "cancelJobScheduler");
        } else {
            AlarmManager alarmManager = (AlarmManager) DaemonEnv.sApp.getSystemService(Context.ALARM_SERVICE);
            if (null != sPendingIntent) {
                alarmManager.cancel(sPendingIntent);
            }
            YLog.i("LanvilioDaemon", "cancelAlarmManager");
        }
        DaemonEnv.sApp.startService(new Intent(DaemonEnv.sApp, DaemonEnv.sServiceClass));
    }

}
