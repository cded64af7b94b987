/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushMessageReceiver), written
 * for this project from the way the app uses it; it is not Baidu's code. onReceive turns the
 * stand-in PushManager's bind broadcast (action ...RECEIVE) into onBind, and a message broadcast
 * (action ...MESSAGE, extra "message", optional extra "custom_content") into onMessage.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Only bind results and messages are delivered here; Baidu's receiver also reports unbind, tag and
 * notification-click events.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_RECEIVE.equals(action)) {
			if (PushManager.METHOD_BIND.equals(intent.getStringExtra(PushManager.EXTRA_METHOD))) {
				onBind(context, intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0),
						intent.getStringExtra(PushManager.EXTRA_APP_ID),
						intent.getStringExtra(PushManager.EXTRA_USER_ID),
						intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID),
						intent.getStringExtra(PushManager.EXTRA_REQUEST_ID));
			}
		} else if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}
}
