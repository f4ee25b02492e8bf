/*
 * Row data for QunzuNumberAdapter, whose CheckBox writes checked.
 */
package com.example.listview_net;

public class QunzuNumberItem {
	public String phonenumber;
	public String name;
	public boolean checked;
}
