// Stand-in for the map SDK's Projection (the SDK is served by no registry): a linear projection around the
// map's centre, 256 * 2^zoom pixels for 360 degrees, north up.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerE6() {
		return 256 * Math.pow(2, mapView.zoom) / 360E6;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.center;
		double s = pixelsPerE6();
		out.x = mapView.getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = mapView.getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.center;
		double s = pixelsPerE6();
		return new GeoPoint(c.getLatitudeE6() - (int) Math.round((y - mapView.getHeight() / 2) / s),
				c.getLongitudeE6() + (int) Math.round((x - mapView.getWidth() / 2) / s));
	}
}
