/*
 * Row data for MeixinTxlAdapter; checked is written by the row's CheckBox.
 */
package com.example.listview_net;

public class MeixinTxlItem {
	public String you;
	public String yourname;
	public String creattime;
	public boolean checked;
}
