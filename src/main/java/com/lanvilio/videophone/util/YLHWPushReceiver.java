/*
 * Receives HMS push callbacks and relays them to the shared YLPushManager, tagged with the HuaWei
 * service. Incoming messages and the sent and delivered notices pass their string as the data
 * argument, and new tokens go to setToken. The remaining callbacks only log, and each override
 * that logs then calls its superclass.
 */
package com.lanvilio.videophone.util;

import android.content.Intent;
import android.os.IBinder;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.lanvilio.base.util.YLog;
import com.lanvilio.push.OnPushReceiverListener;
import com.lanvilio.push.YLPushManager;

public class YLHWPushReceiver extends HmsMessageService {

	private static final String TAG = "YLHWPushReceiver";

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// The message fields are only logged here; just getData() is forwarded below.
		YLog.i(TAG, "getCollapseKey: "+message.getCollapseKey()+"\n" +
				" getData: "+message.getData()+"\n" +
				" getFrom: "+message.getFrom()+"\n" +
				" getTo: "+message.getTo()+"\n" +
				" getMessageId: "+message.getMessageId()+"\n" +
				" getOriginalUrgency: "+message.getOriginalUrgency()+"\n" +
				" getUrgency: "+message.getUrgency()+"\n" +
				" getSendTime: "+message.getSentTime()+"\n" +
				" getMessageType: "+message.getMessageType()+"\n" +
				" getTtl: "+message.getTtl()
		);
		// Title and description go out as empty strings, so YLPushManager receives only the data
		// payload.
		YLPushManager.getInstance().onMessageReceiver(OnPushReceiverListener.SERVICE.HuaWei,"","",message.getData());
		super.onMessageReceived(message);
	}

	@Override
	public void onDeletedMessages() {
		YLog.i(TAG, "onDeletedMessages ");
		super.onDeletedMessages();
	}

	@Override
	public void onMessageSent(String s) {
		YLog.i(TAG, "onMessageSent "+s);
		// The string handed in here, not a message payload, is forwarded in the data slot;
		// onMessageDelivered does the same.
		YLPushManager.getInstance().onMessageReceiver(OnPushReceiverListener.SERVICE.HuaWei,"","",s);
		super.onMessageSent(s);
	}

	@Override
	public void onMessageDelivered(String s, Exception e) {
		YLog.i(TAG, "onMessageDelivered "+s+", Exception "+e.getLocalizedMessage());
		YLPushManager.getInstance().onMessageReceiver(OnPushReceiverListener.SERVICE.HuaWei,"","",s);
		super.onMessageDelivered(s, e);
	}

	@Override
	public void onSendError(String s, Exception e) {
		YLog.i(TAG, "onSendError "+s+", Exception "+e.getLocalizedMessage());
		super.onSendError(s, e);
	}

	@Override
	public IBinder onBind(Intent intent) {
		YLog.i(TAG, "onBind ");
		return super.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNewToken(String s) {
		YLog.i(TAG, "onNewToken "+s);
		// Stores the refreshed token under the HuaWei service; onTokenError does not touch the
		// stored token.
		YLPushManager.getInstance().setToken(s, OnPushReceiverListener.SERVICE.HuaWei);
		super.onNewToken(s);
	}

	@Override
	public void onTokenError(Exception e) {
		YLog.i(TAG, "onTokenError "+e.getLocalizedMessage());
		super.onTokenError(e);
	}

}
