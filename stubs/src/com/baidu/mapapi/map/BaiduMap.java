/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project from the way the app
 * calls it; it is not Baidu's code and renders no map. The map of a MapView: it keeps the camera
 * position, the overlays and the info window it is given.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private boolean myLocationEnabled;
	private MapStatus mapStatus;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private InfoWindow infoWindow;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	// no animation here: the new position applies at once
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}

	/**
	 * Returns nothing here, while Baidu's addOverlay returns the Overlay it added.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}
}
