/*
 * Holds app-wide strings in static fields that any screen can set and read. Every setter passes
 * its argument through nn, so a null is stored as an empty string and no getter returns null. The
 * values live only in memory for the life of the process, and nothing here saves them.
 */
package cn.alrelio.hushenbao;

/// 各页面共用的静态数据
public class PalData {
	private static String Bestpay_key = "";
	private static String Bestpay_merchantid = "";
	private static String Bestpay_merchantpwd = "";
	private static String Alipay_partner = "";
	private static String Alipay_private = "";
	private static String Alipay_public = "";
	private static String Alipay_seller = "";
	private static String palversion = "";
	private static String isrunning = "";
	private static String NICHENG = "";
	private static String HeadNicheng = "";
	private static String Ask_loc = "";
	private static String LocServiceState = "";
	private static String StartByUser = "";
	private static String YUE = "";
	private static String IfHasRun = "";
	private static String Userid = "";
	private static String SosLocation = "";
	private static String Jkwnumbers = "";
	private static String Routineid = "";

	/**
	 * Maps null to an empty string and returns any other value unchanged; for example, nn(null)
	 * gives "" and nn("5") gives "5".
	 */
	private static String nn(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The setters do not trim. PayDemoActivity trims the Alipay partner, seller and private values
	 * itself when it builds an order.
	 */
	public static void SET_Bestpay_key(String s) { Bestpay_key = nn(s); }
	public static String GET_Bestpay_key() { return Bestpay_key; }
	public static void SET_Bestpay_merchantid(String s) { Bestpay_merchantid = nn(s); }
	public static String GET_Bestpay_merchantid() { return Bestpay_merchantid; }
	public static void SET_Bestpay_merchantpwd(String s) { Bestpay_merchantpwd = nn(s); }
	public static String GET_Bestpay_merchantpwd() { return Bestpay_merchantpwd; }
	public static void SET_Alipay_partner(String s) { Alipay_partner = nn(s); }
	public static String GET_Alipay_partner() { return Alipay_partner; }
	public static void SET_Alipay_private(String s) { Alipay_private = nn(s); }
	public static String GET_Alipay_private() { return Alipay_private; }
	public static void SET_Alipay_public(String s) { Alipay_public = nn(s); }
	public static void SET_Alipay_seller(String s) { Alipay_seller = nn(s); }
	public static String GET_Alipay_seller() { return Alipay_seller; }
	public static void SET_palversion(String s) { palversion = nn(s); }
	public static String GET_palversion() { return palversion; }
	public static void SET_isrunning(String s) { isrunning = nn(s); }
	public static String GET_isrunning() { return isrunning; }
	public static void SET_NICHENG(String s) { NICHENG = nn(s); }
	public static String GET_NICHENG() { return NICHENG; }
	public static void SET_HeadNicheng(String s) { HeadNicheng = nn(s); }
	public static void SET_Ask_loc(String s) { Ask_loc = nn(s); }
	public static String GET_Ask_loc() { return Ask_loc; }
	public static void SET_LocServiceState(String s) { LocServiceState = nn(s); }
	public static void SET_StartByUser(String s) { StartByUser = nn(s); }
	public static void SET_YUE(String s) { YUE = nn(s); }
	public static void setIfHasRun(String s) { IfHasRun = nn(s); }
	/**
	 * Because setUserid also goes through nn, getUserid gives "" rather than null until an id is
	 * set.
	 */
	public static void setUserid(String s) { Userid = nn(s); }
	public static String getUserid() { return Userid; }
	public static void setSosLocation(String s) { SosLocation = nn(s); }
	public static String getSosLocation() { return SosLocation; }
	public static void setJkwnumbers(String s) { Jkwnumbers = nn(s); }
	public static String getJkwnumbers() { return Jkwnumbers; }
	public static void setRoutineid(String s) { Routineid = nn(s); }
	public static String getRoutineid() { return Routineid; }
}
