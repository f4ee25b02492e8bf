/*
 * Asks ConnectivityManager for the active network and returns its type name, or the four-letter
 * string "null" when there is none or it is not connected.
 */
package com.example.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/// 网络检查：无连接返回 "null"，否则返回当前网络类型名
public class IfHasNet {

	public String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "null";
		}
		return info.getTypeName();
	}
}
