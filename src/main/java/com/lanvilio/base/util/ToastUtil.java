package com.lanvilio.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvilio.base.view.ToastWindow;

/**
 * Shows short messages through ToastWindow. A new message cancels the one still on screen, so
 * quick repeats do not queue up. Safe to call from any thread: off the main thread the message is
 * posted to it.
 */
public class ToastUtil {
    private static final long DURATION = 2 * 1000;
    private static final int Y_OFFSET = 0;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static ToastWindow sLastToast;

    private ToastUtil() {
    }

    public static void toast(final Context context, final int resId) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(new ToastWindow(appContext(context), resId, DURATION, Y_OFFSET));
            }
        });
    }

    public static void toast(final Context context, final String text) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(new ToastWindow(appContext(context), text, DURATION, Y_OFFSET));
            }
        });
    }

    /**
     * The application context keeps a toast that outlives its screen from holding the activity.
     */
    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static void show(ToastWindow toast) {
        if (sLastToast != null) {
            sLastToast.cancel();
        }
        sLastToast = toast;
        toast.show();
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
