/*
 * Replacement (stand-in) for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.PushMessageReceiver,
 * which is not served by any registry. The app subclasses it (videophone/util/YLXiMiReceiver,
 * declared in the manifest); this stand-in's onReceive unpacks the intents MiPushClient builds
 * (command results, pass-through and notification messages, notification taps) and calls the
 * matching callback on the main thread, as a broadcast receiver runs.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String type = intent.getStringExtra(MiPushClient.EXTRA_TYPE);
        if (MiPushClient.TYPE_REGISTER_RESULT.equals(type) || MiPushClient.TYPE_COMMAND_RESULT.equals(type)) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND);
            if (command == null) {
                return;
            }
            if (MiPushClient.TYPE_REGISTER_RESULT.equals(type)) {
                onReceiveRegisterResult(context, command);
            } else {
                onCommandResult(context, command);
            }
            return;
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        if (message == null) {
            return;
        }
        if (MiPushClient.TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, message);
        } else if (MiPushClient.TYPE_NOTIFICATION_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if (MiPushClient.TYPE_NOTIFICATION_CLICKED.equals(type)) {
            MiPushClient.onNotificationClicked(context, message);
            onNotificationMessageClicked(context, message);
        } else {
            Logger.log("PushMessageReceiver: unknown message type " + type);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
