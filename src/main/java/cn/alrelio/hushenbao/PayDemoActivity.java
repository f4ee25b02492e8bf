/*
 * Pays for a top-up through the Alipay SDK and then records it. onCreate loads the user id, dwid
 * and xuniname from preferences, and the amount, phone number and jilima from the Intent extras.
 * pay signs an order and runs PayTask on a worker thread, and the result comes back to mHandler.
 * On status 9000, GetDataNetWorkHandler_insert posts the record; on reply "0",
 * GetDataHandler_insert calls Sendyzm, whose request reports to GetDataHandler, which finishes on
 * "0". Each step starts the next, so the order is always pay, insert, notice.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.alipay.sdk.app.PayTask;
import com.example.bestpaytest.CryptTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

// 支付宝充值
public class PayDemoActivity extends Activity {
	/**
	 * The what value used for PayTask results; mHandler ignores any other value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";

	private String smoney;
	private String suserid;
	private String sphonenumber;
	private TextView tv_to;
	private TextView tv_amount;
	private String snowdt;
	private String sreturn;
	private ProgressDialog pd_insert;
	private String ssmesneirong;
	/**
	 * Set in pay and read later by the insert request, so the record always uses the last order
	 * that was built.
	 */
	private String stradeno;
	private String sdwid;
	private String sjilima;
	private String sxuniname;

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:// 支付宝的返回值
				String resultStatus = "";
				// The result is split on ';', and the text between the first '{' and the last '}'
				// of the resultStatus part is kept; for example, "resultStatus={9000};memo={}"
				// gives "9000".
				for (String s : ((String) msg.obj).split(";")) {
					if (s.startsWith("resultStatus")) {
						resultStatus = s.substring(s.indexOf("{") + 1, s.lastIndexOf("}"));
					}
				}
				// Only 9000 counts as paid. Any other status, including an empty one when no
				// resultStatus part is found, shows the failure toast.
				if (resultStatus.equals("9000")) {
					Toast.makeText(PayDemoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					pd_insert = new ProgressDialog(PayDemoActivity.this);
					pd_insert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd_insert.setCancelable(true);
					pd_insert.setMessage("加载中……");
					pd_insert.show();

					Thread getdataThread_insert = new Thread(new GetDataNetWorkHandler_insert());
					getdataThread_insert.start();
				} else {
					Toast.makeText(PayDemoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_demo);

		SharedPreferences sharedPreferences = this.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		suserid = sharedPreferences.getString("username", "");
		sdwid = sharedPreferences.getString("dwid", "");
		sxuniname = sharedPreferences.getString("xuniname", "");

		// The extras jine, phonenumber and jilima are expected here; getExtras() returns null when
		// the Intent has none.
		Bundle bundle = getIntent().getExtras();
		smoney = bundle.getString("jine");
		sphonenumber = bundle.getString("phonenumber");
		sjilima = bundle.getString("jilima");

		tv_to = (TextView) findViewById(R.id.to);
		tv_to.setText(sphonenumber);
		tv_amount = (TextView) findViewById(R.id.amount);
		tv_amount.setText(smoney);
	}

	// 支付：订单交给支付宝（不能在主线程调用），结果经 mHandler 返回
	public void pay(View v) {
		// The trade number is the current time in milliseconds with "zfb" appended; for example, a
		// time of 1234 gives "1234zfb".
		stradeno = String.valueOf(System.currentTimeMillis()) + "zfb";
		// Each value is wrapped in double quotes and the pairs are joined with '&'. smoney is used
		// exactly as received in the extras.
		String orderInfo = "partner=\"" + PalData.GET_Alipay_partner().trim() + "\""
				+ "&seller_id=\"" + PalData.GET_Alipay_seller().trim() + "\""
				+ "&out_trade_no=\"" + stradeno + "\""
				+ "&subject=\"小美快信服务费\""
				+ "&total_fee=\"" + smoney + "\"";
		String sign = "";
		try {
			// The sign is the MD5 digest of the order string followed directly by the trimmed
			// private value. If digesting throws, sign stays empty and the order is still sent
			// with it.
			sign = CryptTool.md5Digest(orderInfo + PalData.GET_Alipay_private().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"MD5\"";

		// PayTask.pay returns its result string only when the payment flow ends, so it runs on a
		// worker thread and hands the result to mHandler.
		new Thread(new Runnable() {
			public void run() {
				PayTask alipay = new PayTask(PayDemoActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	Handler GetDataHandler_insert = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = PALMainActivity.GetXmlValue(sreturn);

			// A reply of "0" from the insert service is the only case that builds the notice text
			// and starts Sendyzm.
			if (sreturn.equals("0")) {
				String snr = ("快信会员" + suserid + " 通过手机支付宝给" + sxuniname + "企信账户充值" + smoney + "元，请查收。【小美快信】");
				Sendyzm(snr);

				pd_insert.dismiss();
			} else {
				Toast.makeText(PayDemoActivity.this, "亲，充值记录失败.", Toast.LENGTH_SHORT).show();
				pd_insert.dismiss();
			}
		}
	};

	Handler GetDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = PALMainActivity.GetXmlValue(sreturn);
			if (sreturn.equals("0")) {
				// pd_insert always exists here, because this reply is reached only after
				// mHandler's success branch created the spinner.
				pd_insert.dismiss();

				finish();
			} else {
				// On failure the spinner was already dismissed in GetDataHandler_insert, and the
				// activity stays open.
				Toast.makeText(PayDemoActivity.this, "亲，充值短信通知失败.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void Sendyzm(String smes) {
		ssmesneirong = smes;

		long mtime = System.currentTimeMillis();
		snowdt = gettimest(mtime);

		Thread getdataThread = new Thread(new GetDataNetWorkHandler());
		getdataThread.start();
	}

	/**
	 * A time of 0 returns "0" without formatting; any other value is formatted as yyyy-MM-dd
	 * kk:mm:ss in the device's default time zone.
	 */
	public String gettimest(long time) {
		String timests = "0";
		if (time == 0) {
			return timests;
		}

		timests = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();

		return timests;
	}

	private class GetDataNetWorkHandler implements Runnable {
		public void run() {
			try {
				// 短信入库
				String url = "http://service.example/WebService/pal_insert_sendsms.asmx/insert_sendsms";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The notice is stored under the payer's user id, together with the text and the
				// time that Sendyzm prepared.
				params.add(new BasicNameValuePair("sphonenumber", suserid));
				params.add(new BasicNameValuePair("ssmsneirong", ssmesneirong));
				params.add(new BasicNameValuePair("indt", snowdt));

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = new DefaultHttpClient().execute(request);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(httpResponse.getEntity());

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler.sendEmptyMessage(0);
			}
		}
	}

	private class GetDataNetWorkHandler_insert implements Runnable {
		public void run() {
			try {
				String url = "http://service.example/WebService/xmkx_chongzhi.asmx/insert_chongzhi";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// tophonenumber gets dwid from preferences, not the phone number shown on screen.
				// tradeno prefixes the user id to stradeno; for example, user "u1" and "1234zfb"
				// give "u11234zfb".
				params.add(new BasicNameValuePair("tophonenumber", sdwid));
				params.add(new BasicNameValuePair("jine", smoney));
				// payway joins a fixed label with jilima, and jilima is also sent on its own
				// below.
				params.add(new BasicNameValuePair("payway", "支付宝" + sjilima));
				params.add(new BasicNameValuePair("tradeno", suserid + stradeno));
				params.add(new BasicNameValuePair("fromphonenumber", suserid));
				params.add(new BasicNameValuePair("jilima", sjilima));
				params.add(new BasicNameValuePair("qianming", sxuniname));

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = new DefaultHttpClient().execute(request);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(httpResponse.getEntity());

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_insert.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_insert.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_insert.sendEmptyMessage(0);
			}
		}
	}
}
