// Stand-in for the BestPay (翼支付) payment plugin (billing, not rebuilt): nothing is paid.
// pay() answers the calling activity, through its onActivityResult (posted on the main looper, as a result
// comes back on Android), with a data Intent whose extra "result" is "支付失败"; only a test's own call to
// setAnswerPaidForTest(true) makes it answer "支付成功". The two client-recharge calls say the service is
// not available.
package com.bestpay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class Plugin {
	public static final int REQUEST_CODE = 1000;

	private static volatile boolean answerPaid = false;

	/** Test only: make pay() answer "支付成功" (true) or "支付失败" (false, the default). */
	public static void setAnswerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * The order params are never read in this stub, while the real plugin starts the BestPay
	 * payment with them before a result comes back.
	 */
	public static void pay(final Activity activity, Hashtable<String, String> params) {
		final boolean paid = answerPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Intent data = new Intent();
				data.putExtra("result", paid ? "支付成功" : "支付失败");
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public static void yzfClientRecharge(Activity activity, String account) {
		Toast.makeText(activity, "翼支付客户端服务不可用", Toast.LENGTH_SHORT).show();
	}

	public static void userClientRecharge(Activity activity, String account) {
		Toast.makeText(activity, "翼支付客户端服务不可用", Toast.LENGTH_SHORT).show();
	}
}
