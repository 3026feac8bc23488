/*
 * Routes each log call either to a host-supplied sink or to android.util.Log, with one static
 * method per level (v, d, i, w, e), each with and without a Throwable. Every method reads the
 * shared sDelegate once and then takes one of two paths, so setLogDelegate may be called at any
 * time from any thread and the next call picks it up. Nothing here formats or filters messages:
 * tag, msg and tr reach the delegate unchanged.
 */
package com.lanvilio.base.util;

import android.util.Log;

/**
 * Static log front of the app. Every call goes to the LogDelegate set with setLogDelegate; until
 * one is set, android.util.Log is used.
 */
public class YLog {

    /**
     * Sink of all YLog output. printLines takes a block of text (buf) to be written line by line
     * under tag, each line led by head.
     */
    public interface LogDelegate {
        void printLines(String tag, String buf, String head);

        void v(String tag, String msg);

        void v(String tag, String msg, Throwable tr);

        void d(String tag, String msg);

        void d(String tag, String msg, Throwable tr);

        void i(String tag, String msg);

        void i(String tag, String msg, Throwable tr);

        void w(String tag, String msg);

        void w(String tag, String msg, Throwable tr);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable tr);
    }

    /**
     * Shared by every thread that logs; volatile makes a newly set delegate visible to them
     * without locking. Null selects the android.util.Log path.
     */
    private static volatile LogDelegate sDelegate;

    private YLog() {
    }

    /**
     * A null delegate sends the output back to android.util.Log.
     */
    public static void setLogDelegate(LogDelegate delegate) {
        // Takes effect on the next call of any level; a call that has already read sDelegate
        // finishes with the sink it read.
        sDelegate = delegate;
    }

    public static void v(String tag, String msg) {
        // Copied into a local so the null check and the call use the same delegate even if
        // setLogDelegate runs in between on another thread; the other nine methods repeat this
        // pattern.
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            // The delegate gets msg as given, null included.
            delegate.v(tag, msg);
        } else {
            // String.valueOf turns a null msg into the text "null" before it reaches
            // android.util.Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.v(tag, msg, tr);
        } else {
            // android.util.Log appends the stack trace of tr to the message.
            Log.v(tag, String.valueOf(msg), tr);
        }
    }

    public static void d(String tag, String msg) {
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.d(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.d(tag, msg, tr);
        } else {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.i(tag, msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.i(tag, msg, tr);
        } else {
            Log.i(tag, String.valueOf(msg), tr);
        }
    }

    public static void w(String tag, String msg) {
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.w(tag, msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.w(tag, msg, tr);
        } else {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        LogDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.e(tag, msg, tr);
        } else {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
