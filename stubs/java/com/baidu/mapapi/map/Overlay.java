// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): what addOverlay returns (a Marker for MarkerOptions).
package com.baidu.mapapi.map;

public class Overlay {
}
