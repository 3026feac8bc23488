/*
 * Runs as a debug service that appends a memory snapshot to a log file each time an activity in
 * the main process stops. onCreate runs setup only in the process named after the package: it
 * fixes the file name, starts a background handler thread and registers for activity lifecycle
 * callbacks. Each activity start turns on allocation counting; each stop posts a snapshot job to
 * that thread and turns counting off. onDestroy quits the thread and unregisters.
 */
package com.lanvilio.videophone.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.base.BaseService;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.main.NotifyManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class DumpMemoryInfoService extends BaseService implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "DumpMemoryInfoService";

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Chosen once in onCreate, so every snapshot of one service run goes to the same file.
     */
    private File mFile;

    /**
     * Static, so code can stop the service through the application context without holding an
     * instance.
     */
    public static void stopService() {
        MainApplication.getInstance().stopService(new Intent(MainApplication.getInstance(), DumpMemoryInfoService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the service is moved to the foreground under notification id 4,
        // with a notification built from this class's simple name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            YLog.i(TAG,"startForeground");
            startForeground(4, NotifyManager.getInstance().createNotification(getClass().getSimpleName()));
        }
        String name = getProcessName(this, android.os.Process.myPid());
        // A null or different process name skips setup, so mHandler stays null and no lifecycle
        // callbacks arrive in that process.
        if (getPackageName().equals(name)) {
            mFile = getDumpFile();
            mHandlerThread = new HandlerThread("DumpMemoryInfoThread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            MainApplication.getInstance().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        MainApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky, so the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Looks up the process with the given pid among the running app processes; returns null if
     * that list is unavailable or has no match.
     */
    private static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * The directory is not created here; if it is absent, the writer in the snapshot job throws
     * and the exception is only printed.
     */
    private File getDumpFile() {
        return new File(Environment.getExternalStorageDirectory() + "/lanvilio/log/",
                getCurrentTime() + "_dump_memory.log");
    }

    private String getCurrentTime() {
        Long timeStamp = System.currentTimeMillis();
        java.util.Date date = new java.sql.Date(timeStamp);
        // The pattern has no colons or spaces, so the result can go straight into a file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        String sd = sdf.format(date);
        return sd;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Debug.startAllocCounting();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The snapshot is posted before counting stops, and the file write runs on the handler
        // thread rather than the main thread.
        mHandler.post(new DumpMemoryInfoRunnable(activity.getClass().getSimpleName()));
        Debug.stopAllocCounting();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private class DumpMemoryInfoRunnable implements Runnable{

        String name;

        DumpMemoryInfoRunnable(String activityName){
            name = activityName;
        }

        @Override
        public void run() {
            // Appends each snapshot. Private-dirty sizes come in kilobytes, and integer division
            // by 1024 floors them to whole megabytes, so 1536 kB is logged as 1M.
            FileWriter fileWriter = null;
            try {
                Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
                fileWriter = new FileWriter(mFile, true);
                fileWriter.write("\n\n"+name+"-----内存使用情况-----\n");
                fileWriter.write("GC次数:" + Debug.getGlobalGcInvocationCount() + "\n");
                fileWriter.write("dalvik层占用内存:" + memoryInfo.dalvikPrivateDirty / 1024 + "M\n");
                fileWriter.write("native层占用内存:" + memoryInfo.nativePrivateDirty / 1024 + "M\n");
                fileWriter.write("总占用内存:" + memoryInfo.getTotalPrivateDirty() / 1024 + "M");
                fileWriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
