/*
 * Keeps a static flag that is true while this service is running, set in onCreate and cleared in
 * onDestroy, and lets callers start or stop it from any Context. On destruction it waits two
 * seconds and then starts NotifyService, but only if this service has not been recreated in that
 * time and setNeedWakeBackgroundService has not turned waking off. Any failure to launch from
 * start is logged and swallowed.
 */
package com.lanvilio.videophone.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.base.BaseService;

public class ForegroundService extends BaseService {
    private static final String TAG = "ForegroundService";
    private static boolean isWorking;
    /**
     * Defaults to true, so NotifyService is woken after destroy unless a caller clears this first.
     */
    private static boolean needWakeBackgroundService = true;

    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, ForegroundService.class);
            context.startService(intent);
        } catch (Throwable e) {
            YLog.e(TAG, "start", e);
        }
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, ForegroundService.class);
        context.stopService(intent);
    }

    public static boolean isWorking() {
        return isWorking;
    }

    public static void setNeedWakeBackgroundService(boolean needWakeBackgroundService) {
        ForegroundService.needWakeBackgroundService = needWakeBackgroundService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isWorking = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isWorking = false;

        // The 2000 ms delay lets a quick restart set isWorking back to true, which makes the check
        // below skip starting NotifyService.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isWorking() && needWakeBackgroundService) {
                    YLog.i(TAG, "onDestroy");
                    NotifyService.start(MainApplication.getInstance());
                }
            }
        }, 2000);
    }

}
