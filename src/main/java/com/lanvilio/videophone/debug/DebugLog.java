package com.lanvilio.videophone.debug;

import com.lanvilio.base.util.YLog;

/**
 * Log front of the older screens. Each call goes on to YLog, so it reaches the same log
 * delegate as the rest of the app.
 */
public class DebugLog {

    private DebugLog() {
    }

    public static void d(String tag, String msg) {
        YLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        YLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        YLog.e(tag, msg);
    }
}
