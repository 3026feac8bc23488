package com.lanvilio.common;

import android.os.Handler;
import android.os.Looper;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.listener.FavoriteListener;
import com.lanvilio.common.listener.OrgListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the directory screens when the cloud organisation and favorite data change: availability
 * follows the cloud account (logged in with an organisation directory or not), orgUpdateFinish
 * follows a fresh login, and ContactManager reports favorite edits here. Listeners are called on
 * the thread that reports the change (the engine's callback thread for account changes). A screen
 * that registers while signed in, such as the main screen a sign-in opens, hears orgNodeChanged
 * once on the main thread, as the engine's directory notices come after the sign-in.
 */
public class NotifyManager implements SettingsManager.AccountStateListener {
    private static final String TAG = "CloudNotifyManager";
    private static NotifyManager sInstance;

    private final List<OrgListener> mOrgListeners = new CopyOnWriteArrayList<>();
    private final List<FavoriteListener> mFavoriteListeners = new CopyOnWriteArrayList<>();
    private Boolean mOrgAvailable;
    private volatile boolean mDirectoryLoaded;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized NotifyManager instance() {
        if (sInstance == null) {
            sInstance = new NotifyManager();
        }
        return sInstance;
    }

    private NotifyManager() {
        SettingsManager.getInstance().registerAccountListener(this);
    }

    public void registOrgLsnr(final OrgListener listener) {
        if (listener != null && !mOrgListeners.contains(listener)) {
            mOrgListeners.add(listener);
            if (mDirectoryLoaded) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOrgListeners.contains(listener)) {
                            listener.orgNodeChanged();
                        }
                    }
                });
            }
        }
    }

    public void unRegistOrgLsnr(OrgListener listener) {
        mOrgListeners.remove(listener);
    }

    public void registFavoriteLsnr(FavoriteListener listener) {
        if (listener != null && !mFavoriteListeners.contains(listener)) {
            mFavoriteListeners.add(listener);
        }
    }

    public void unRegistFavoriteLsnr(FavoriteListener listener) {
        mFavoriteListeners.remove(listener);
    }

    @Override
    public void onAccountStateChanged(int account, int state, int protocol) {
        if (account != 1 || state == 1) {
            return;
        }
        CloudRpc.ProfileResult profile = CloudManager.getInstance().profile();
        boolean available = profile.ok() && profile.state == 2 && profile.dirType == 2;
        boolean changed = mOrgAvailable == null || mOrgAvailable != available;
        mOrgAvailable = available;
        YLog.i(TAG, "cloud state " + state + " org available " + available);
        if (changed) {
            notifyOrgEnableChanged(available);
            notifyFavoriteAvailableChanged(available);
        }
        mDirectoryLoaded = profile.ok() && profile.state == 2;
        if (mDirectoryLoaded) {
            // a fresh login: the directory (either kind) and the user's own entry are loaded
            notifyOrgUpdateFinish();
            notifyOrgNodeChanged();
        }
    }

    public void onAccountNatInfoChaned(int account, int natType) {
    }

    void notifyOrgEnableChanged(boolean enable) {
        for (OrgListener l : mOrgListeners) {
            l.orgCloudContactEnableStatusChanged(enable);
        }
    }

    void notifyOrgNodeChanged() {
        for (OrgListener l : mOrgListeners) {
            l.orgNodeChanged();
        }
    }

    void notifyOrgUpdateFinish() {
        for (OrgListener l : mOrgListeners) {
            l.orgUpdateFinish();
        }
    }

    void notifyFavoriteAvailableChanged(boolean available) {
        for (FavoriteListener l : mFavoriteListeners) {
            l.favoriteContactAvailableChanged(available);
        }
    }

    void notifyFavoriteUpdateResult(boolean succeed) {
        for (FavoriteListener l : mFavoriteListeners) {
            l.favoriteContactUpdateResult(succeed);
        }
    }
}
