/*
 * Reads the installed package's version name and code, either storing both in GlobalData or
 * returning the code alone.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mirerio.yuanhe.data.GlobalData;

/**
 * 当前安装的版本
 */
public class VersionUtil {

	/**
	 * 把已安装包的版本名、版本号写入 GlobalData.CUR_VERSION_NAME / CUR_VERSION_CODE
	 */
	public static void InitVersionInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			GlobalData.CUR_VERSION_NAME = info.versionName;
			GlobalData.CUR_VERSION_CODE = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On a lookup failure, GlobalData keeps whatever values it held before.
			e.printStackTrace();
		}
	}

	/**
	 * 已安装包的版本号，取不到时返回 -1
	 */
	public static int getCurrentVerCode(Context context) {
		try {
			// Flags 0 request no extra package details, since only versionCode is needed.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
