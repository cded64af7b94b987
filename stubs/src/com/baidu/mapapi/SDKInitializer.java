/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project from the way the app
 * calls it; it is not Baidu's code and renders no map. It keeps the application context, which
 * BitmapDescriptorFactory.fromResource uses.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return appContext;
	}
}
