// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	/**
	 * The resource id is ignored in this stub; the Baidu SDK loads that image.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
