// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Does nothing in this stub; the Baidu SDK's call sets up its map engine.
	 */
	public static void initialize(Context context) {
	}
}
