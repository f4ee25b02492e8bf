// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): the place the stand-in reports.
// System properties baidu.latitude, baidu.longitude, baidu.radius, baidu.address; defaults from
// stubs/baidu.properties in the working directory (UTF-8).
package com.baidu.location;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public final class LocationSetting {
	private static Properties defaults;

	private LocationSetting() {
	}

	public static String get(String name) {
		return System.getProperty(name, defaults().getProperty(name));
	}

	private static synchronized Properties defaults() {
		if (defaults == null) {
			Properties p = new Properties();
			try {
				Reader r = new InputStreamReader(new FileInputStream("stubs/baidu.properties"), "UTF-8");
				try {
					p.load(r);
				} finally {
					r.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			defaults = p;
		}
		return defaults;
	}
}
