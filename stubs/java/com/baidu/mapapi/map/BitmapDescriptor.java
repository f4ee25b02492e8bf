// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): names the picture a marker shows.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
