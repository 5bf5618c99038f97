/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: a plain
 * marker at a point. */
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
