/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project from the way the app
 * calls it; it is not Baidu's code and renders no map.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptorFactory {

	// keeps the drawable's id; nothing draws it here
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	// draws the view, measured at its own size, into a bitmap
	public static BitmapDescriptor fromView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int w = Math.max(view.getMeasuredWidth(), 1);
		int h = Math.max(view.getMeasuredHeight(), 1);
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(0, bitmap);
	}
}
