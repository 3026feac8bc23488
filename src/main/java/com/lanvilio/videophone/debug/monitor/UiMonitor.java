/*
 * Watchdog that measures how long a looper thread stays busy. doMonitor records a start time and
 * posts this Runnable to a private HandlerThread after mInterval; removeMonitor cancels that post
 * and signals a waiting run. When run fires, it samples the watched thread's stack and waits up to
 * ANR_TIME_OUT minus mInterval to be disarmed. The elapsed time then decides the output: 5000 ms
 * or more on the main looper gives a full dump to anr.log plus a copy of the system traces, and
 * anything at or over the interval appends the stack to a per-thread traces log. Subclasses
 * implement start and call doMonitor and removeMonitor around each unit of work.
 */
package com.lanvilio.videophone.debug.monitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.lanvilio.base.util.FileUtils;
import com.lanvilio.base.util.YLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class UiMonitor implements Runnable, StrictModeViolationListener {

    public static final String TAG = "UiMonitor";
    public static final int DEFAULT_MONITOR_TEST_TIME = 200;

    /**
     * Milliseconds from arming after which a main-looper stall is written as an ANR.
     */
    private static final long ANR_TIME_OUT = 5000;
    private static final String APP_TRACE_LOG = "traces.log";
    private static final String APP_ANR_LOG = "anr.log";

    /**
     * The constructor always overwrites this default.
     */
    private int mInterval = DEFAULT_MONITOR_TEST_TIME;
    private String mPath;
    private Context mContext;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private ReentrantLock mLock;
    private Condition mCondition;
    /**
     * The volatile fields are written by the watched thread and read by the handler thread.
     */
    private volatile long mStartTime;
    private volatile long mCostTime;
    /**
     * Set false on arming and true on removeMonitor; run waits only while it is false.
     */
    private volatile boolean mDisarmed;
    protected Looper mLooper;
    private TracesFileObserver mFileObserver;

    public UiMonitor(Context context, String testFile, int interval, Looper looper) {
        mContext = context;
        mInterval = interval;
        mPath = testFile;
        mLooper = looper;
        // No HandlerThread or Handler is created without a looper, and doMonitor and removeMonitor
        // use mHandler, so those methods need a looper. The thread is named, for example,
        // "UiMonitor-main".
        if (mLooper != null) {
            mHandlerThread = new HandlerThread("UiMonitor-" + mLooper.getThread().getName());
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        mLock = new ReentrantLock();
        mCondition = mLock.newCondition();
    }

    public abstract void start();

    public void doMonitor() {
        mStartTime = SystemClock.elapsedRealtime();
        mDisarmed = false;
        // Each call posts another delayed run; callers disarm first so that only one check is
        // pending.
        mHandler.postDelayed(this, mInterval);
    }

    public void removeMonitor() {
        // removeCallbacks drops a check that has not started yet; for a run already waiting,
        // signalAll under the lock wakes it early.
        mHandler.removeCallbacks(this);
        mLock.lock();
        try {
            mDisarmed = true;
            mCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onViolation(String msg) {
        YLog.d(TAG, "StrictMode:" + msg);
    }

    @Override
    public void run() {
        mLock.lock();
        // The stack is sampled when the interval expires, before waiting, so it shows what the
        // watched thread was doing at the moment it became late.
        final String trace = getLooperStackTrace(mLooper);
        //线程等待至ANR_TIME_OUT
        try {
            if (!mDisarmed) {
                // The wait is capped so that arming plus waiting totals about ANR_TIME_OUT; with
                // an interval of 200 it waits up to 4800 ms, giving a cost near 5000 if the thread
                // is never disarmed.
                mCondition.await(ANR_TIME_OUT - mInterval, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
        // Cost is measured from doMonitor's arming time; if disarmed 1200 ms after arming, the
        // cost is about 1200, which is at least 200, so the stack goes to the traces log rather
        // than anr.log.
        mCostTime = SystemClock.elapsedRealtime() - mStartTime;
        if (mCostTime > 3000) {
            // Records a custom slow call, which StrictMode reports when detectCustomSlowCalls is
            // enabled, as UiMonitorService does.
            StrictMode.noteSlowCall(TAG);
        }
        //主线程ANR
        if (mCostTime >= ANR_TIME_OUT && mLooper == Looper.getMainLooper()) {
            printANR(trace);
        } else if (mCostTime >= mInterval) {
            writeLog2File(trace, getTraceLogFile());
        }
    }

    /**
     * Shares the instance lock with writeLog2File; the nested call works because Java monitors are
     * reentrant. The message holds a CPU summary, the watched thread's sampled stack, then every
     * live thread's name, priority, id, state and frames.
     */
    private synchronized void printANR(String trace) {
        StringBuilder msg = new StringBuilder("");
        String cpu = getCpuInfo();
        msg.append(cpu).append("\n");
        msg.append(trace).append("\n");
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        Set<Map.Entry<Thread, StackTraceElement[]>> entrySet = map.entrySet();
        for (Map.Entry<Thread, StackTraceElement[]> mapEntry : entrySet) {
            Thread key = mapEntry.getKey();
            msg.append(key.getName()).append(" prio=").append(key.getPriority())
                    .append(" tid=").append(key.getId()).append(" ").append(key.getState()).append("\n");
            StackTraceElement[] result = key.getStackTrace();

            for (StackTraceElement s : result) {
                msg.append("\tat ").append(s.toString()).append("\n");
            }
            msg.append("\n");
        }
        writeLog2File(msg.toString(), getANRFile());
        copyANRTraceFile();
    }

    /**
     * Calls ProcessCpuTracker through reflection; any failure leaves the result as an empty
     * string.
     */
    private String getCpuInfo() {
        String cpu = "";
        try {
            final String className = "com.android.internal.os.ProcessCpuTracker";
            Class<?> clazz = Class.forName(className);
            Object obj = clazz.getConstructor(boolean.class).newInstance(false);
            Method init = clazz.getMethod("init");
            init.invoke(obj);
            Method update = clazz.getMethod("update");
            update.invoke(obj);
            Method printCurrentState = clazz.getMethod("printCurrentState", long.class);
            cpu = (String) printCurrentState.invoke(obj, SystemClock.uptimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpu;
    }

    /**
     * Copies the system stack-trace file named by the dalvik.vm.stack-trace-file property into
     * mPath as a timestamped .traces file. It tries FileUtils.copyFile first, then a shell cat
     * redirect, then a reflective static dumpStackTraces call with this process id. An empty
     * result file is deleted, and every exception is logged.
     */
    private void copyANRTraceFile() {
        try {
            Class<?> aClass = Class.forName("android.os.SystemProperties");
            Method method = aClass.getMethod("get", String.class, String.class);
            String tracePath = (String) method.invoke(null, "dalvik.vm.stack-trace-file", null);
            if (!TextUtils.isEmpty(tracePath)) {
                YLog.d(TAG, "trace path = " + tracePath);
                File traceFile = new File(tracePath);
                File destFile = new File(mPath, getCurrentTime() + ".traces");
                boolean copy = FileUtils.copyFile(traceFile, destFile);
                if (!copy) {
                    String command = "cat " + traceFile.getAbsolutePath() + " > " + destFile.getAbsolutePath();
                    YLog.d(TAG, "command = " + command);
                    Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
                    try {
                        // A shell exit code of 0 counts as a successful copy; the process is
                        // destroyed either way.
                        copy = process.waitFor() == 0;
                    } finally {
                        process.destroy();
                    }
                }
                if (!copy) {
                    Class<?> ActivityManagerService = Class.forName("com.android.server.am.ActivityManagerService");
                    Class<?> ProcessCpuTracker = Class.forName("com.android.internal.os.ProcessCpuTracker");
                    Method dumpStackTraces = ActivityManagerService.getMethod("dumpStackTraces", String.class,
                            ArrayList.class, ProcessCpuTracker, SparseArray.class, ArrayList.class);
                    ArrayList myPid = new ArrayList();
                    myPid.add(android.os.Process.myPid());
                    dumpStackTraces.invoke(null, destFile.getAbsolutePath(), myPid, null, null, null);
                }
                // A failed attempt can leave a zero-length file behind, so that file is removed.
                if (destFile.exists() && destFile.length() == 0) {
                    FileUtils.delete(destFile);
                }
                YLog.d(TAG, "copy traces file " + copy);
            }
        } catch (Exception e) {
            YLog.e(TAG, "copyANRTraceFile", e);
        }
    }

    /**
     * Produces the thread name followed by one tab-indented "at" line per frame.
     */
    private String getLooperStackTrace(Looper looper) {
        StackTraceElement[] stackTrace = looper.getThread().getStackTrace();
        StringBuilder stack = new StringBuilder();
        stack.append(looper.getThread().getName()).append("\n");
        for (StackTraceElement top : stackTrace) {
            stack.append("\tat ").append(top.toString()).append("\n");
        }
        return stack.toString();
    }

    /**
     * Always logs the message under a tag that carries the cost, for example "UiMonitor(1200)". It
     * appends to the file only when external storage is mounted, writing phone info, the interval
     * and cost, the time, and then the message. IOExceptions are only printed.
     */
    private synchronized void writeLog2File(final String msg, final File file) {
        Log.d(TAG + "(" + mCostTime + ")", msg);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
                StringBuilder b = new StringBuilder();
                dumpPhoneInfo(b, mContext);
                String time = new StringBuilder("Time:").append(getCurrentTime()).toString();
                String interval = new StringBuilder("Time Interval:").append(mInterval).append(",Time Cost:").append(mCostTime).toString();
                b.append("\n").append(interval).append("\n");
                b.append(time).append("\n\n");
                b.append(msg).append("\n\n");
                writer.write(b.toString());
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) writer.close();
            }
        } else {
            YLog.e(TAG, "sdcard Unavailable");
        }
    }

    private File getTraceLogFile() {
        File logDir = new File(mPath);
        if (!logDir.exists()) logDir.mkdirs();
        // One file per watched thread, for example "main_traces.log"; the directory is created on
        // demand.
        File file = new File(logDir, mLooper.getThread().getName() + "_" + APP_TRACE_LOG);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private File getANRFile() {
        File logDir = new File(mPath);
        if (!logDir.exists()) logDir.mkdirs();
        File file = new File(logDir, APP_ANR_LOG);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Uses underscores instead of colons in the time, so the result can be used in file names.
     */
    private String getCurrentTime() {
        Long tsLong = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.getDefault()).format(new java.sql.Date(tsLong));
    }

    /**
     * Quitting the handler thread drops any pending check; subclasses that override stop call this
     * through super.
     */
    public void stop() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }
    }

    /**
     * Appends app version, OS version, manufacturer and model. It returns sb with nothing added if
     * package info is null or the lookup fails.
     */
    private static StringBuilder dumpPhoneInfo(StringBuilder sb, Context context) {
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi == null) {
                YLog.i(TAG, "pi is null");
                return sb;
            }
            sb.append("App Version: ");
            sb.append(pi.versionName).append("_").append(pi.versionCode);
            sb.append("\n");
            sb.append("OS Version: ");
            sb.append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT);
            sb.append("\n");
            sb.append("Vendor: ");
            sb.append(Build.MANUFACTURER);
            sb.append("\n");
            sb.append("Model: ");
            sb.append(Build.MODEL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * Only logs each event it receives.
     */
    public static class TracesFileObserver extends FileObserver {


        public TracesFileObserver(String path) {
            super(path);
        }

        public TracesFileObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            YLog.d(TAG, "onEvent event=" + event + ",path=" + path);
        }
    }
}
