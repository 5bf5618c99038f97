/* Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer no registry serves: a marker image. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
