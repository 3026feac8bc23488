/*
 * Service base that writes a log line, tagged with the instance's toString, on construction and in
 * each lifecycle callback it overrides. Every override except onBind also calls the Service
 * implementation.
 */
package com.lanvilio.videophone.base;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.lanvilio.base.util.YLog;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class BaseService extends Service {

    private static final String TAG = "BaseService";

    /**
     * The toString prefix lets lines from different service instances be told apart.
     */
    protected void println(String msg) {
        YLog.i(TAG, toString() + " " + msg);
    }

    public BaseService() {
        // Logs from the constructor, before onCreate runs.
        println("construction");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        println("onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        println("onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logs before calling super here because the method returns super's result.
        println("onStartCommand flags " + flags + " startId" + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        println("onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        println("onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        println("onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        println("onTrimMemory");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        println("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        println("onRebind");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        println("onTaskRemoved");
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
        println("dump");
    }

    /**
     * Returning null means binding gets no interface unless a subclass overrides onBind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        println("onBind");
        return null;
    }
}
