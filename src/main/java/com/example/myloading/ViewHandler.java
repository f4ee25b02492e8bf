/*
 * Shows a cancelable spinner ProgressDialog themed with R.style.dialog and carrying the given
 * message; nothing is returned to close it later.
 */
package com.example.myloading;

import android.app.ProgressDialog;
import android.content.Context;

import cn.alrelio.xmkx.R;

/// 加载中提示框
public class ViewHandler {

	public static void creteProgressDialog(Context context, String msg) {
		ProgressDialog pd = new ProgressDialog(context, R.style.dialog);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);
		pd.setMessage(msg);
		pd.show();
	}
}
