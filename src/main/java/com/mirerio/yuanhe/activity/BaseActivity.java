/*
 * Base screen for the app's pages: subclasses must supply clearData, and can read the device's
 * ANDROID_ID, turn backslash-u escapes in server replies into characters, and start
 * AsyncRegisterPushInfo to send the stored push ids to the server.
 */
package com.mirerio.yuanhe.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;

import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.webservice.WebserviceHandler;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends Activity {

	/**
	 * 清除界面数据
	 */
	protected abstract void clearData();

	/**
	 * 设备标识（ANDROID_ID）
	 */
	public String GetDeviceID() {
		// Reads the secure setting through this activity's content resolver, so the activity must
		// be attached (onCreate or later) before calling it.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 把 unicode 转义（反斜杠、u、四位十六进制）转成对应的字符，其余文字原样保留
	 */
	public String decodeUnicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			// The i + 6 <= length test runs before isHex, so isHex can always read four
			// characters; for example, backslash u 0 0 4 1 becomes 'A' (0x41 = 65) and i moves on
			// by 6, while a lone backslash or a non-hex run is copied unchanged.
			if (c == '\\' && i + 6 <= str.length() && str.charAt(i + 1) == 'u' && isHex(str, i + 2)) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Precondition: start + 4 <= str.length(), which decodeUnicode checks first; Character.digit
	 * accepts both upper and lower case hex digits.
	 */
	private static boolean isHex(String str, int start) {
		for (int k = start; k < start + 4; k++) {
			if (Character.digit(str.charAt(k), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 异步 向服务器登记百度推送的 userId、channelId（标签为当前社区）
	 */
	public class AsyncRegisterPushInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Reads the GlobalData values when the task runs on the worker thread, not when it is
			// created, and returns the server's reply as the task result.
			return WebserviceHandler.UpdatePushInfo(GlobalData.PUSH_USERID, GlobalData.PUSH_CHANNELID,
					GlobalData.DistrictID);
		}
	}
}
