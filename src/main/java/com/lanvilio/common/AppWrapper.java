package com.lanvilio.common;

import android.app.Application;
import android.content.res.Resources;

/**
 * Holds the application the logic layer runs in. MainApplication hands itself over first thing in
 * onCreate, so managers and notifiers of this package reach a Context without importing the app.
 */
public class AppWrapper {
    private static final AppWrapper sInstance = new AppWrapper();

    private static volatile Application sApp;

    private AppWrapper() {
    }

    public static AppWrapper getInstance() {
        return sInstance;
    }

    /**
     * Keeps the application; a later call replaces it.
     */
    public void init(Application app) {
        sApp = app;
    }

    /**
     * Null until {@link #init(Application)} has run.
     */
    public static Application getApp() {
        return sApp;
    }

    public static Resources getResources() {
        return sApp.getResources();
    }

    public static String getString(int resId) {
        return sApp.getString(resId);
    }
}
