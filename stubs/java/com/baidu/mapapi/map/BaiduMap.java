// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): keeps the overlays and the map status it is given so a run can read them back
// (getOverlays, getMapStatus).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus mapStatus = new MapStatus.Builder().build();

	public Overlay addOverlay(OverlayOptions options) {
		overlays.add(options);
		return options.newOverlay();
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/**
	 * Takes effect at once in this stub, where the Baidu SDK animates the move.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}
}
