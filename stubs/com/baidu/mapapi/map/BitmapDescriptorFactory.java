/* Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer no registry serves: makes marker images. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
