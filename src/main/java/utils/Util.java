/*
 * Static helpers for starting activities, logging under one tag, building toasts, checking
 * connectivity, hashing with MD5 and converting dp to pixels.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mirerio.yuanhe.data.Constant;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 常用工具
 */
public class Util {

	/**
	 * 跳转界面
	 * 
	 * @param finish true 时关闭当前界面
	 */
	public static void startActivity(Activity activity, Class<?> cls, boolean finish) {
		startActivity(activity, cls, null, finish);
	}

	/**
	 * 跳转界面，bundle 作为 extras 传入
	 * 
	 * @param finish true 时关闭当前界面
	 */
	public static void startActivity(Activity activity, Class<?> cls, Bundle bundle, boolean finish) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		// finish runs after startActivity, so the new screen has already been requested when this
		// one closes.
		if (finish) {
			activity.finish();
		}
	}

	public static void LogD(String msg) {
		// String.valueOf turns a null message into the text null.
		Log.d(Constant.LOGTAG, String.valueOf(msg));
	}

	public static void LogE(String msg) {
		Log.e(Constant.LOGTAG, String.valueOf(msg));
	}

	/**
	 * 创建提示，调用者自己 show()
	 */
	public static Toast createToast(Context context, String msg, int duration) {
		return Toast.makeText(context, msg, duration);
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline here.
		return info != null && info.isConnected();
	}

	/**
	 * MD5，32 位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : bytes) {
				// Each byte becomes two hex digits, high nibble first. Masking with 0xf drops the
				// sign extension, so byte -93 (0xA3) gives a, then 3.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds instead of truncating: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 rather
		// than 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
