/*
 * App-wide values: a log tag, a fixed coordinate pair, storage paths, result code strings and a
 * font size, plus two mutable statics.
 */
package com.mirerio.yuanhe.data;

import android.content.Context;
import android.os.Environment;

public class Constant {

	public static final String LOGTAG = "yuanhe";
	public static final double LOCATION_LAT = 31.375765;
	public static final double LOCATION_LNG = 120.630762;
	
	/**
	 * Read once when the class loads, and each path below is built from it; for example, root R
	 * gives R + "/yuanhe/image/" for photos.
	 */
	public static final String ROOT_SRC = Environment.getExternalStorageDirectory()
	.getAbsolutePath();// 获取SD卡绝对路径
	public static final String SAVE_PATH = ROOT_SRC + "/yuanhe/";
	public static final String SDCARD_IMAGE_DIR = SAVE_PATH + "image/";// 保存照片路径
	public static final String SDCARD_AD_DIR = SAVE_PATH + "ad/";// 保存广告图片路径
	public static final String IMAGE_DIR_TAKE_PHOTO = SAVE_PATH + "image_take/";
	
	/**
	 * Not final, so any code may change it at runtime.
	 */
	public static boolean CONNECT_INTERNET = true;
	
	/**
	 * 返回值
	 */
	public static final String RESULT_SUCCESS = "success";// 操作成功
	public static final String RESULT_FAILED = "fail";// 操作失败
	public static final String CONTROL_SUCCESS = "control_success";// 操作成功
	public static final String CONTROL_ERROR = "control_error";// 操作失败
	public static final String NETWORK_ERROR = "network_error";// 网络不给力
	public static final String INSUFFICIENT = "insufficient";// 余额不足
	public static final String NO_DATA = "no_data";// 暂无数据
	public static final String SDCARD_ERROR = "sdcard_error";// sd卡无法使用
	
	public static final int FONT_SIZE = 120;// 字体

	/**
	 * Null until some caller assigns it.
	 */
	public static Context mContext = null;
	
	
}
