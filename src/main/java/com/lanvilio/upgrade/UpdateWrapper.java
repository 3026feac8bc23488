/*
 * Keeps one process-wide update helper that holds a host-supplied callback and a Config.
 * Package-private methods relay logging, version lookups, check results, download progress and
 * outcome, and app exit to the callback, and read settings from the Config. init must run first:
 * every relay method throws RuntimeException while no callback is set, and the Config getters read
 * the stored Config directly. updateState needs no init and passes straight to NetworkNotifier.
 */
package com.lanvilio.upgrade;

import android.app.Application;

public class UpdateWrapper {
    private UpdateCallBack mCallBack;
    private Config mConfig;
    private static UpdateWrapper mInstance;

    private UpdateWrapper() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot build two
     * instances; later calls return the same object.
     */
    public synchronized static UpdateWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateWrapper();
        }
        return mInstance;
    }

    /**
     * A later call replaces both the callback and the Config, so the last init applies to all
     * relaying that follows.
     */
    public void init(UpdateCallBack callBack, Config config) {
        mCallBack = callBack;
        mConfig = config;
    }

    /**
     * The host app implements this interface; the wrapper only relays to it and adds no logic
     * between caller and callback.
     */
    public interface UpdateCallBack {
        Application getApp();

        void printLog(String tag, String msg);

        int getAppVersionCode();

        void onCheckResult(boolean fetched, UpdateManager.UpdateInfo updateInfo, boolean isShowingDialog);

        void onProgress(int progress);

        void onDownloadSuccess();

        void onDownloadFailed();

        void exitApp();
    }

    /**
     * The guard here is the same as in the relay methods below. A null callback means init was
     * never called, and it is reported as a RuntimeException rather than a NullPointerException.
     */
    Application getApp() {
        if (mCallBack == null) {
            throw new RuntimeException("UpdateWrapper not init!");
        } else {
            return mCallBack.getApp();
        }
    }

    public void updateState() {
        NetworkNotifier.getInstance().updateState();
    }

    void printLog(String tag, String msg) {
        if (mCallBack == null) {
            throw new RuntimeException("UpdateWrapper not init!");
        } else {
            mCallBack.printLog(tag, msg);
        }
    }

    int getAppVersionCode() {
        if (mCallBack == null) {
            throw new RuntimeException("UpdateWrapper not init!");
        } else {
            return mCallBack.getAppVersionCode();
        }
    }

    void onCheckResult(boolean fetched, UpdateManager.UpdateInfo updateInfo, boolean isShowingDialog) {
        if (mCallBack == null) {
            throw new RuntimeException("UpdateWrapper not init!");
        } else {
            mCallBack.onCheckResult(fetched, updateInfo, isShowingDialog);
        }
    }

    void onProgress(int progress) {
        if (mCallBack == null) {
            throw new RuntimeException("UpdateWrapper not init!");
        } else {
            mCallBack.onProgress(progress);
        }
    }

    void onDownloadSuccess() {
        if (mCallBack == null) {
            throw new RuntimeException("UpdateWrapper not init!");
        } else {
            mCallBack.onDownloadSuccess();
        }
    }

    void onDownloadFailed() {
        if (mCallBack == null) {
            throw new RuntimeException("UpdateWrapper not init!");
        } else {
            mCallBack.onDownloadFailed();
        }
    }

    void exitApp() {
        if (mCallBack == null) {
            throw new RuntimeException("UpdateWrapper not init!");
        } else {
            mCallBack.exitApp();
        }
    }

    /**
     * The Config getters have no init guard, so with no Config stored they throw a
     * NullPointerException.
     */
    String getUpgradeCacheFileDir() {
        return mConfig.upgradeCacheFileDir;
    }

    boolean getEnableUpdate() {
        return mConfig.enableUpdate;
    }

    String getAppUpdateUrl() {
        return mConfig.appUpdateUrl;
    }

    int getCheckUpdateDuration() {
        return mConfig.checkUpdateDuration;
    }

    /**
     * Each setter returns this so that a Config can be built in one chained expression. Fields
     * left unset keep the Java defaults: null, false or 0.
     */
    public static class Config {
        public String upgradeCacheFileDir;
        public boolean enableUpdate;
        public String appUpdateUrl;
        public int checkUpdateDuration;

        public Config setUpgradeCacheFileDir(String upgradeCacheFileDir) {
            this.upgradeCacheFileDir = upgradeCacheFileDir;
            return this;
        }

        public Config setEnableUpdate(boolean enableUpdate) {
            this.enableUpdate = enableUpdate;
            return this;
        }

        public Config setAppUpdateUrl(String appUpdateUrl) {
            this.appUpdateUrl = appUpdateUrl;
            return this;
        }

        public Config setCheckUpdateDuration(int checkUpdateDuration) {
            this.checkUpdateDuration = checkUpdateDuration;
            return this;
        }
    }
}
