// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): the request options. The stand-in does not act on
// them: it always answers once, with the address.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String type) {
	}

	public void setProdName(String name) {
	}

	public void setScanSpan(int span) {
	}

	public void setIsNeedAddress(boolean need) {
	}
}
