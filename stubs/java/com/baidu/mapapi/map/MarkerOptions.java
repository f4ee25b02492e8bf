// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): a marker at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * The icon is dropped in this stub; the Baidu SDK draws it for the marker.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(position);
	}
}
