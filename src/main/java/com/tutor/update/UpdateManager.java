/*
 * Compares the version held by PalData with the installed app's versionName and, when the former
 * is higher, offers in a dialog to open the APK download. Otherwise checkUpdateInfo shows an
 * up-to-date toast, unless the toastIfNewest hook, which subclasses override, returns false.
 * Versions are compared segment by segment as integers.
 */
package com.tutor.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.widget.Toast;

import cn.alrelio.hushenbao.PalData;

/// 版本检查：服务器版本较新时提示下载
public class UpdateManager {
	private static final String APK_URL = "http://service.example/WebService/xmkx.apk";
	protected Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateInfo() {
		String sversion = "";
		try {
			sversion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (compareVersion(PalData.GET_palversion(), sversion) > 0) {
			showNoticeDialog();
		} else if (toastIfNewest()) {
			Toast.makeText(mContext, "亲，已经是最新版本了.", Toast.LENGTH_LONG).show();
		}
	}

	/// 没有新版本时是否提示
	protected boolean toastIfNewest() {
		return true;
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("软件版本更新")
				.setMessage("有最新的软件版本" + PalData.GET_palversion() + "，是否下载？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APK_URL)));
					}
				})
				.setNegativeButton("以后再说", null)
				.create().show();
	}

	// 按点分隔的数字逐段比较
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		// Missing or non-numeric segments count as 0 through part(), so "1.2" equals "1.2.0";
		// "1.10" against "1.9" gives 1 - 1 = 0, then 10 - 9 = 1, so the first is newer.
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] p, int i) {
		try {
			return Integer.parseInt(p[i].trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
