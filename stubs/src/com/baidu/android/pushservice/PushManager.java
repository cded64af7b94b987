/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager), written for this
 * project from the way the app calls it; it is not Baidu's code and talks to no push server.
 * startWork "binds" at once: it sends the app's own package an explicit RECEIVE broadcast with a
 * user id and a channel id made for this device and app (stable: derived from the api key, the
 * ANDROID_ID and the package name), which PushMessageReceiver hands to onBind.
 */
package com.baidu.android.pushservice;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	static final String EXTRA_METHOD = "method";
	static final String METHOD_BIND = "method_bind";
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_APP_ID = "app_id";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_REQUEST_ID = "request_id";

	/**
	 * loginType is ignored and the bind always reports error code 0, unlike Baidu's SDK, which
	 * uses the login type and can report a failed bind.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = apiKey + "|" + androidId + "|" + context.getPackageName();

		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, METHOD_BIND);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putExtra(EXTRA_APP_ID, number(apiKey + "|app"));
		intent.putExtra(EXTRA_USER_ID, number(seed + "|user"));
		intent.putExtra(EXTRA_CHANNEL_ID, number(seed + "|channel"));
		intent.putExtra(EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}

	// a decimal id that is always the same for the same text
	private static String number(String text) {
		UUID uuid = UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8));
		return Long.toUnsignedString(uuid.getMostSignificantBits());
	}
}
