/*
 * Replacement (stand-in) for the Huawei HMS Push SDK's com.huawei.hms.push.HmsMessageService, which
 * is not served by any registry. The app subclasses it (videophone/util/YLHWPushReceiver, declared
 * in the manifest). onStartCommand unpacks the intents HmsMessaging builds (new token, token
 * error, message) and calls the matching callback; HmsMessaging runs an instance of the app's
 * subclass for each delivery (deliver below), so tokens and messages reach the app as the SDK's
 * service would hand them over.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class HmsMessageService extends Service {
    static final String TAG = "HmsPushStandIn";
    static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    static final String EXTRA_TYPE = "hms_standin_type";
    static final String EXTRA_TOKEN = "hms_standin_token";
    static final String EXTRA_ERROR = "hms_standin_error";
    static final String EXTRA_MESSAGE = "hms_standin_message";
    static final String TYPE_NEW_TOKEN = "new_token";
    static final String TYPE_TOKEN_ERROR = "token_error";
    static final String TYPE_MESSAGE = "message";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_NEW_TOKEN.equals(type)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (TYPE_TOKEN_ERROR.equals(type)) {
            onTokenError(new Exception(intent.getStringExtra(EXTRA_ERROR)));
        } else if (TYPE_MESSAGE.equals(type)) {
            Bundle bundle = intent.getBundleExtra(EXTRA_MESSAGE);
            onMessageReceived(new RemoteMessage(bundle));
        } else if (type != null) {
            Log.w(TAG, "unknown event " + type);
        }
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onMessageDelivered(String msgId, Exception exception) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception exception) {
    }

    /**
     * Runs one event through a fresh instance of the given subclass: base context attached,
     * onCreate, onStartCommand(intent), onDestroy.
     */
    static void deliver(Context app, Class<? extends HmsMessageService> cls, Intent intent) throws ReflectiveOperationException {
        HmsMessageService service = cls.newInstance();
        service.attachBaseContext(app);
        service.onCreate();
        try {
            service.onStartCommand(intent, 0, 1);
        } finally {
            service.onDestroy();
        }
    }
}
