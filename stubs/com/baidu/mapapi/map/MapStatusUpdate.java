/* Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer no registry serves: a move of the map to a status. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
