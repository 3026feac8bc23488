package com.lanvilio.videophone.util;

import android.content.Context;
import android.content.Intent;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;

public class CallUtils {

    public static void startCall(Context context, String number) {
        startCall(context, number, true);
    }

    public static void startCall(Context context, String number, boolean isVideo) {
        startCall(context, number, isVideo, 3);
    }

    /**
     * Without a network only a toast is shown and MainActivity is not started.
     */
    public static void startCall(Context context, String number, boolean isVideo, int protocol) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Utils.toast(context, R.string.network_unavailable);
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // Required when the context is not an Activity, because startActivity without this flag
        // then throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("number", number);
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("protocol", protocol);
        context.startActivity(intent);
    }

}
