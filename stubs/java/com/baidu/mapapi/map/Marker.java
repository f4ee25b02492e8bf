// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): the overlay a MarkerOptions makes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
