/*
 * Static file helpers: the text after a URL's last slash, and a depth-first delete that empties a
 * directory before removing it.
 */
package utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * url 的最后一段（文件名）；没有时返回 ""
	 */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		int index = url.lastIndexOf('/');
		if (index < 0) {
			return "";
		}
		// A trailing slash gives "", and any query string stays part of the name.
		return url.substring(index + 1);
	}

	/**
	 * 删除目录及其中所有文件
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteDir(child);
				}
			}
		}
		return dir.delete();
	}
}
