/*
 * Shows one received message and reports it as read. onCreate fills the sender, time and text
 * views from the launching intent and starts a worker thread that posts the message id with a read
 * marker to a web service. GetDataHandler_update unwraps the XML reply with GetXmlValue and shows
 * it as a toast unless it is 0. The screen can dial the sender, and both its return button and
 * Back finish it with RESULT_CANCELED.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class ReadMeixin extends Activity {
	private TextView Tmessage;
	private TextView Ttime;
	private TextView Tfrom;
	public final int READED = 0;
	private String sreturn;
	private String sid;
	private String sfrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readmeixin);
		// Expects the intent to carry extras under from, time, message and id; sid and sfrom are
		// kept for the worker thread and for dialing.
		Bundle bundle = this.getIntent().getExtras();
		sfrom = bundle.getString("from");
		String stime = bundle.getString("time");
		String smessage = bundle.getString("message");
		sid = bundle.getString("id");
		Tmessage = (TextView) findViewById(R.id.tmessage);
		Tmessage.setText(smessage);
		Ttime = (TextView) findViewById(R.id.ttime);
		Ttime.setText(stime);
		Tfrom = (TextView) findViewById(R.id.tfrom);
		Tfrom.setText(sfrom);
		// Started on every creation, so recreating the screen, for example on rotation, sends the
		// read report again.
		Thread getdataThread_update = new Thread(
				new GetDataNetWorkHandler_update());
		getdataThread_update.start();
	}

	private class GetDataNetWorkHandler_update implements Runnable {
		public void run() {
			try {
				String url = "http://service.example/WebService/pal_update_message_xmkx.asmx/update_message";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sid", sid));
				params.add(new BasicNameValuePair("sreback", "已读"));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// Each outcome sends one message: the body on status 200, null otherwise, and an
				// empty message on exceptions, which reads as null in the handler.
				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					sreturn = EntityUtils.toString(response.getEntity());
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_update.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_update.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_update.sendEmptyMessage(0);
			}
		}
	}

	Handler GetDataHandler_update = new Handler() {
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			// Only 0 stays silent. A null reply becomes orignal and is toasted as it is, and a
			// parse failure toasts the exception text.
			sreturn = GetXmlValue(sreturn);
			if (sreturn.equals("0")) {
			} else {
				Toast.makeText(getApplicationContext(), sreturn, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Unwraps replies the same way as in PayWay. It returns the text of the last element named
	// string, orignal for null or blank input or when no such element exists, and the exception
	// text on parse errors.
	public String GetXmlValue(String xmlStr) {
		String s = "orignal";
		ByteArrayInputStream tInputStringStream = null;
		if (xmlStr != null && !xmlStr.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
		} else {
			return s;
		}
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(tInputStringStream, "UTF-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					if (parser.getName().equalsIgnoreCase("string")) {
						s = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
			tInputStringStream.close();
		} catch (XmlPullParserException e) {
			s = e.toString();
		} catch (IOException e) {
			s = e.toString();
		}
		return s;

	}

	public void DialCall(View v) {
		// ACTION_CALL places the call without a dialer step and needs the call-phone permission;
		// sfrom is used as the number exactly as received.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ sfrom));
		startActivity(intent);
	}

	public void fanhui(View v) {
		Intent intent = new Intent(this, DealMessage.class);
		// The intent only accompanies the result code; it does not start DealMessage.
		this.setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下Back键执行
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent(this, DealMessage.class);
				this.setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		}
		return false;
	}
}
