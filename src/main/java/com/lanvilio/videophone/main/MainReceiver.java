/*
 * Receives broadcasts and acts only on the two download actions, passing each to UpdateManager;
 * network and locale changes, and any other action, are only logged.
 */
package com.lanvilio.videophone.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanvilio.base.util.YLog;
import com.lanvilio.upgrade.UpdateManager;

public class MainReceiver extends BroadcastReceiver {
    private final static String TAG = MainReceiver.class.getSimpleName();
    /**
     * App-defined action strings; a sender must use these exact values to reach the update calls
     * below.
     */
    public final static String ACTION_TOGGLE_DOWNLOAD = "com.lanvilio.videophone.toggleDownload";
    public final static String ACTION_START_DOWNLOAD = "com.lanvilio.videophone.startDownload";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        YLog.i(TAG, "onReceive " + action);

        // A null action matches no branch, because each branch calls equals on the constant rather
        // than on the action.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // 网络变化不做处理
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // 语言变化不做处理
        } else if (ACTION_TOGGLE_DOWNLOAD.equals(action)) {
            UpdateManager.getInstance().toggleDownload();
        } else if (ACTION_START_DOWNLOAD.equals(action)) {
            UpdateManager.getInstance().downloadUpdate();
        }
    }
}
