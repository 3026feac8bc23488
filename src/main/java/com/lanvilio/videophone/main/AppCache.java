/*
 * Keeps app-wide values behind one lazily created singleton. The meeting-building flag lives only
 * in memory and is false again after a process restart. The last login type is read and written
 * directly through the shared-preferences helper, so it survives restarts.
 */
package com.lanvilio.videophone.main;

import com.lanvilio.utils.SharedPreferencesHelper;

/**
 * @Description APP 缓存数据
 */

public class AppCache {

    private  static final String ID_LAST_LOGIN_TYPE = "ID_LAST_LOGIN_TYPE";

    private static AppCache mInstance = null;

    private boolean mMeetNowBuilding = false;

    private AppCache() {

    }

    /**
     * synchronized makes concurrent first calls create exactly one instance.
     */
    public synchronized static AppCache instance() {
        if (mInstance == null) {
            mInstance = new AppCache();
        }
        return mInstance;
    }

    public boolean isMeetNowBuilding() {
        return mMeetNowBuilding;
    }

    public void setMeetNowBuilding(boolean meetNowBuilding) {
        mMeetNowBuilding = meetNowBuilding;
    }

    public int getLastLoginType() {
        return SharedPreferencesHelper.getInstance().getInt(ID_LAST_LOGIN_TYPE);
    }

    public void setLastLoginType(int lastLoginType) {
        SharedPreferencesHelper.getInstance().putInt(ID_LAST_LOGIN_TYPE, lastLoginType);
    }
}
