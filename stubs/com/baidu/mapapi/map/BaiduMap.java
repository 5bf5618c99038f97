/* Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer no registry serves: the map of a MapView: its markers and the
 * status it was last moved to. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final MapView mapView;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus mapStatus = new MapStatus.Builder().build();

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** The stand-in draws one plain kind of map. */
	public void setMapType(int mapType) {
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		mapView.invalidate();
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
		mapView.invalidate();
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}
}
