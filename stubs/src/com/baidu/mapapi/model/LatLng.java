/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project from the way the app
 * calls it; it is not Baidu's code and renders no map. A point: latitude, longitude.
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
