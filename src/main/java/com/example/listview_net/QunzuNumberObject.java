/*
 * Bean with sphonenumber and sname, matching the phonenumber and name fields of QunzuNumberItem.
 */
package com.example.listview_net;

public class QunzuNumberObject {
	private String sphonenumber;
	private String sname;

	public String getSphonenumber() {
		return sphonenumber;
	}

	public void setSphonenumber(String sphonenumber) {
		this.sphonenumber = sphonenumber;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}
}
