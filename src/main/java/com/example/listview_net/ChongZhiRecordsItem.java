/*
 * Plain public-field holder for one row shown by ChongZhiAdapter, including the picture url.
 */
package com.example.listview_net;

public class ChongZhiRecordsItem {
	public String suserid;
	public String stime;
	public String sjine;
	public String url;
	public String szhifugei;
	public String spayway;
}
