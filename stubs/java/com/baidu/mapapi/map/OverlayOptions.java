// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): what is put on a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
