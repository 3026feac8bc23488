package com.lanvilio.videophone.common.daemon;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.lanvilio.base.util.YLog;

/**
 * The periodic job that WatchService schedules on API 21+. Each run starts the worker service
 * and WatchService again, unless DaemonEnv is uninitialised or quitting. The work is done at once,
 * so the job never stays running.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    private static final String TAG = "LanvilioDaemon";

    @Override
    public boolean onStartJob(JobParameters params) {
        YLog.i(TAG, "JobSchedulerService onStartJob");
        if (!DaemonEnv.sInitialized || DaemonEnv.isQuit()) {
            return false;
        }
        try {
            DaemonEnv.sApp.startService(new Intent(DaemonEnv.sApp, DaemonEnv.sServiceClass));
        } catch (Exception e) {
            YLog.e(TAG, "WorkService start error", e);
        }
        WatchService.start(DaemonEnv.sApp);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        YLog.i(TAG, "JobSchedulerService onStopJob");
        return false;
    }
}
