/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project from the way the app
 * calls it; it is not Baidu's code and renders no map: there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * initialize does nothing here; the Baidu SDK must be initialised before any MapView is created.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
