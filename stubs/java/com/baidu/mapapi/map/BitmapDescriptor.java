// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): the picture a marker shows (nothing is drawn).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
