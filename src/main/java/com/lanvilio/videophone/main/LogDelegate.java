/*
 * Backend for YLog that routes each level to the native YlLog logger once NativeInit reports
 * initialization, and to android.util.Log before that. The static isLoggable flag gates every
 * level, so setting it false silences all output through this delegate. printLines does nothing,
 * so multi-line dumps sent through it are dropped.
 */
package com.lanvilio.videophone.main;

import android.util.Log;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.NativeInit;

import ylLogic.YlLog;

public class LogDelegate implements YLog.LogDelegate {
    /**
     * Shared by all instances; a change takes effect on the next log call at any level.
     */
    public static boolean isLoggable = true;

    @Override
    public void printLines(String tag, String buf, String head) {
    }

    @Override
    public void v(String tag, String msg) {
        if (isLoggable) {
            // Checked on every call, so output moves from the Android log to the native log as
            // soon as initialization completes, with no reconfiguration.
            if (NativeInit.isInited()) {
                YlLog.v(tag, msg);
            } else {
                Log.v(tag, msg);
            }
        }
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        if (isLoggable) {
            if (NativeInit.isInited()) {
                // The native logger takes no Throwable, so only the exception's localized message
                // is written as a second entry and the stack trace is lost, whereas the Android
                // branch passes tr and prints it; the d, i, w and e overloads behave the same way.
                YlLog.v(tag, msg);
                YlLog.v(tag, tr.getLocalizedMessage());
            } else {
                Log.v(tag, msg, tr);
            }
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (isLoggable) {
            if (NativeInit.isInited()) {
                YlLog.d(tag, msg);
            } else {
                Log.d(tag, msg);
            }
        }
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        if (isLoggable) {
            if (NativeInit.isInited()) {
                YlLog.d(tag, msg);
                YlLog.d(tag, tr.getLocalizedMessage());
            } else {
                Log.d(tag, msg, tr);
            }
        }
    }

    @Override
    public void i(String tag, String msg) {
        if (isLoggable) {
            if (NativeInit.isInited()) {
                YlLog.i(tag, msg);
            } else {
                Log.i(tag, msg);
            }
        }
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        if (isLoggable) {
            if (NativeInit.isInited()) {
                YlLog.i(tag, msg);
                YlLog.i(tag, tr.getLocalizedMessage());
            } else {
                Log.i(tag, msg, tr);
            }
        }
    }

    @Override
    public void w(String tag, String msg) {
        if (isLoggable) {
            if (NativeInit.isInited()) {
                YlLog.w(tag, msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        if (isLoggable) {
            if (NativeInit.isInited()) {
                YlLog.w(tag, msg);
                YlLog.w(tag, tr.getLocalizedMessage());
            } else {
                Log.w(tag, msg, tr);
            }
        }
    }

    @Override
    public void e(String tag, String msg) {
        if (isLoggable) {
            if (NativeInit.isInited()) {
                YlLog.e(tag, msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        if (isLoggable) {
            if (NativeInit.isInited()) {
                YlLog.e(tag, msg);
                YlLog.e(tag, tr.getLocalizedMessage());
            } else {
                Log.e(tag, msg, tr);
            }
        }
    }
}
