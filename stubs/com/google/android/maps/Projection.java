/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: a plain
 * Web Mercator projection between the view's pixels and points, around the map's centre. */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Unlike the Google Maps v1 add-on, where Projection is an interface that the MapView supplies,
 * this stub makes it a concrete class bound to one MapView.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.zoom);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * worldSize();
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.center;
		double wx = worldX(c.getLongitudeE6() / 1e6) + x - mapView.getWidth() / 2.0;
		double wy = worldY(c.getLatitudeE6() / 1e6) + y - mapView.getHeight() / 2.0;
		double longitude = wx / worldSize() * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
		return new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
	}

	public Point toPixels(GeoPoint point, Point out) {
		GeoPoint c = mapView.center;
		Point p = out != null ? out : new Point();
		p.x = (int) Math.round(worldX(point.getLongitudeE6() / 1e6) - worldX(c.getLongitudeE6() / 1e6) + mapView.getWidth() / 2.0);
		p.y = (int) Math.round(worldY(point.getLatitudeE6() / 1e6) - worldY(c.getLatitudeE6() / 1e6) + mapView.getHeight() / 2.0);
		return p;
	}
}
