// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): a circle around a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
	private int radius;

	/**
	 * center and fillColor are dropped in this stub; the Baidu SDK keeps them for drawing.
	 */
	public CircleOptions center(LatLng center) {
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public int getRadius() {
		return radius;
	}

	@Override
	Overlay newOverlay() {
		return new Overlay();
	}
}
