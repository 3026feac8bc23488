/*
 * Adapts MiPush receiver callbacks to YLXiaoMiReceiverImpl by unpacking each MiPushMessage or
 * MiPushCommandMessage into plain fields. Message callbacks pass title, description and content,
 * and arrival also passes the extra map and notify id. Command and registration results pass
 * command, arguments, result code and reason.
 */
package com.lanvilio.videophone.util;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.lanvilio.push.YLXiaoMiReceiverImpl;

public class YLXiMiReceiver extends PushMessageReceiver {

	/**
	 * Created with the receiver instance, so every callback on that instance reaches the same
	 * delegate.
	 */
	private YLXiaoMiReceiverImpl mYlXiaoMiReceiver = new YLXiaoMiReceiverImpl();

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

		mYlXiaoMiReceiver.onReceivePassThroughMessage(context, message.getTitle(), message.getDescription(), message.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {

		mYlXiaoMiReceiver.onNotificationMessageClicked(context, message.getTitle(), message.getDescription(), message.getContent());
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		mYlXiaoMiReceiver.onNotificationMessageArrived(context, message.getTitle(), message.getDescription(), message.getContent(), message.getExtra(), message.getNotifyId());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {

		mYlXiaoMiReceiver.onCommandResult(context, message.getCommand(), message.getCommandArguments(), message.getResultCode(), message.getReason());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

		mYlXiaoMiReceiver.onReceiveRegisterResult(context, message.getCommand(), message.getCommandArguments(), message.getResultCode(), message.getReason());
	}

}
