/*
 * Abstract Application base that calls each framework lifecycle and memory callback first, then
 * hands print() a message naming the callback plus this instance's toString. Subclasses decide
 * where that message goes.
 */
package com.lanvilio.videophone.main;

import android.app.Application;
import android.content.res.Configuration;

/**
 * @Description : StartUp Application - 基类，监听生命周期方法
 */

public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        print("onCreate " + this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        print("onTerminate " + this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        print("onConfigurationChanged " + this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        print("onLowMemory " + this);
    }

    @Override
    public void onTrimMemory(int level) {
        // The trim level is passed to super but left out of the printed message.
        super.onTrimMemory(level);
        print("onTrimMemory " + this);
    }

    protected abstract void print(String msg);
}
