/*
 * Detects slow main-looper messages through Looper message logging, which prints once before and
 * once after each dispatch. Alternate calls arm the UiMonitor watchdog at dispatch start and
 * disarm it at dispatch end.
 */
package com.lanvilio.videophone.debug.monitor;

import android.content.Context;
import android.os.Looper;
import android.util.Printer;

public class LooperSkipMonitor extends UiMonitor implements Printer {

    private boolean isStartLogPrint = true;

    public LooperSkipMonitor(Context context, String path, int interval, Looper looper) {
        super(context, path, interval, looper);
    }

    @Override
    public void start() {
        if (mLooper != null) {
            mLooper.setMessageLogging(this);
        }
    }

    @Override
    public void println(String x) {
        if (x != null && isStartLogPrint) {
            doMonitor();
        } else {
            removeMonitor();
        }
        // The flag flips on every call, so the pairing assumes logging is installed between two
        // dispatches.
        isStartLogPrint = !isStartLogPrint;
    }
}
