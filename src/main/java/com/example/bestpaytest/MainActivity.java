/*
 * Runs one top-up payment through the payment plugin and then records it on two web services.
 * onCreate reads the amount and target from the launching intent and user data from saved
 * preferences. pay builds and signs the order, registers it on a worker thread and hands it to the
 * plugin via mHandler. The plugin's result comes back in onActivityResult, which on success posts
 * the recharge record; GetDataHandler_insert then posts an SMS record, and GetDataHandler closes
 * the screen on its reply. Worker threads only write fields and pass replies as messages to
 * handlers, so all UI work stays on the main thread.
 */
package com.example.bestpaytest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.hushenbao.PalData;
import cn.alrelio.xmkx.R;

import com.bestpay.plugin.Plugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity{
	/**
	 * Being final and true, this makes pay always register the order before the plugin is started.
	 */
	private final boolean mNeedOrder = true;
	/**
	 * Receives the order thread's outcome on the main thread: ORDER_SUCCESS carries the signed
	 * parameter table in obj for the plugin, and ORDER_FAIL only shows a toast.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case ORDER_SUCCESS:// order的返回值
				Plugin.pay(MainActivity.this, (Hashtable<String, String>) msg.obj);
				break;
			case ORDER_FAIL:
				Toast.makeText(MainActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * The order thread sends the literals 0 and -1, so these values must stay in step with it.
	 */
	static final int ORDER_SUCCESS = 0;
	static final int ORDER_FAIL = -1;

	EditText mMerchantId;
	EditText mMerchantPwd;
	EditText mMerchantPhone;
	EditText mGoodsCode;
	EditText mGoodsName;
	EditText mGoodsNum;
	EditText mAccount;
	TextView mAmmount;
	EditText mBillAcount;
	EditText mBillType;
	ViewGroup mBillPayLayout;
	EditText payType;
	EditText merchantbank;
	
	/**
	 * Name of the private preferences file that holds the username, dwid, dqts and xuniname values
	 * read in onCreate.
	 */
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";
	
	private String smoney;
	private String suserid;
	private String sphonenumber;
	private TextView tv_to;
	private String snowdt;
	private String sreturn;
	private ProgressDialog pd_insert;
	private String ssmesneirong;
	private String stradeno;
	private String sdwid;
	private String sdqts;
	private String sjilima;
	private String sxuniname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bestpay_main);
		
		// Missing keys fall back to empty strings, which are then sent as they are in the recharge
		// and SMS records.
		SharedPreferences sharedPreferences = this.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		suserid = sharedPreferences.getString("username", "");
		sdwid = sharedPreferences.getString("dwid", "");
		sdqts = sharedPreferences.getString("dqts", "");
		sxuniname = sharedPreferences.getString("xuniname", "");
		
		// The launching intent must carry jine, phonenumber and jilima; jine becomes both the
		// shown amount and the order amount.
		Bundle bundle = getIntent().getExtras();
		smoney = bundle.getString("jine");
		sphonenumber = bundle.getString("phonenumber");
		sjilima = bundle.getString("jilima");
		
		tv_to = (TextView) findViewById(R.id.to);
		tv_to.setText(sphonenumber);

		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay(MainActivity.this);
			}
		});
		// Both recharge buttons pass the account field's current text straight to the plugin, with
		// no order step.
		findViewById(R.id.client_recharge_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Plugin.yzfClientRecharge(MainActivity.this, mAccount.getText().toString());	
			}
		});
		findViewById(R.id.user_recharge_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Plugin.userClientRecharge(MainActivity.this, mAccount.getText().toString());	
			}
		});
		// Assigned after the listeners are set, which works because the listeners read mAccount
		// only when clicked, after onCreate returns.
		mAccount = (EditText) findViewById(R.id.account_id);
		mAmmount = (TextView) findViewById(R.id.amount);
		mAmmount.setText(smoney);
	}

	
	public void pay(final Context context) {
		final Hashtable<String, String> paramsHashtable = new Hashtable<String, String>();
		paramsHashtable.put("MERCHANTID", PalData.GET_Bestpay_merchantid().toString());
		paramsHashtable.put("SUBMERCHANTID", "");
		paramsHashtable.put("MERCHANTPWD", PalData.GET_Bestpay_merchantpwd().trim());
		// ORDERSEQ and the trade number read the clock separately, so they can differ by a
		// millisecond or more.
		paramsHashtable.put("ORDERSEQ", String.valueOf(System.currentTimeMillis()));
		// Kept in a field because the recharge record later sends it after suserid as tradeno; a
		// clock value of 1234 gives "1234yzf".
		stradeno = String.valueOf(System.currentTimeMillis()) + "yzf";
		paramsHashtable.put("ORDERREQTRANSEQ", stradeno);
		paramsHashtable.put("ORDERTIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
		// 1*24*60*60*1000 = 86,400,000 ms, one day, which still fits in an int, so the order
		// expires a day after ORDERTIME, both formatted as yyyyMMddHHmmss.
		paramsHashtable.put("ORDERVALIDITYTIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 1 * 24 * 60 * 60 * 1000)));
		paramsHashtable.put("PRODUCTDESC", "小美快信服务费");
		paramsHashtable.put("CUSTOMERID", "01");
		paramsHashtable.put("ORDERAMOUNT", smoney);
		paramsHashtable.put("PRODUCTAMOUNT", smoney);
		paramsHashtable.put("ATTACHAMOUNT", "0.00");
		paramsHashtable.put("CURTYPE", "RMB");
		paramsHashtable.put("BACKMERCHANTURL", "http://127.0.0.1:8040/wapBgNotice.action");
		paramsHashtable.put("ATTACH", "");
		paramsHashtable.put("PRODUCTID", "01");
		paramsHashtable.put("USERIP", "IP地址");
		paramsHashtable.put("DIVDETAILS", "");
		
		paramsHashtable.put("KEY", PalData.GET_Bestpay_key().trim());
		paramsHashtable.put("ACCOUNTID", mAccount.getText().toString());
		paramsHashtable.put("BUSITYPE", "01");
		
		// The MAC covers only these five values, joined with these labels in this order; changing
		// any of them or their order would change the signature.
		String mac = "MERCHANTID="+paramsHashtable.get("MERCHANTID")+"&ORDERSEQ="+paramsHashtable.get("ORDERSEQ")+"&ORDERREQTRNSEQ="+
	              paramsHashtable.get("ORDERREQTRANSEQ")+"&ORDERTIME="+paramsHashtable.get("ORDERTIME")+"&KEY="+PalData.GET_Bestpay_key().trim();
		try {
			mac = CryptTool.md5Digest(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}

		paramsHashtable.put("MAC", mac);
		// keep the merchant key and password out of the log
		Hashtable<String, String> logParams = new Hashtable<String, String>(paramsHashtable);
		logParams.remove("KEY");
		logParams.remove("MERCHANTPWD");
		Log.i("aaa", "order params"+logParams.toString());
		if (mNeedOrder) {
			new Thread(new Runnable() {
				public void run() {
					final String orderResult = Util.order(paramsHashtable);
					// A null reply or one whose first &-separated field is not "00" counts as
					// failure; on success the request table, not the reply, goes to the plugin.
					if (orderResult != null && "00".equals(orderResult.split("&")[0])) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = paramsHashtable;
						mHandler.sendMessage(msg);
					} else
						mHandler.sendEmptyMessage(-1);
				}
			}).start();
		} else
			Plugin.pay(MainActivity.this, paramsHashtable);
	}
	
	
	
	/**
	 * The plugin's result screen returns here; only a non-null intent is handled, and its "result"
	 * extra is both shown and kept in resMsg for the dialog's button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			resMsg = data.getStringExtra("result");
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("支付结果").setMessage(resMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only this exact text starts the recharge record; any other result just
					// closes the dialog. The progress dialog stays up until a handler dismisses
					// it.
					if (resMsg.equals("支付成功")) {
						pd_insert = new ProgressDialog(MainActivity.this);
						pd_insert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pd_insert.setCancelable(true);
						pd_insert.setMessage("加载中……");
						pd_insert.show();

						Thread getdataThread_insert = new Thread(new GetDataNetWorkHandler_insert());
						getdataThread_insert.start();
					}
				}
			}).create();
			dialog.show();
		}
	}
	private String resMsg;
	
	/**
	 * Handles the recharge-record reply: a <string> value of "0" means recorded and triggers the
	 * SMS record, with text built from suserid, sxuniname and smoney. A non-200 status or an
	 * exception delivers no text, so GetXmlValue returns "orignal" and the failure toast shows.
	 */
	Handler GetDataHandler_insert = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);

			if (sreturn.equals("0")) {
				String snr = ("快信会员" + suserid + " 通过手机支付宝给" + sxuniname + "企信账户充值" + smoney + "元，请查收。【小美快信】");
				Sendyzm(snr);

				pd_insert.dismiss();
			} else {
				Toast.makeText(MainActivity.this, "亲，充值记录失败.", Toast.LENGTH_SHORT).show();
				pd_insert.dismiss();
			}
		}
	};
	
	/**
	 * Handles the SMS-record reply: "0" dismisses the progress dialog and finishes the activity,
	 * and anything else only shows a toast.
	 */
	Handler GetDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			if (sreturn.equals("0")) {
				pd_insert.dismiss();
				
				finish();
			} else {
				Toast.makeText(MainActivity.this, "亲，充值短信通知失败.", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Returns the text of the last <string> element, so "<string>0</string>" gives "0". Null or
	 * blank input gives "orignal", and a parse or read error gives the exception's text, so
	 * callers can compare against "0" without a null check.
	 */
	public String GetXmlValue(String xmlStr) {
		String result = "orignal";
		ByteArrayInputStream tInputStringStream = null;
		if (xmlStr != null && !xmlStr.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
		} else {
			return result;
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(tInputStringStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("string")) {
						result = parser.nextText();
					}
					break;
				}
				eventType = parser.next();
			}
			tInputStringStream.close();
		} catch (XmlPullParserException e) {
			result = e.toString();
		} catch (IOException e) {
			result = e.toString();
		}
		return result;
	}
	
	/**
	 * Stores the message text and a timestamp in fields that the worker thread reads, so both must
	 * be set before the thread starts.
	 */
	public void Sendyzm(String smes) {
		ssmesneirong = smes;
		
		long mtime = System.currentTimeMillis();
		snowdt = gettimest(mtime);

		Thread getdataThread = new Thread(new GetDataNetWorkHandler());
		getdataThread.start();

	}
	
	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd kk:mm:ss", where kk is the hour from 01 to 24; a
	 * time of 0 returns "0" instead of a date.
	 */
	public String gettimest(long time) {
		String timests = "0";
		if (time == 0) {
			return timests;
		}

		timests = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();

		return timests;
	}
	
	/**
	 * Posts the SMS record, with suserid sent as sphonenumber, ssmesneirong as the text and snowdt
	 * as the time, and forwards the reply body to GetDataHandler.
	 */
	private class GetDataNetWorkHandler implements Runnable {
		public void run() {
			try {
				// 短信入库
				String url = "http://service.example/WebService/pal_insert_sendsms.asmx/insert_sendsms";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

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
				// An empty message has no "sreturn" entry, so the handler reads null and takes the
				// failure path.
				GetDataHandler.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * Posts the recharge record built from preferences, intent extras and stradeno, then forwards
	 * the reply body, or null on a non-200 status, to GetDataHandler_insert.
	 */
	private class GetDataNetWorkHandler_insert implements Runnable {
		public void run() {
			try {
				String url = "http://service.example/WebService/xmkx_chongzhi.asmx/insert_chongzhi";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("tophonenumber", sdwid));
				params.add(new BasicNameValuePair("jine", smoney));
				params.add(new BasicNameValuePair("payway", "翼支付" + sjilima));
				// Prefixing suserid to stradeno means user "u1" with "1234yzf" sends "u11234yzf".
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
