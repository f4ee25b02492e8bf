// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
