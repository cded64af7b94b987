/*
 * Push receiver: onBind stores the push userId and channelId in GlobalData when binding succeeds,
 * for later registration with the server. onMessage logs each message and broadcasts the bare
 * action "msg".
 */
package com.mirerio.yuanhe.push;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.mirerio.yuanhe.data.GlobalData;

import utils.Util;

/**
 * 百度推送的接收者
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	/**
	 * 绑定成功（errorCode 为 0）时记下推送的 userId、channelId，登录或选社区后向服务器登记
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		Util.LogD("onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
		// A nonzero errorCode leaves any ids stored earlier as they are.
		if (errorCode == 0) {
			GlobalData.PUSH_USERID = userId;
			GlobalData.PUSH_CHANNELID = channelId;
		}
	}

	/**
	 * 收到消息：发 "msg" 广播，聊天室收到后重新取消息
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Util.LogD("onMessage message=" + message + " customContent=" + customContentString);
		// The message and custom content are only logged; the intent carries just the action.
		context.sendBroadcast(new Intent("msg"));
	}
}
