package com.lanvilio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvilio.common.AppWrapper;

/**
 * The app's key-value settings, kept in the "lanvilio_preferences" file of the application set
 * in AppWrapper. Writes are applied asynchronously; a read right after a write sees the new value.
 */
public class SharedPreferencesHelper {
    private static final String FILE_NAME = "lanvilio_preferences";

    private static volatile SharedPreferencesHelper sInstance;

    private final SharedPreferences mPreferences;

    private SharedPreferencesHelper(Context context) {
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Needs AppWrapper to hold the application, which MainApplication sets first in onCreate.
     */
    public static SharedPreferencesHelper getInstance() {
        if (sInstance == null) {
            synchronized (SharedPreferencesHelper.class) {
                if (sInstance == null) {
                    Context app = AppWrapper.getApp();
                    if (app == null) {
                        throw new IllegalStateException("AppWrapper has no application yet");
                    }
                    sInstance = new SharedPreferencesHelper(app);
                }
            }
        }
        return sInstance;
    }

    /**
     * 0 when nothing is stored under key.
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
