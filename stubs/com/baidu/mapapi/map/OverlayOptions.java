/* Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer no registry serves: what is added to a map. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
