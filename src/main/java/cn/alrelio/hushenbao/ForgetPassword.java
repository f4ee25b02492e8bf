/*
 * Lets a registered user reset a forgotten password by phone in three server round trips, each run
 * on its own worker thread and answered through a Handler on the main thread. Requesting a code
 * checks connectivity and asks the server whether the number is registered. On a "1" reply it
 * starts a 60-second countdown on the button and sends a freshly generated six-digit code by SMS.
 * Tapping next checks that both password fields match and submits the typed code; only on a "0"
 * reply does it upload the new password, closing the screen on success. Workers and handlers share
 * state through the instance fields, which are written before each thread starts.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.test.IfHasNet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ForgetPassword extends Activity {
	public String spassword, spassword2,snettype;
	public Boolean bl;
	/**
	 * Shared between the UI thread and the request threads: sphonenumber, sverycode, snowdt and
	 * sinputverycode are set before a request thread starts and read by it, while sreturn and
	 * sreturn2 hold the raw and then the parsed server replies.
	 */
	private String spass,sverycode,snowdt,sphonenumber,sinputverycode,sreturn,sreturn2;
	private Button bt_get_yzm;
	private EditText et1, et2, et3, et4;
	private Handler handler;
	private ProgressDialog pd_ifhas;
	/**
	 * Seconds left in the resend countdown; the timer thread decrements it after posting its value
	 * to the countdown handler.
	 */
	private int i;
	private Timer timer;
	private Button bt_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		et1 = (EditText) this.findViewById(R.id.et_phonenumbers);
		et4 = (EditText) this.findViewById(R.id.et_password2);
		et2=(EditText) this.findViewById(R.id.et_neirong);
		et3=(EditText) this.findViewById(R.id.et_password);
		bt_get_yzm = (Button) this.findViewById(R.id.get_yzm_bt);
		pd_ifhas = new ProgressDialog(this);
		bl =false;
		bt_next=(Button) this.findViewById(R.id.btn_next);
		// The submit step runs only when a network type is reported; IfHasNet signals no
		// connection with the literal string "null", not with a null reference.
		bt_next.setOnClickListener(new View.OnClickListener(){
		@Override
			public void onClick(View v) {
			IfHasNet ifhasnet =new IfHasNet(); 
			snettype=ifhasnet.getCurrentNetType(getApplicationContext());
			if(snettype.equals("null"))
			{ 
				Toast.makeText(ForgetPassword.this, "没有网络连接", Toast.LENGTH_LONG).show();
			}
			else{
			submit_xiugaipasswordinfo();
			
			}
			}		
			});
		}
	/**
	 * Shows a resend countdown on the code button. The timer first fires after one second and then
	 * every second, posting i before decrementing it. The button reads 60, 59, … down to 0 seconds
	 * and stays disabled; the tick that posts -1 cancels the timer, restores the text and enables
	 * the button. That keeps the button blocked for roughly 61 seconds.
	 */
	public void Daojishi() {
		i = 60;
		// The handler is built on the calling thread, which is the main thread when
		// GetDataHandler_ifhas calls this, so the timer's posts update the button on the UI
		// thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what < 0) {
					timer.cancel();
					bt_get_yzm.setText("点击获取验证码");
					bt_get_yzm.setEnabled(true);

				} else {
					bt_get_yzm.setText(msg.what + "秒后再次获取验证码");
					bt_get_yzm.setEnabled(false);
				}
			}
		};
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = i;
				// The count travels as the message code, which is why the handler reads it from
				// msg.what.
				handler.sendEmptyMessage(msg.what);
				i--;
			}
		}, 1000, 1000);
	}
	/**
	 * Opens the PALLogin screen without finishing this activity, so it stays on the back stack.
	 */
	public void zhuce_activity_back(View view) {
		Intent intent_back = new Intent(ForgetPassword.this, PALLogin.class);
		startActivity(intent_back);
	}
	/**
	 * Pulls the reply out of an XML web-service response; the text of the last element named
	 * string, matched ignoring case, wins, so <string>1</string> yields "1". A null or blank
	 * input, or a reply with no such element, returns "orignal". A parse or I/O failure returns
	 * the exception's toString. The result is therefore never null and matches neither "0" nor "1"
	 * in those cases.
	 */
	public String GetXmlValue(String xmlStr) {
		ByteArrayInputStream tInputStringStream = null;
		String result = "orignal";
		if (xmlStr != null && !xmlStr.trim().equals("")) {
			// getBytes uses the platform default charset while the parser is told UTF-8; on
			// Android the default is UTF-8, so the two agree.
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
				case XmlPullParser.END_TAG:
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
	 * Formats a millisecond timestamp with Android's DateFormat in the device time zone. An input
	 * of 0 returns "0" instead of an epoch date.
	 */
	public String gettimest(long msc) {
		String timest = "0";
		if (msc != 0) {
			timest = DateFormat.format(
					"yyyy-MM-dd kk:mm:ss", msc).toString();

		} else {
			timest = "0";
		}
		return timest;
	}
	/**
	 * Starts step one: it captures the phone number and shows a cancellable spinner, which
	 * GetDataHandler_ifhas dismisses. It then checks registration on a worker thread. The new
	 * dialog replaces the one made in onCreate, and later steps reuse whichever instance this
	 * field holds.
	 */
	public void ifhas() {
		sphonenumber = et1.getText().toString();
		pd_ifhas = new ProgressDialog(this);
		pd_ifhas.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_ifhas.setCancelable(true);
		pd_ifhas.setMessage("加载中……");
		pd_ifhas.show();
		Thread getdataThread_ifhas = new Thread(
				new GetDataNetWorkHandler_ifhas());
		getdataThread_ifhas.start();
	}
    /* 需要发送的验证码 */
	public void Sendyzm() {
		// Builds the code from six independent decimal digits, so leading zeros are kept, as in
		// "042917". It then stamps the send time via gettimest and posts both, with the phone
		// number, on a worker thread.
		SecureRandom random = new SecureRandom();
		String ssuiji1 = String.valueOf(random.nextInt(10));
		String ssuiji2 = String.valueOf(random.nextInt(10));
		String ssuiji3 = String.valueOf(random.nextInt(10));
		String ssuiji4 = String.valueOf(random.nextInt(10));
		String ssuiji5 = String.valueOf(random.nextInt(10));
		String ssuiji6 = String.valueOf(random.nextInt(10));
		sverycode = ssuiji1 + ssuiji2 + ssuiji3 + ssuiji4 + ssuiji5 + ssuiji6;
		long mtime = System.currentTimeMillis();
		snowdt = gettimest(mtime);
		//第一步输入手机号码的监听
		sphonenumber = et1.getText().toString();
		spass = et3.getText().toString();
		Thread getdataThread = new Thread(new GetDataNetWorkHandler());
		getdataThread.start();
	}
	/**
	 * Entry point for requesting a code: when a network type is present it runs ifhas(), and the
	 * SMS itself is sent only after the registration check replies "1".
	 */
	public void sendyzm(View v)
	{
		IfHasNet ifhasnet =new IfHasNet();
		snettype=ifhasnet.getCurrentNetType(getApplicationContext());
		if(snettype.equals("null"))
		{
			Toast.makeText(ForgetPassword.this, "没有网络连接", Toast.LENGTH_LONG).show();
		}else{
			ifhas();
		}
	}
	/**
	 * Step two: reads the phone number and the typed code, and contacts the server only if the two
	 * password fields are identical; two empty fields count as matching.
	 */
	public void submit_xiugaipasswordinfo() {
		//第二步检测手机号码和验证码的监听
		sphonenumber = et1.getText().toString();
		sinputverycode = et2.getText().toString();
		if (!et3.getText().toString().equals(et4.getText().toString())) {
			Toast.makeText(ForgetPassword.this, "亲，两次输入的密码不一致", Toast.LENGTH_LONG).show();
			return;
		}
		Thread getdataThread_submit = new Thread(new GetDataNetWorkHandler_submit());
		getdataThread_submit.start();
	}

	/**
	 * Handles the registration reply. "0" means the number is unknown; "1" starts the countdown
	 * and sends the SMS. Anything else, including the "orignal" produced when the worker posts no
	 * body, is shown as a send failure. The spinner is dismissed in every case.
	 */
	Handler GetDataHandler_ifhas = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On a non-200 status or an exception the worker posts no string, so getString yields
			// null and GetXmlValue turns it into "orignal".
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			pd_ifhas.dismiss();
			if (sreturn.equals("0")) {
				Toast.makeText(ForgetPassword.this, "此号码还不是注册用户，请先注册。", Toast.LENGTH_LONG)
						.show();
			} else if (sreturn.equals("1")) {
				Daojishi();
				Sendyzm();
			} else {
				Toast.makeText(ForgetPassword.this, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	/* 短信发送情况 */
	Handler GetDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only "0" counts as a sent SMS; any other parsed reply is appended to the failure
			// toast, so a failed request shows "orignal".
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			if (!sreturn.equals("0")) {
				Toast.makeText(ForgetPassword.this, "验证码发送失败" + sreturn,
						Toast.LENGTH_LONG).show();
			}
		}
	};
	/* 验证码提交返回信息 */
	Handler GetDataHandler_submit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A "0" reply accepts the code: the spinner is shown again and the password upload
			// starts, and GetDataHandler_up dismisses the spinner later. Any other reply,
			// including a failed request, reports a wrong code. The dialog reused here is
			// whichever one pd_ifhas last held.
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			if (sreturn.equals("0")) {
				pd_ifhas.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd_ifhas.setCancelable(true);
				pd_ifhas.setMessage("加载中……");
				pd_ifhas.show();
				Thread getdataThread_up = new Thread(new GetDataNetWorkHandler_up());
				getdataThread_up.start();
			} else {
				Toast.makeText(ForgetPassword.this, "验证码不正确.", Toast.LENGTH_LONG)
						.show();
				pd_ifhas.dismiss();
			}
		}
	};
	/*上传密码结果*/
	Handler GetDataHandler_up = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The upload reply travels under its own key and field, sreturn2. "0" means the
			// password was reset and the activity finishes; the toast uses the application context
			// so it can outlive this activity. The spinner is dismissed on both paths.
			sreturn2 = msg.getData().getString("sreturn2");
			sreturn2 = GetXmlValue(sreturn2);
			if (sreturn2.equals("0")) {
				Toast.makeText(getApplicationContext(), "密码重置成功，请登录使用.",
				Toast.LENGTH_LONG).show();
				finish();
			} else{
				Toast.makeText(ForgetPassword.this, "网络错误，密码没有设置成功.", Toast.LENGTH_LONG)
				.show();
			}
			pd_ifhas.dismiss();
		}
		};


	/* 发送验证码 */
	private class GetDataNetWorkHandler implements Runnable {
		/**
		 * Posts the phone number, the code prefixed with WJMM and the send time as a form to the
		 * SMS service. Every outcome posts exactly one message to GetDataHandler: the response
		 * body on HTTP 200, otherwise a null string.
		 */
		@Override
		public void run() {
			try {
				// 定义请求URL
				String url = "http://service.example/WebService/YzmSms.asmx/ReceiveSmsReq";
				// HttpPost连接对象
				HttpPost request = new HttpPost(url);
				// 建立HttpPost连接对象后就是给Post里面添加需要传输的参数，这部分和之前的几乎是一样的。
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sphonenumber", sphonenumber));
				params.add(new BasicNameValuePair("sverycode", "WJMM"+sverycode));
				params.add(new BasicNameValuePair("indt", snowdt));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 发送请求
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出返回字符串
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
				// sendEmptyMessage carries an empty Bundle, so the handler reads null exactly as
				// it does for a non-200 status.
				GetDataHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Worker for the registration check: posts the phone number as userid and passes the body, or
	 * null, to GetDataHandler_ifhas.
	 */
	private class GetDataNetWorkHandler_ifhas implements Runnable {
		@Override
		public void run() {
			try {
				// 定义请求URL
				String url = "http://service.example/WebService/xmkx_wjmm_phonenumber_ifhas.asmx/phonenumber_ifhas";
				// HttpPost连接对象
				HttpPost request = new HttpPost(url);
				// 建立HttpPost连接对象后就是给Post里面添加需要传输的参数，这部分和之前的几乎是一样的。
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", sphonenumber));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 发送请求
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出返回字符串
					sreturn = EntityUtils.toString(httpResponse.getEntity());

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_ifhas.sendMessage(message);

				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_ifhas.sendMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_ifhas.sendEmptyMessage(0);
			}
		}
	}

	/* 验证码提交返回信息 */
	private class GetDataNetWorkHandler_submit implements Runnable {
		/**
		 * Worker for code verification: posts the phone number with the code the user typed, and
		 * the server decides whether it matches. The body, or null, goes to GetDataHandler_submit.
		 */
		@Override
		public void run() {
			try {
				// 定义请求URL
				String url = "http://service.example/WebService/YzmSubmit.asmx/YzmSubmit_f";
				// HttpPost连接对象
				HttpPost request = new HttpPost(url);
				// 建立HttpPost连接对象后就是给HttpPost里面添加需要传输的参数，这部分和之前的几乎是一样的。
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sphonenumber", sphonenumber));
				params.add(new BasicNameValuePair("sverycode", sinputverycode));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 发送请求
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出返回字符串
					sreturn = EntityUtils.toString(httpResponse.getEntity());
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_submit.sendMessage(message);
				} else {

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_submit.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_submit.sendEmptyMessage(0);
			}
		}
	}
	/* 上传 */
	private class GetDataNetWorkHandler_up implements Runnable {
		/**
		 * Worker for the password upload. It reads the phone and password fields when it runs, so
		 * the password sent is whatever et3 holds at that moment, and it is not compared with et4
		 * again.
		 */
		@Override
		public void run() {
			try {
				//每次传递数据之前重新给变量赋值
				sphonenumber = et1.getText().toString();
				spass = et3.getText().toString();
				// 定义请求URL
				String url = "http://service.example/WebService/xmkx_xiugaimima.asmx/XiugaiMima";
				// HttpPost连接对象
				HttpPost request = new HttpPost(url);
				// 建立HttpPost连接对象后就是给Post里面添加需要传输的参数，这部分和之前的几乎是一样的。
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", sphonenumber));
				params.add(new BasicNameValuePair("password", spass));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 发送请求
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出返回字符串
					sreturn2 = EntityUtils.toString(httpResponse.getEntity());
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn2", sreturn2);
					message.setData(bundle);
					GetDataHandler_up.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn2", null);
					message.setData(bundle);
					GetDataHandler_up.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_up.sendEmptyMessage(0);
			}
		}
	}
}
