package com.lanvilio.videophone.common.daemon;

import android.app.Service;
import android.content.Context;

/**
 * Shared state of the keep-alive services: the application context, the worker service that
 * WatchService and JobSchedulerService restart, the wake-up interval and the quit flag. Nothing is
 * scheduled until initialize has run.
 */
public class DaemonEnv {

    /** Wake-up interval used when initialize is given none: 6 minutes. */
    public static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;
    /** Shortest interval taken: 3 minutes. */
    private static final int MINIMAL_WAKE_UP_INTERVAL = 3 * 60 * 1000;

    public static Context sApp;
    public static Class<? extends Service> sServiceClass;
    public static boolean sInitialized;

    private static int sWakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;
    private static volatile boolean sQuit;

    private DaemonEnv() {
    }

    /**
     * @param wakeUpInterval milliseconds between wake-ups; null keeps the default, and values
     *                       under the minimum are raised to it
     */
    public static void initialize(Context app, Class<? extends Service> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext();
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) {
            sWakeUpInterval = Math.max(wakeUpInterval, MINIMAL_WAKE_UP_INTERVAL);
        }
        sQuit = false;
        sInitialized = true;
    }

    /**
     * With quit set, the services stop re-arming and restarting themselves.
     */
    public static void setQuit(boolean quit) {
        sQuit = quit;
    }

    public static boolean isQuit() {
        return sQuit;
    }

    public static int getWakeUpInterval() {
        return sWakeUpInterval;
    }
}
