/*
 * Reads a string from the application's manifest meta-data; a missing package, a missing bundle or
 * a missing key all end in null.
 */
package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 百度推送相关
 */
public class PushUtils {

	/**
	 * 读取 AndroidManifest.xml 中 application 下的 meta-data（如 BAIDU_PUSH_API_KEY）；没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Bundle.getString also returns null when the value under the key is not a string.
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
