// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): a reverse geocode is answered, on the main looper,
// with the address of the location setting (baidu.address, see com.baidu.location.LocationSetting).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSetting;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The option's point is never read in this stub, while the Baidu SDK asks its service for the
	 * address at that point.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final OnGetGeoCoderResultListener l = listener;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(LocationSetting.get("baidu.address"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
