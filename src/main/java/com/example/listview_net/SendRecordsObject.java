/*
 * Bean with six string properties for a sent record, matching the six fields of SendRecordsItem.
 * Its type field is named ssinfotype, with the getter getSsinfotype.
 */
package com.example.listview_net;

public class SendRecordsObject {
	private String stophonenumbers;
	private String smessage;
	private String ssendtime;
	private String ssinfotype;
	private String sqianming;
	private String stiaoshu;

	public String getStophonenumbers() {
		return stophonenumbers;
	}

	public void setStophonenumbers(String stophonenumbers) {
		this.stophonenumbers = stophonenumbers;
	}

	public String getSmessage() {
		return smessage;
	}

	public void setSmessage(String smessage) {
		this.smessage = smessage;
	}

	public String getSsendtime() {
		return ssendtime;
	}

	public void setSsendtime(String ssendtime) {
		this.ssendtime = ssendtime;
	}

	public String getSsinfotype() {
		return ssinfotype;
	}

	public void setSsinfotype(String ssinfotype) {
		this.ssinfotype = ssinfotype;
	}

	public String getSqianming() {
		return sqianming;
	}

	public void setSqianming(String sqianming) {
		this.sqianming = sqianming;
	}

	public String getStiaoshu() {
		return stiaoshu;
	}

	public void setStiaoshu(String stiaoshu) {
		this.stiaoshu = stiaoshu;
	}
}
