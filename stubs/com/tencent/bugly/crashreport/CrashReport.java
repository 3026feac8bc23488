/*
 * Replacement (stand-in) for the Tencent Bugly crash-report SDK's
 * com.tencent.bugly.crashreport.CrashReport. The real SDK uploads crash reports off this machine;
 * this stand-in uploads nothing. What the app relies on is kept: initCrashReport installs an
 * uncaught-exception handler that calls the strategy's CrashHandleCallback (the app's
 * videophone/debug/YLCrashHandleCallback writes AppCrash.log and sets the crash flag there) and then
 * passes the exception on to the previous handler, so the process still ends as before. The
 * test* methods the developer screen calls report through the same callback (Java crash type 0,
 * native crash type 2, ANR type 4 - the codes the app's callback labels).
 * Members written from the app's callers (videophone/debug/YLCrashHelper, YLCrashHandleCallback,
 * settings/DevelopFragment).
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReportStandIn";
    static final int CRASHTYPE_JAVA = 0;
    static final int CRASHTYPE_NATIVE = 2;
    static final int CRASHTYPE_ANR = 4;
    /** How long a thread must stay blocked before testANRCrash reports it. */
    static final long ANR_TIMEOUT_MS = 5000;

    private static volatile UserStrategy sStrategy;
    private static volatile boolean sDebug;
    private static volatile boolean sHandlerInstalled;

    private CrashReport() {
    }

    /**
     * Starts crash monitoring with the given strategy. Called again, only the strategy is
     * replaced; the handler is installed once per process.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        sStrategy = strategy != null ? strategy : new UserStrategy(context);
        sDebug = isDebug;
        synchronized (CrashReport.class) {
            if (!sHandlerInstalled) {
                Thread.setDefaultUncaughtExceptionHandler(
                        new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
                sHandlerInstalled = true;
            }
        }
        Log.i(TAG, "initCrashReport appId " + appId + ", debug " + isDebug);
    }

    /**
     * Crashes the calling thread with a Java exception, after reporting it as a Java crash.
     */
    public static void testJavaCrash() {
        TestCrash crash = new TestCrash("CrashReport.testJavaCrash: deliberate Java crash");
        handleCrash(CRASHTYPE_JAVA, Thread.currentThread(), crash);
        throw crash;
    }

    /**
     * No native code is loaded here, so the native crash is reported through the callback with
     * the native type, and the calling thread then ends the same way as testJavaCrash.
     */
    public static void testNativeCrash() {
        TestCrash crash = new TestCrash("CrashReport.testNativeCrash: deliberate native crash (SIGSEGV)");
        handleCrash(CRASHTYPE_NATIVE, Thread.currentThread(), crash);
        throw crash;
    }

    /**
     * Blocks the calling thread past the ANR timeout. A watchdog thread reports the ANR, with the
     * blocked thread's stack, once the timeout has passed (when the strategy monitors ANRs).
     */
    public static void testANRCrash() {
        final Thread blocked = Thread.currentThread();
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        Thread watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    long end = System.currentTimeMillis() + ANR_TIMEOUT_MS;
                    long left;
                    while (!done[0] && (left = end - System.currentTimeMillis()) > 0) {
                        try {
                            lock.wait(left);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (done[0]) {
                        return;
                    }
                }
                UserStrategy strategy = sStrategy;
                if (strategy != null && strategy.isEnableANRCrashMonitor()) {
                    Throwable anr = new Throwable("ANR: " + blocked.getName() + " did not respond for "
                            + ANR_TIMEOUT_MS + " ms");
                    anr.setStackTrace(blocked.getStackTrace());
                    handleCrash(CRASHTYPE_ANR, blocked, anr);
                }
            }
        }, "CrashReport-ANR-watchdog");
        watchdog.start();
        long until = System.currentTimeMillis() + ANR_TIMEOUT_MS + 1000;
        long left;
        while ((left = until - System.currentTimeMillis()) > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (lock) {
            done[0] = true;
            lock.notifyAll();
        }
        try {
            watchdog.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Hands a crash to the strategy's callback (if monitoring was started). Errors inside the
     * callback are logged and swallowed so the original crash still reaches the previous handler.
     */
    static void handleCrash(int crashType, Thread thread, Throwable t) {
        UserStrategy strategy = sStrategy;
        if (strategy == null) {
            return;
        }
        if (crashType == CRASHTYPE_NATIVE && !strategy.isEnableNativeCrashMonitor()) {
            return;
        }
        CrashHandleCallback callback = strategy.getCrashHandleCallback();
        String errorType = t.getClass().getName();
        String errorMessage = t.getMessage();
        String errorStack = stackOf(t);
        Log.e(TAG, "crash type " + crashType + " on thread " + thread.getName() + ": " + errorType + ": " + errorMessage);
        if (callback == null) {
            return;
        }
        try {
            Map<String, String> userData = callback.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            byte[] extra = callback.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
            if (sDebug) {
                Log.d(TAG, "report kept local: user data " + userData + ", extra "
                        + (extra == null ? 0 : extra.length) + " bytes");
            }
        } catch (Throwable e) {
            Log.e(TAG, "crash callback failed", e);
        }
    }

    private static String stackOf(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** The exception the test* methods throw; already reported, so the handler skips it. */
    static class TestCrash extends RuntimeException {
        TestCrash(String message) {
            super(message);
        }
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPrevious;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            if (!(e instanceof TestCrash)) {
                handleCrash(CRASHTYPE_JAVA, thread, e);
            }
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, e);
            } else {
                Log.e(TAG, "uncaught exception in " + thread.getName(), e);
            }
        }
    }

    /**
     * Crash-report settings. Uploads are switched off in this stand-in whatever is set; the
     * monitor switches and the callback are used.
     */
    public static class UserStrategy {
        private final Context mContext;
        private boolean mEnableANRCrashMonitor;
        private boolean mBuglyLogUpload;
        private boolean mEnableNativeCrashMonitor = true;
        private boolean mUploadProcess;
        private String mDeviceModel;
        private CrashHandleCallback mCrashHandleCallback;

        public UserStrategy(Context context) {
            mContext = context;
        }

        public void setEnableANRCrashMonitor(boolean enable) {
            mEnableANRCrashMonitor = enable;
        }

        public boolean isEnableANRCrashMonitor() {
            return mEnableANRCrashMonitor;
        }

        public void setBuglyLogUpload(boolean upload) {
            mBuglyLogUpload = upload;
        }

        public void setEnableNativeCrashMonitor(boolean enable) {
            mEnableNativeCrashMonitor = enable;
        }

        public boolean isEnableNativeCrashMonitor() {
            return mEnableNativeCrashMonitor;
        }

        public void setUploadProcess(boolean upload) {
            mUploadProcess = upload;
        }

        public void setDeviceModel(String model) {
            mDeviceModel = model;
        }

        public String getDeviceModel() {
            return mDeviceModel;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            mCrashHandleCallback = callback;
        }

        public CrashHandleCallback getCrashHandleCallback() {
            return mCrashHandleCallback;
        }
    }

    /**
     * Called on the crashing thread before the process goes down. The returned map (user data)
     * and bytes (extra data) would go with an uploaded report; here they are only logged.
     */
    public static class CrashHandleCallback {

        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                                                      String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                                                       String errorStack) {
            return null;
        }
    }
}
