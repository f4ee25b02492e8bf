// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): after start() it delivers one BDLocation, built from LocationSetting
// (baidu.latitude, baidu.longitude, baidu.radius, baidu.address), to its listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	/**
	 * The option is ignored in this stub, while the Baidu SDK applies it to its location requests.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * This stub gives one fix made from LocationSetting, where the Baidu SDK reports real fixes
	 * and repeats them when a scan span is set.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation();
				location.setLocType(BDLocation.TypeNetWorkLocation);
				location.setLatitude(Double.parseDouble(LocationSetting.get("baidu.latitude")));
				location.setLongitude(Double.parseDouble(LocationSetting.get("baidu.longitude")));
				location.setRadius(Float.parseFloat(LocationSetting.get("baidu.radius")));
				location.setAddrStr(LocationSetting.get("baidu.address"));
				location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
