/*
 * Bean holding syou, syourname and screattime behind getters and setters. These are the same three
 * values that MeixinTxlItem keeps as public fields.
 */
package com.example.listview_net;

public class MeixinTxlObject {
	private String syou;
	private String syourname;
	private String screattime;

	public String getSyou() {
		return syou;
	}

	public void setSyou(String syou) {
		this.syou = syou;
	}

	public String getSyourname() {
		return syourname;
	}

	public void setSyourname(String syourname) {
		this.syourname = syourname;
	}

	public String getScreattime() {
		return screattime;
	}

	public void setScreattime(String screattime) {
		this.screattime = screattime;
	}
}
