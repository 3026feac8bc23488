/*
 * Receives broadcasts, logs each action and forwards two download actions to the UpdateManager
 * singleton: the toggle action calls toggleDownload and the start action calls downloadUpdate. Any
 * other action is only logged.
 */
package com.lanvilio.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainReceiver extends BroadcastReceiver {
    private static final String TAG = MainReceiver.class.getSimpleName();
    public static final String ACTION_START_DOWNLOAD = "com.lanvilio.videophone.startDownload";
    public static final String ACTION_TOGGLE_DOWNLOAD = "com.lanvilio.videophone.toggleDownload";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UpdateWrapper.getInstance().printLog(TAG, "onReceive " + action);
        // equals is called on the constant, so a null action matches neither branch instead of
        // throwing.
        if (ACTION_TOGGLE_DOWNLOAD.equals(action)) {
            UpdateManager.getInstance().toggleDownload();
        } else if (ACTION_START_DOWNLOAD.equals(action)) {
            UpdateManager.getInstance().downloadUpdate();
        }
    }
}
