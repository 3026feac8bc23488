/*
 * Replacement (stand-in) for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.Logger, which is not
 * served by any registry. Only the members the app calls (setLogger, disablePushFileLog) plus the
 * package-private helpers the other stand-in classes log through.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static final String TAG = "MiPushStandIn";
    private static volatile LoggerInterface sLogger;
    private static volatile boolean sFileLogEnabled = true;

    private Logger() {
    }

    /**
     * Every later log line of the push stand-in also goes to this logger; null removes it.
     */
    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        if (logger != null) {
            logger.setTag(TAG);
        }
    }

    /**
     * The stand-in writes no log file of its own; the flag is only remembered.
     */
    public static void disablePushFileLog(Context context) {
        sFileLogEnabled = false;
    }

    static boolean isFileLogEnabled() {
        return sFileLogEnabled;
    }

    static void log(String content) {
        LoggerInterface logger = sLogger;
        if (logger != null) {
            logger.log(content);
        } else {
            Log.i(TAG, content);
        }
    }

    static void log(String content, Throwable t) {
        LoggerInterface logger = sLogger;
        if (logger != null) {
            logger.log(content, t);
        } else {
            Log.e(TAG, content, t);
        }
    }
}
