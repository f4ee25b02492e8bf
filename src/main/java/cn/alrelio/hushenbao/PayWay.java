/*
 * Lets the user look up a phone number and then start a top-up through one of two payment screens.
 * chazhao checks for a connection and an 11-character number, then starts two background threads.
 * LoadPicThread downloads the number's picture into imgView through PicHandler.
 * GetDataNetWorkHandler_getnicheng posts the number to a web service, and GetDataHandler_nicheng
 * unwraps the XML reply with GetXmlValue to show the nickname and enable or disable the im button.
 * pay and yizhifupay refuse an empty amount, pass amount, number and code to the chosen payment
 * activity, and finish this one.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.bestpaytest.MainActivity;
import com.example.test.IfHasNet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

@SuppressLint("ShowToast")
public class PayWay extends Activity {
	private ImageButton im;
	private RelativeLayout rl;
	private EditText tv_phonenumber;
	private EditText tv_jine;
	private EditText etjilima;
	private TextView tv_nicheng;
	private TextView tv_phonenumber1;
	private EditText etphone;
	private String sjine;
	private String sjilima;
	/**
	 * The background threads read sphonenumber when they run, so it must be set before they start,
	 * as chazhao does.
	 */
	private String sphonenumber;
	/**
	 * Holds the raw reply body on the worker thread, then the unwrapped value once the main-thread
	 * handler has run.
	 */
	private String s_re;
	private String snettype;
	private String snicheng;
	private ImageView imgView;
	/**
	 * Created in chazhao on the main thread, so LoadPicThread's messages are handled there; it
	 * stays null until the first lookup.
	 */
	private Handler pic_hdl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		im = (ImageButton) findViewById(R.id.im_alipay);
		tv_jine = (EditText) findViewById(R.id.et_jine);
		rl = (RelativeLayout) findViewById(R.id.rl);
		tv_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		imgView = (ImageView) findViewById(R.id.img);
		tv_nicheng = (TextView) findViewById(R.id.nicheng);
		etjilima = (EditText) findViewById(R.id.et_jlm);
	}

	public void chazhao(View v) {
		sphonenumber = tv_phonenumber.getText().toString();
		IfHasNet ifhasnet = new IfHasNet();
		snettype = ifhasnet.getCurrentNetType(getApplicationContext());
		// IfHasNet reports no connection as the text "null", not as a null reference.
		if (snettype.equals("null")) {
			Toast.makeText(this, "亲，没有联网哟.", Toast.LENGTH_LONG).show();
		} else {
			// The number is not trimmed here, so a trailing space counts toward the 11 characters;
			// a 10-character entry only shows the hint and starts no thread.
			if (sphonenumber.length() != 11) {
				Toast.makeText(this, "亲，请输入手机号码.", Toast.LENGTH_LONG).show();
			} else {
				// The result area is shown before any reply arrives; the two threads run
				// independently, so picture and nickname may arrive in either order.
				rl.setVisibility(View.VISIBLE);
				pic_hdl = new PicHandler();
				Thread t = new LoadPicThread();
				t.start();
				Thread getdataThreadgetnicheng = new Thread(
						new GetDataNetWorkHandler_getnicheng());
				getdataThreadgetnicheng.start();
			}
		}
	}
	public void pay(View v) {
		
		// Trimming means an amount of only spaces counts as empty and triggers the hint instead of
		// opening the payment screen.
		sjine = tv_jine.getText().toString().trim();
		sphonenumber = tv_phonenumber.getText().toString().trim();
		sjilima= etjilima.getText().toString().trim();
		if (sjine.isEmpty()) {
			Toast.makeText(this, "亲，请输入充值金额.", Toast.LENGTH_LONG).show();
		} else {
			if(sjilima.isEmpty()){
				sjilima="";
			}
			
			// The values travel under the keys jine, phonenumber and jilima, so renaming a key
			// changes what the payment screen receives.
			Intent intent = new Intent(this, PayDemoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("jine", sjine);
			bundle.putString("phonenumber", sphonenumber);
			bundle.putString("jilima",sjilima);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing takes this screen off the back stack, so leaving the payment screen does
			// not return here.
			finish();
		}
	}  
	/**
	 * Same checks and bundle keys as pay, but opens MainActivity; the Intent is built before
	 * validation and simply dropped when the amount is empty.
	 */
	public void yizhifupay(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		Bundle bundle = new Bundle();
		sjine = tv_jine.getText().toString().trim();
		sphonenumber = tv_phonenumber.getText().toString().trim();
		sjilima= etjilima.getText().toString().trim();
		if (sjine.isEmpty()) {
			Toast.makeText(this, "亲，请输入充值金额.", Toast.LENGTH_LONG).show();
		} else {
			if(sjilima.isEmpty()){
				sjilima="";
			}
			bundle.putString("jine", sjine);
			bundle.putString("phonenumber", sphonenumber);
			bundle.putString("jilima",sjilima);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Blocking download that must run off the main thread; any failure, such as a bad URL, a
	 * 6-second connect timeout or undecodable data, is printed and yields null.
	 */
	public Bitmap getUrlImage(String url) { 
		 Bitmap img = null;  
		 try {

		 URL picurl = new URL(url); 
		 HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
		 conn.setConnectTimeout(6000);//设置超时
		 conn.setDoInput(true);
		 conn.setUseCaches(false);//不缓存

		 conn.connect();
		 InputStream is = conn.getInputStream();//获得图片的数据流
		 img = BitmapFactory.decodeStream(is);
		 is.close();

		 } catch (Exception e) {
		 e.printStackTrace();
		 }

		 return img;
		 }
	class LoadPicThread extends Thread {
		public void run() {
			// The picture name is the number read when the thread runs, not when it was created.
			Bitmap img = getUrlImage("http://service.example/WebService/images/"+sphonenumber+".jpg");
			// 发取图像处理对象
			Message msg = pic_hdl.obtainMessage();
			msg.what = 0;
			msg.obj = img;
			// A null bitmap is still sent, and setImageBitmap(null) clears the previous picture.
			pic_hdl.sendMessage(msg);
		}
	}

	class PicHandler extends Handler {
		public void handleMessage(Message msg) {
			Bitmap myimg = (Bitmap) msg.obj;
			imgView.setImageBitmap(myimg);
		}
	}
	// 获取昵称
	public class GetDataNetWorkHandler_getnicheng implements Runnable {
		/**
		 * Posts the number as form field suserid and always sends exactly one message to
		 * GetDataHandler_nicheng: the body on status 200, a null sreturn otherwise, and an empty
		 * message on exceptions, whose empty bundle also reads as null.
		 */
		public void run() {
			try {
				final String url = "http://service.example/WebService/pal_get_nicheng.asmx/get_nicheng";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("suserid", sphonenumber));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					s_re = EntityUtils.toString(response.getEntity());
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", s_re);
					message.setData(bundle);
					GetDataHandler_nicheng.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_nicheng.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_nicheng.sendEmptyMessage(0);
			}
		}
	}

	Handler GetDataHandler_nicheng = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// Trace: a null reply becomes orignal and shows the network toast; an empty string
			// element gives "" and disables im; "1" changes nothing; any other text is taken as
			// the nickname and enables im.
			s_re = msg.getData().getString("sreturn");
			s_re = GetXmlValue(s_re);
			if (s_re.equals("1")) {
			} else if (s_re.equals("orignal")) {
				Toast.makeText(PayWay.this, "亲，网络异常，请稍后再试", Toast.LENGTH_LONG).show();
			} else if (s_re.length() == 0) {
				tv_nicheng.setText("该手机号码还没有注册平安鹿，请分享平安鹿下载地址并注册");
				im.setEnabled(false);
			}else {
				im.setEnabled(true);
				snicheng=s_re;
				tv_nicheng.setText(sphonenumber+"\n"+snicheng);
			}
		}
	};
	/**
	 * Returns the text of the last element named string, in any case. It returns orignal for null
	 * or blank input or when no such element exists, and the exception text when parsing fails.
	 */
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
						// nextText moves the parser to the matching end tag, so the loop's next()
						// continues after it; a later string element overwrites s.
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
}
