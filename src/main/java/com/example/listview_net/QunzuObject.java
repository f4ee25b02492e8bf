/*
 * Bean holding a group name and id. The id's getter is named getQuzuid, while its setter is
 * setQunzuid.
 */
package com.example.listview_net;

public class QunzuObject {
	private String squnzuname;
	private String qunzuid;

	public String getSqunzuname() {
		return squnzuname;
	}

	public void setSqunzuname(String squnzuname) {
		this.squnzuname = squnzuname;
	}

	public String getQuzuid() {
		return qunzuid;
	}

	public void setQunzuid(String qunzuid) {
		this.qunzuid = qunzuid;
	}
}
