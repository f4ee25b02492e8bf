// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): the point to describe (the stand-in
// answers every point with the same address).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	public ReverseGeoCodeOption location(LatLng location) {
		return this;
	}
}
