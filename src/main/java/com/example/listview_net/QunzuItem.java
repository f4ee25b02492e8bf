/*
 * Row data for MqunzuAdapter, whose CheckBox writes checked.
 */
package com.example.listview_net;

public class QunzuItem {
	public String name;
	public String id;
	public boolean checked;
}
