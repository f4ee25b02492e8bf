/*
 * Runs the login screen: it checks that a user name and password were typed, posts them with the
 * app version to a web service on a worker thread, and handles the XML reply on the main thread.
 * The worker reads usernameContent and passwordContent, so onSaveContent must run before the
 * thread starts. GetXmlValue pulls a status string out of the reply, and GetDataHandler_login
 * turns that string into an error toast or a successful login. On success, the fields are saved to
 * the FILE_NAME preferences, the location service is optionally started, and the main activity
 * opens.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.myloading.ViewHandler;
import com.example.test.IfHasNet;
import com.tutor.update.UpdateManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PALLogin extends Activity {

	private RelativeLayout rtop;
	private LinearLayout ll;
	private EditText et, edt_userpass;
	private ImageView iv_logo, iv_word;
	private String usernameContent = "";
	private String passwordContent = "";
	private String suserid, spassword, sautologin;

	private RelativeLayout rl1, rl2;
	private RelativeLayout rl;
	
	/**
	 * Name of the private preferences file; onCreate reads the saved credentials and autologin
	 * flag from it, and a successful login writes them back.
	 */
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";
	private static final String PAL_LOGIN_TOKEN = "savePALTOKEN";
	
	private ProgressDialog pd;
	private ProgressDialog pd_ifhasroutine;
	// alarm用于获取由系统提供的定时器服务。
	private AlarmManager am;
	private AlarmManager am_sos;
	PendingIntent sender;
	PendingIntent sender_sos;
	private String snettype;
	/**
	 * Shared by both worker threads and both handlers; each handler overwrites it with the parsed
	 * value before testing it.
	 */
	private String sreturn; // 异步请求后台返回的XML字符串
	private String s_login_return_token, s_return_nicheng, syue, sdwid,sxuniname,sdqts;
	private String saskloc, sstate;
	private Double dbyue;
	
	/**
	 * Sent to the server with every login request and shown in the version TextView.
	 */
	private final String  THISVERSION="1.2";
	private UpdateManager mUpdateManager;
	private TextView tvversion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏设置
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loginnew);
		tvversion=(TextView)findViewById(R.id.version);
		tvversion.setText(THISVERSION);
		ll = (LinearLayout) findViewById(R.id.linearl);
		rl = (RelativeLayout) findViewById(R.id.rl);
		et = (EditText) findViewById(R.id.login_user_edit);
		edt_userpass = (EditText) findViewById(R.id.login_passwd_edit);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_word = (ImageView) findViewById(R.id.iv_palword);
		
		rl1=(RelativeLayout)findViewById(R.id.relativeLayout1);
		rl2=(RelativeLayout)findViewById(R.id.relativeLayout2);
		
		// 读取sharepreference中的userid和password，自动登录
		sautologin = "";
		// Saved credentials are only read when PalData reports "RUNNING" after trimming; otherwise
		// the form stays empty for manual entry.
		if (PalData.GET_isrunning().trim().equals("RUNNING")) {
			SharedPreferences saveContent = getSharedPreferences(FILE_NAME,Activity.MODE_PRIVATE);
			suserid = saveContent.getString("username", "");
			spassword = saveContent.getString("password", "");
			sautologin = saveContent.getString("autologin", ""); // 是否自动登录
			
			// When autologin is "YES", the form is hidden behind a background image, refilled from
			// the saved values, and submitted at once; AutoLogin then reads the refilled
			// EditTexts.
			if (sautologin.equals("YES")) {
				rl.setBackgroundResource(R.drawable.hopelight);
				 et.setText(suserid);
				 edt_userpass.setText(spassword);
				ll.setVisibility(View.GONE);
				
				AutoLogin();
			}
		}
	
	}

	// 自动登录
	public void AutoLogin() {
		// Validation copies the EditText contents into the fields the worker thread sends, so it
		// must come before the thread starts.
		if (onSaveContent()) {
			IfHasNet ifhasnet = new IfHasNet();
			snettype = ifhasnet.getCurrentNetType(getApplicationContext());

			// IfHasNet reports having no connection as the literal string "null", not as a Java
			// null.
			if (snettype.equals("null")) {
				Toast.makeText(this, "亲，没联网哟.", Toast.LENGTH_LONG).show();

			} else {
				pd = new ProgressDialog(this, R.style.dialog);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The dialog can be cancelled, but cancelling it does not stop the worker thread;
				// the handler still runs when the reply arrives.
				pd.setCancelable(true);
				pd.setMessage("加载中……");
				pd.getWindow().setGravity(Gravity.BOTTOM);

				pd.show(); // 显示进度条

				// 检测网络，并从服务器获取登录数据
				Thread getdataThread_login = new Thread(
						new GetDataNetWorkHandler_login());
				getdataThread_login.start(); // 开始一个线程来获取服务器返回的数据
			}
		}

	}

	/**
	 * Does the same as AutoLogin but is called from a view's click handler.
	 */
	public void login(View v) {
		if (onSaveContent()) {
			// 检测网络，没联网则提示无法登录

			IfHasNet ifhasnet = new IfHasNet();
			snettype = ifhasnet.getCurrentNetType(getApplicationContext());

			if (snettype.equals("null")) {
				Toast.makeText(this, "亲，没联网哟.", Toast.LENGTH_LONG).show();

			} else {
				pd = new ProgressDialog(this, R.style.dialog);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(true);
				pd.setMessage("加载中……");
				pd.getWindow().setGravity(Gravity.BOTTOM);

				pd.show(); // 显示进度条

				// 检测网络，并从服务器获取登录数据
				Thread getdataThread_login = new Thread(
						new GetDataNetWorkHandler_login());
				getdataThread_login.start(); // 开始一个线程来获取服务器返回的数据
			}
		}

	}

	/**
	 * Any message sent here only dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();

		}
	};

	// 网络获取登录数据所必须的参数方法
	private class GetDataNetWorkHandler_login implements Runnable {
		public void run() {
			try {

				// The request is a form-encoded POST over plain HTTP with userid, password and
				// version fields in UTF-8.
				String strUrl = "http://pinganlu.example/WebService/login_xmkx.asmx/login";
				
				HttpPost httppost = new HttpPost(strUrl);

				List<NameValuePair> param = new ArrayList<NameValuePair>();

				param.add(new BasicNameValuePair("userid", usernameContent));
				param.add(new BasicNameValuePair("password", passwordContent));
				param.add(new BasicNameValuePair("version", THISVERSION));
				
				HttpEntity httpentity = new UrlEncodedFormEntity(param, "UTF-8");
				httppost.setEntity(httpentity);

				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse httpresponse = client.execute(httppost);

				// A non-200 status still sends a message, but with a null payload, so the handler
				// always runs and always dismisses the dialog.
				if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(httpresponse.getEntity()); // 返回XML格式

					// -------------发送消息给GetDataHandler_login-----------------------------------------
					Message msg = new Message(); // 创建消息
					Bundle data = new Bundle(); // 创建数据包对象
					data.putString("sreturn", sreturn);
					msg.setData(data); // 将数据包添加到消息中

					GetDataHandler_login.sendMessage(msg); // 发送消息到Handler中

				} else {
					// -------------发送消息给Handler-----------------------------------------
					Message msg = new Message(); // 创建消息
					Bundle data = new Bundle(); // 创建数据包对象
					data.putString("sreturn", null);
					msg.setData(data); // 将数据包添加到消息中

					GetDataHandler_login.sendMessage(msg); // 发送消息到Handler中

				}
			} catch (Exception e) {
				e.printStackTrace();
				// An empty message has an empty Bundle, so the handler gets null, GetXmlValue
				// returns "orignal", and that one-field string falls to the network-error toast.
				GetDataHandler_login.sendEmptyMessage(0);
			}
		}
	}

	// 登录后，判断返回的状态值
	Handler GetDataHandler_login = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// -----------接收消息队列中的数据并将data作为bundle对象返回-----------------------------
			Bundle b = msg.getData(); // 接收消息队列中的数据
			sreturn = b.getString("sreturn");
			// GetXmlValue never returns null, so the equals calls below are safe even for failed
			// requests.
			sreturn = GetXmlValue(sreturn);

			pd.dismiss(); // 关闭进度条

			// "0" and "1" are status codes for an unknown phone number and a wrong password;
			// anything else is treated as a success payload.
			if (sreturn.equals("0")) {
				Toast.makeText(PALLogin.this, "亲，这个手机号码还不是小美快信成员，请先注册.",
						Toast.LENGTH_LONG).show();
			}

			else if (sreturn.equals("1")) {
				Toast.makeText(PALLogin.this, "亲，密码写错了.", Toast.LENGTH_LONG)
						.show();
			}

			// 没有返回或返回不全时登录失败
			else if (sreturn.split(";").length < 8) {
				Toast.makeText(PALLogin.this, "亲，网络异常，请稍后再试", Toast.LENGTH_LONG).show();
			}

			// 登录成功后返回以分号分隔的各项数据
			else {
				String[] as = sreturn.split(";");
				// Fields are positional: 0 token, 1 nickname, 3 ask-location flag; the rest are
				// stored under the keys written below.
				s_login_return_token = as[0].toString(); // 登录成功后的返回的TOKEN
				s_return_nicheng = as[1].toString(); // 用户的昵称
				syue = as[2].toString();
				saskloc = as[3].toString(); // 询问位置服务，OPEN/CLOSE
				sstate = as[4].toString();
				sdwid = as[5].toString();
				sxuniname = as[6].toString();
				sdqts= as[7].toString();

				// 保存登录数据到sharepreference
				SharedPreferences saveContent = getSharedPreferences(
						FILE_NAME, Activity.MODE_PRIVATE);
				Editor editor = saveContent.edit();

				editor.putString("username", usernameContent);
				editor.putString("password", passwordContent);
				editor.putString("token", s_login_return_token);
				editor.putString("nicheng", s_return_nicheng);
				editor.putString("yue", syue);
				editor.putString("state", sstate);
				editor.putString("dwid", sdwid);
				editor.putString("xuniname", sxuniname);
				editor.putString("dqts", sdqts);
				
				// The preferences are written before the main activity starts, so that screen can
				// read the token and other values; the autologin key is not written here.
				editor.commit();

				// 保存昵称
				PalData.SET_NICHENG(s_return_nicheng);

				
				
				
				// 若saskloc为"OPEN"，则启动询问位置服务
				if (saskloc.equals("CLOSE")) {
					PalData.SET_Ask_loc("CLOSE");
					
				} else if (saskloc.equals("OPEN")) {
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(PALLogin.this,
							Askloc_lunxun_SERVICE.class);
					startService(serviceIntent);

					PalData.SET_Ask_loc("OPEN");
				}

				Intent intent_next = new Intent(PALLogin.this,
						PALMainActivity.class);
				startActivity(intent_next);
				// The login screen is removed from the back stack, so pressing Back from the main
				// screen does not return here.
				finish();
			}
		}
	};

	private void spandTimeMethod() {
		try {
			// Blocks the calling thread for one second; if it is called on the main thread, the UI
			// freezes for that time.
			Thread.sleep(1000); // sleep 1秒
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void test(View v) {
		ViewHandler.creteProgressDialog(this, "请稍后...");
	}

	/**
	 * Opens registration and closes the login screen, unlike forgot-password, which leaves it on
	 * the stack.
	 */
	public void zhuce(View v) {
		Intent intent = new Intent(PALLogin.this, ZhuceActivity.class);
		startActivity(intent);
		finish();

	}

	public void login_forgetpassword(View v) {
		Intent intent = new Intent(PALLogin.this, ForgetPassword.class);
		startActivity(intent);
	}

	public void login_back(View v) {
		Intent intent = new Intent(PALLogin.this, MyMainActivity.class);
		startActivity(intent);
	}

	// 读取输入的用户名和密码，均不为空时返回true
	boolean onSaveContent() {
		boolean bl = true;
		usernameContent = et.getText().toString();
		passwordContent = edt_userpass.getText().toString();
		if (usernameContent.equals("") || passwordContent.equals("")) {
			Toast.makeText(this, "亲，请输入用户名或密码.", Toast.LENGTH_LONG).show();
			bl = false;
		}

		return bl;

	}

	// 判断用户名密码是否输对
	public boolean LoginStatus() {
		// Always returns false; no request is made.
		boolean blResult = false;

		return blResult;
	}

	/**
	 * Returns the text of the last <string> element in the XML, for example "<string>0</string>"
	 * gives "0". Null or blank input returns "orignal", and a parse or read failure returns the
	 * exception's toString().
	 */
	public String GetXmlValue(String str) {
		String srtn = "orignal";
		ByteArrayInputStream tInputStringStream = null;
		if (str != null && !str.trim().equals("")) {
			// getBytes() uses the platform default charset, while the parser is told the input is
			// UTF-8.
			tInputStringStream = new ByteArrayInputStream(str.getBytes());
		} else {
			return srtn;
		}

		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(tInputStringStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {

				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();

					if (tag.equalsIgnoreCase("string")) {
						// nextText moves the parser to the element's end tag, and the following
						// next() continues from there; a later <string> element overwrites the
						// earlier value.
						srtn = xmlParser.nextText() + "";

					}
					break;
				}
				evtType = xmlParser.next();
			}
			// This close is skipped when parsing throws, because it is inside the try block.
			tInputStringStream.close();
		} catch (XmlPullParserException e) {
			srtn = e.toString();
		} catch (IOException e) {
			srtn = e.toString();
		}

		return srtn;
	}

	// 判断是否有全勤奖
	private class GetDataNetWorkHandler_ifhasroutine implements Runnable {
		public void run() {
			try {
				String strUrl = "http://pinganlu.example/WebService/Ifhasroutine.asmx/ifhasroutine";
				HttpPost httppost = new HttpPost(strUrl);

				List<NameValuePair> param = new ArrayList<NameValuePair>();

				// This request sends the user name under the key "suserid", not "userid" as the
				// login request does.
				param.add(new BasicNameValuePair("suserid", usernameContent));
				
				HttpEntity httpentity = new UrlEncodedFormEntity(param, "UTF-8");
				httppost.setEntity(httpentity);

				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse httpresponse = client.execute(httppost);

				if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(httpresponse.getEntity()); // 返回XML格式

					// -------------发送消息给GetDataHandler_ifhasroutine-----------------------------------------
					Message msg = new Message(); // 创建消息
					Bundle data = new Bundle(); // 创建数据包对象
				
					data.putString("sreturn", sreturn);
					msg.setData(data); // 将数据包添加到消息中

					GetDataHandler_ifhasroutine.sendMessage(msg);

				} else {
					// -------------发送消息给Handler-----------------------------------------
					Message msg = new Message(); // 创建消息
					Bundle data = new Bundle(); // 创建数据包对象
					// On a non-200 status, the current contents of sreturn are forwarded rather
					// than null, so the handler parses whatever an earlier request left there.
					data.putString("sreturn", sreturn);
					msg.setData(data); // 将数据包添加到消息中

					GetDataHandler_ifhasroutine.sendMessage(msg); // 发送消息到Handler中

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 处理是否有全勤奖的返回值
	Handler GetDataHandler_ifhasroutine = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// -----------接收消息队列中的数据并将data作为bundle对象返回-----------------------------
			Bundle b = msg.getData(); // 接收消息队列中的数据
			sreturn = b.getString("sreturn");
			sreturn = GetXmlValue(sreturn);

			// Only the reply "0" moves on to the main activity; any other value just closes the
			// dialog.
			if (sreturn.equals("0")) {
				Intent intent = new Intent(PALLogin.this, PALMainActivity.class);
				startActivity(intent);
				finish();

			}

			pd_ifhasroutine.dismiss(); // 关闭进度条

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first Back press (repeat count 0) closes the activity; key repeats and all
		// other keys return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

			return true;
		}

		else

			return false;

	}

}
