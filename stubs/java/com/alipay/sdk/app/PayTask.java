// Stand-in for the Alipay (支付宝) payment SDK (billing, not rebuilt): nothing is paid.
// pay(orderInfo) (call it off the main thread, as Alipay requires) answers
// "resultStatus={4000};memo={支付未完成};result={}"; only a test's own call to setAnswerPaidForTest(true)
// makes it answer "resultStatus={9000};memo={};result={<orderInfo>&success=\"true\"}".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean answerPaid = false;

	/** Test only: make pay() answer paid, 9000 (true), or unpaid, 4000 (false, the default). */
	public static void setAnswerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * The activity is ignored here; the real PayTask uses it to show Alipay's payment screens.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={支付未完成};result={}";
	}
}
