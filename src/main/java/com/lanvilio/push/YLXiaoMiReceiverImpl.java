package com.lanvilio.push;

import android.content.Context;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Map;

/**
 * Handles the fields YLXiMiReceiver unpacks from each MiPush callback: payloads and taps go to
 * YLPushManager under the XiaoMi service tag, and a successful registration hands the registration
 * id to YLPushManager as the push token.
 */
public class YLXiaoMiReceiverImpl {
    private static final String TAG = "YLXiaoMiReceiverImpl";
    /**
     * Result code MiPush reports for a command that succeeded.
     */
    private static final long RESULT_SUCCESS = 0;

    public YLXiaoMiReceiverImpl() {
    }

    public void onReceivePassThroughMessage(Context context, String title, String description, String content) {
        YLog.i(TAG, "onReceivePassThroughMessage title " + title + ", description " + description + ", content " + content);
        YLPushManager.getInstance().onMessageReceiver(OnPushReceiverListener.SERVICE.XiaoMi, title, description, content);
    }

    public void onNotificationMessageClicked(Context context, String title, String description, String content) {
        YLog.i(TAG, "onNotificationMessageClicked title " + title + ", description " + description + ", content " + content);
        YLPushManager.getInstance().onNotificationClick(OnPushReceiverListener.SERVICE.XiaoMi, title, description, content);
    }

    /**
     * The notification itself is already shown by the push service; its payload is handed over
     * like a pass-through message, so the app sees every message that reaches the device.
     */
    public void onNotificationMessageArrived(Context context, String title, String description, String content,
                                             Map<String, String> extra, int notifyId) {
        YLog.i(TAG, "onNotificationMessageArrived notifyId " + notifyId + ", title " + title + ", description "
                + description + ", content " + content + ", extra " + extra);
        YLPushManager.getInstance().onMessageReceiver(OnPushReceiverListener.SERVICE.XiaoMi, title, description, content);
    }

    public void onCommandResult(Context context, String command, List<String> arguments, long resultCode, String reason) {
        YLog.i(TAG, "onCommandResult command " + command + ", arguments " + arguments + ", resultCode " + resultCode
                + ", reason " + reason);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            handleRegisterResult(arguments, resultCode, reason);
        }
    }

    public void onReceiveRegisterResult(Context context, String command, List<String> arguments, long resultCode, String reason) {
        YLog.i(TAG, "onReceiveRegisterResult command " + command + ", arguments " + arguments + ", resultCode "
                + resultCode + ", reason " + reason);
        handleRegisterResult(arguments, resultCode, reason);
    }

    /**
     * The first argument of a successful registration is the registration id. A registration may
     * be reported through both callbacks, so an id equal to the current token is not set again.
     */
    private void handleRegisterResult(List<String> arguments, long resultCode, String reason) {
        if (resultCode != RESULT_SUCCESS) {
            YLog.e(TAG, "register failed, resultCode " + resultCode + ", reason " + reason);
            return;
        }
        String regId = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if (TextUtils.isEmpty(regId)) {
            YLog.e(TAG, "register succeeded without a registration id");
            return;
        }
        if (regId.equals(YLPushManager.getInstance().getToken())) {
            return;
        }
        YLPushManager.getInstance().setToken(regId, OnPushReceiverListener.SERVICE.XiaoMi);
    }
}
