// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): only a field type in the app.
package com.baidu.mapapi.map;

public class MyLocationData {
}
