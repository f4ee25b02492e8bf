// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): a forward geocode answer (the stand-in never gives one).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
