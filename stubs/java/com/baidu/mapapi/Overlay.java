// Stand-in for the map SDK's Overlay (the SDK is served by no registry): a layer that MapView draws and hands taps to.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the overlay handled the tap. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
