/* Stand-in for the Baidu location SDK (com.baidu.location), a location server no registry serves: receives fixes. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
