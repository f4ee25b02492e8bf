/*
 * Splash screen that fades its layout in over two seconds and then, if a network type is reported,
 * fetches base settings from the server on a worker thread. The reply reaches
 * GetDataHandler_get_sysbaseinfo on the UI thread. That handler takes the `<string>` text with
 * GetXmlValue, splits it on semicolons into nine fields and hands the payment and version fields
 * to PalData. It then compares the username and palversion stored in the preferences file with
 * THISVERSION to pick MyMainActivity, MyCover or PALLogin. With no network the screen only shows a
 * toast and stays open.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.test.IfHasNet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/// 启动页面，自动登录判断
public class WelcomActivity  extends Activity{
	private LinearLayout layout;
	private String sreturn;
	private ProgressDialog pd;
	/**
	 * This value is written to the preferences file as palversion. A stored value that differs
	 * from it leads to the SHENGJI path once, after which the stored value matches.
	 */
	private String THISVERSION = "1.0.1";
	private String suserid;
	private String spalversion;
	private String snettype;
	/**
	 * The password screen uses the same file name, so the username and password keys are shared
	 * with it.
	 */
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";//客户端保存上次登录帐号密码文件名,store client last login account and password
	/**
	 * All nine are filled from one reply, in the order given by the format comment in the handler.
	 */
	private String s_insert_cover,s_bestpay_key,s_bestpay_merchantid,s_bestpay_merchantpwd,s_alipay_partner,s_alipay_private,s_alipay_public,s_alipay_seller,s_palversion;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//这个语句 一定要放在 setContentView 上面
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);////设置全屏
		setContentView(R.layout.palwellcome);
		// These are cleared here and filled from preferences only when the server reply arrives.
		suserid ="";
		spalversion ="";
		layout = (LinearLayout) findViewById(R.layout.palwellcome);
		// palwellcome must contain a LinearLayout with id welcome, or startAnimation below throws.
		layout = (LinearLayout) findViewById(R.id.welcome);
		// 设置渐变动画
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		layout.startAnimation(aa);
	}
 // 用户欢迎页面
	@Override
	protected void onStart() {
		super.onStart();
		// 渐变时间 2秒 展示完界面后，立即做判断，处理事情 ok
		// 2秒后检查网络并获取系统基础信息
		new Handler().postDelayed(new Runnable() {
			public void run() {

				IfHasNet ifhasnet = new IfHasNet();
				snettype=ifhasnet.getCurrentNetType(getApplicationContext());
				// A result equal to the text "null" means no connection; no request is made and
				// the screen does not move on.
				if(snettype.equals("null")){
					Toast.makeText(WelcomActivity.this, "亲，没联网哟~" ,Toast.LENGTH_LONG).show();

				}else{
					pd = new ProgressDialog(WelcomActivity.this);
		        	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        	pd.setCancelable(true);
		        	pd.setMessage("加载中……");
		           	pd.getWindow().setGravity(Gravity.BOTTOM);///在屏幕中下
		        	pd.show();

		        	// The worker only posts the request; all parsing and navigation happen in the
		        	// handler.
		        	Thread getdataThread_sysinfo =new Thread(new GetDataNetWorkHandler_get_sysbaseinfo());//开启获取系统基础信息的线程
		        	getdataThread_sysinfo.start();

				}
			}
		}, 2000);
	}

	/**
	 * The handler is created as a field on the main thread, so this runs there and can dismiss the
	 * dialog and start activities.
	 */
	Handler GetDataHandler_get_sysbaseinfo=new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			// A non-200 status or an exception in the worker leaves no text, and GetXmlValue turns
			// that into "orignal".
			sreturn	=msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			pd.dismiss();
			// Only text beginning with ERROR stops here and leaves the splash open. Any other
			// text, including "orignal" or an exception message from GetXmlValue, is treated as
			// field data.
			if(sreturn.startsWith("ERROR")){
				// 服务器返回错误，不做处理

			}else{
				// 返回格式：insert_cover;bestpay_key;bestpay_merchantid;bestpay_merchantpwd;alipay_partner;alipay_private;alipay_public;alipay_seller;palversion
				String[] splitInfo = (sreturn + ";;;;;;;;").split(";", -1);// 取不到基础信息时缺的项为空，照常进入下一页
                // Appending eight semicolons and splitting with limit -1 keeps empty trailing
                // parts, so indexes 0 to 8 always exist. For example, "yes;k;m;p;a;b;c;d;1.0.1"
                // gives seventeen parts with the nine fields first. "orignal" gives nine parts, so
                // s_insert_cover is "orignal" and the rest are "".
                s_insert_cover = splitInfo[0].toString();
				s_bestpay_key = splitInfo[1].toString();
				s_bestpay_merchantid = splitInfo[2].toString();
				s_bestpay_merchantpwd = splitInfo[3].toString();
				s_alipay_partner = splitInfo[4].toString();
				s_alipay_private = splitInfo[5].toString();
				s_alipay_public = splitInfo[6].toString();
				s_alipay_seller = splitInfo[7].toString();
				s_palversion = splitInfo[8].toString();

				// These values are passed on before any branch below. s_insert_cover is not passed
				// on; it only steers the choice of screen.
				PalData.SET_Bestpay_key(s_bestpay_key);
				PalData.SET_Bestpay_merchantid(s_bestpay_merchantid);
				PalData.SET_Bestpay_merchantpwd(s_bestpay_merchantpwd);

				PalData.SET_Alipay_partner(s_alipay_partner);
				PalData.SET_Alipay_private(s_alipay_private);
				PalData.SET_Alipay_public(s_alipay_public);
				PalData.SET_Alipay_seller(s_alipay_seller);
				PalData.SET_palversion(s_palversion);

				SharedPreferences preferences = getSharedPreferences(FILE_NAME,	Context.MODE_PRIVATE);
				suserid = preferences.getString("username", "");
				spalversion=preferences.getString("palversion", "");
				// This branch covers a first run or no saved account. A blank stored version, or a
				// username shorter than 11 characters (including an empty one), records
				// THISVERSION and opens MyMainActivity with the RUNNING state.
				if (spalversion.trim().isEmpty()||suserid.trim().length()<11){
					SharedPreferences preferences1 = getSharedPreferences(FILE_NAME,MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences1.edit();
			         editor.putString("palversion", THISVERSION);
			         editor.commit();
					PalData.SET_isrunning("RUNNING");
					Intent intent = new Intent();
					intent.setClass(WelcomActivity.this, MyMainActivity.class);
	                startActivity(intent);
	                WelcomActivity.this.finish();
				}
				else{
		            //自动登录处理事件
						if(THISVERSION.equals(spalversion)){
							PalData.SET_isrunning("RUNNING");
							// Length is measured after trim, so leading and trailing spaces do not
							// count toward the 11.
							if (suserid.trim().length()==11){
								////返回值为 yes 时，进入引导图首页
								if(s_insert_cover.trim().equals("yes")){
									Intent intent = new Intent();
									intent.setClass(WelcomActivity.this, MyCover.class);
					                startActivity(intent);
					                finish();
								}
								else{
									  Intent intent = new Intent();
						              intent.setClass(WelcomActivity.this, PALLogin.class);
						                startActivity(intent);
						                finish();
								}
								pd.dismiss();
							}
							else{

								PalData.SET_isrunning("SHENGJI");
								Intent intent = new Intent();
								intent.setClass(WelcomActivity.this, PALLogin.class);
				                startActivity(intent);
				                finish();
							}
						}
						else{
							// When the stored version differs, for example "1.0.0" against
							// THISVERSION "1.0.1", the state becomes SHENGJI and the stored
							// version is overwritten. The next launch then takes the
							// matching-version path, and PALLogin opens now.
							PalData.SET_isrunning("SHENGJI");
							SharedPreferences preferences1 = getSharedPreferences(FILE_NAME,MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences1.edit();
					         editor.putString("palversion", THISVERSION);
					         editor.commit();
							  Intent intent = new Intent();
				              intent.setClass(WelcomActivity.this, PALLogin.class);
				                startActivity(intent);
				                finish();
					}//end of处理事件

				}
				pd.dismiss();
			}
		}
	};

	/**
	 * Uses the same extraction as the other screens: the last string element's text, "orignal" for
	 * null or blank input, and the exception text on a parse failure.
	 */
	public String GetXmlValue(String xmlStr) {
		String infos = "orignal";
		ByteArrayInputStream tInputStringStream = null;
		if (xmlStr != null && !xmlStr.trim().equals(""))
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
		else return infos;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

		int eventType;
		try {
			parser.setInput(tInputStringStream, "UTF-8"); // 设置输入流 并指明编码方式
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					if (tagname.equalsIgnoreCase("string")) {
						infos = parser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			tInputStringStream.close();
		} catch (XmlPullParserException e) {
			infos = e.toString();
		} catch (IOException e) {
			infos = e.toString();
		}
		return infos;
	}


	/**
	 * Posts an empty form and always sends exactly one message: the body on status 200, a null
	 * string on any other status, and an empty message on an exception.
	 */
	private class GetDataNetWorkHandler_get_sysbaseinfo implements Runnable {
		public void run() {
			try{
				String NETHOST ="http://service.example/WebService/xmkx_get_sysbaseinfo.asmx";
				HttpPost request = new HttpPost(NETHOST+"/get_sysbaseinfo_xmkx");//请求服务器路径
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				HttpEntity entitydata = new UrlEncodedFormEntity(params,"UTF-8");
				request.setEntity(entitydata);

				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);//执行请求
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

					sreturn = EntityUtils.toString(response.getEntity());    //获取得到的链接答复，XML字符串
					Message message = new Message();// 存放后台返回的XML
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_get_sysbaseinfo.sendMessage(message);
				}
				else{
					Message message = new Message();// 存放后台返回的XML
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_get_sysbaseinfo.sendMessage(message);
				}
			}catch(Exception e){
				e.printStackTrace();
				GetDataHandler_get_sysbaseinfo.sendEmptyMessage(0);
			}
		}
	}
}
