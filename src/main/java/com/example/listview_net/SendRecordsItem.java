/*
 * Row data for SendRecordsAdapter, which puts a label before four of the six fields.
 */
package com.example.listview_net;

public class SendRecordsItem {
	public String tophonenumbers;
	public String message;
	public String qianming;
	public String sendtime;
	public String tiaoshu;
	public String infotype;
}
