/*
 * Changes the saved account's password. A button click runs three checks in order: the
 * current-password field must match the password in the preferences file, the texts of et1 and et2
 * must be equal, and a network type must be reported. It then shows a spinner and starts a worker
 * thread that posts the saved username and et2's text to the server. The reply comes back to
 * GetDataHandler, which takes the `<string>` text with GetXmlValue and, on "0", saves the new
 * password locally and closes the screen.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//修改密码
public class WangJiMiMa extends Activity  {
	private Button bt1;
	private EditText et1,et2,et_dqmm;
	/**
	 * WelcomActivity uses the same file name, so both screens read the same username key; this
	 * screen also reads and overwrites the password key.
	 */
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";
	/**
	 * The click sets these on the UI thread before the worker starts, and the worker and handler
	 * read them later; the worker also overwrites sreturn with the raw reply.
	 */
	private String usernameContent, passwordContent,str1,str2,snettype,str_dqmm,sreturn;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangjimima);
		et1 = (EditText) findViewById(R.id.et_phonenumbers);
		et2 = (EditText) findViewById(R.id.et_neirong);
		et_dqmm = (EditText) findViewById(R.id.et_dqmm);
		bt1 = (Button) findViewById(R.id.button2);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str1 = et1.getText().toString();
				str2 = et2.getText().toString();
				str_dqmm = et_dqmm.getText().toString();
				//检查登录密码是否正确
				SharedPreferences preferences = getSharedPreferences(FILE_NAME,MODE_PRIVATE);
				// Both keys default to "", so a missing entry reads as an empty string rather than
				// null.
				usernameContent = preferences.getString("username", "");
				passwordContent = preferences.getString("password", "");
				if(passwordContent==null||"".equals(passwordContent)){
				}else{
					// Each failed check shows its own toast and stops, so no request is sent
					// unless all three checks pass.
					if(str_dqmm.equals(passwordContent)){
						if(str1.equals(str2)){
							IfHasNet ifhasnet = new IfHasNet();
							snettype=ifhasnet.getCurrentNetType(getApplicationContext());
							// getCurrentNetType reports no connection as the text "null", not as a
							// null reference, so the string is compared with equals.
							if(snettype.equals("null")){
								Toast.makeText(WangJiMiMa.this, "亲，没有联网哟~" ,Toast.LENGTH_LONG).show();
							}else{
								pd = new ProgressDialog(WangJiMiMa.this);
								pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								// Cancelling only hides the dialog; the worker keeps running and
								// the handler still gets its message.
								pd.setCancelable(true);
								pd.setMessage("加载中……");
								pd.show(); //提交修改密码请求
								// The request runs off the UI thread, and its result comes back
								// only through GetDataHandler.
								Thread getdataThread =new Thread(new GetDataNetWorkHandler());//开启提交修改密码的线程
								getdataThread.start();
							}
						}else{
							Toast.makeText(getApplicationContext(), "亲，两次输入的密码不一致", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "亲，当前的密码输入不正确", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
 // 密码修改完毕事件

	Handler GetDataHandler=new Handler(){
		// The handler is created as a field while the activity is built on the main thread, so
		// this runs on that thread and may dismiss the dialog and show toasts.
		public void handleMessage(Message msg)
		{
			// A 200 reply carries the body here. A non-200 reply carries null. An exception sends
			// an empty message whose bundle has no key, so getString also gives null. GetXmlValue
			// turns both null cases into "orignal".
			sreturn	=msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			pd.dismiss();
			// Only "0" counts as success. For example, `<string>0</string>` gives "0", while a
			// failed request gives "orignal" and the failure toast shows that text.
			if("0".equals(sreturn)){
				SharedPreferences preferences = getSharedPreferences(FILE_NAME,	Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// Storing str2 keeps the local copy equal to what was sent, so the next change
				// checks the current password against the new one.
				editor.putString("password", str2);
				editor.commit();
				Toast.makeText(getApplicationContext(), "亲，密码修改成功", Toast.LENGTH_LONG).show();
				finish();
			}
			else {
				Toast.makeText(getApplicationContext(), "亲，密码修改失败："+sreturn, Toast.LENGTH_LONG).show();
			}


		}
	};
	/**
	 * Returns the text of the last element named string, in any letter case. Null or blank input
	 * returns "orignal" without parsing. A parse or read error returns the exception's toString
	 * instead of throwing.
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
						// A later match overwrites infos, so with two string elements the second
						// one's text is returned.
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
	 * Sends userid and password as a UTF-8 form post. It always sends exactly one message to
	 * GetDataHandler, whether the call succeeds, returns another status or throws.
	 */
	private class GetDataNetWorkHandler implements Runnable {
		public void run() {
			try{
				String NETHOST ="http://service.example/WebService/xmkx_xiugaimima.asmx";
				HttpPost request = new HttpPost(NETHOST+"/XiugaiMima");//请求服务器路径
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				NameValuePair pair1 = new BasicNameValuePair("userid",usernameContent);
				params.add(pair1);
				pair1 = new BasicNameValuePair("password",str2);
				params.add(pair1);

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
					GetDataHandler.sendMessage(message);
				}
				else{
					Message message = new Message();// 存放后台返回的XML
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler.sendMessage(message);
				}
			}catch(Exception e){
				e.printStackTrace();
				GetDataHandler.sendEmptyMessage(0);
			}
		}
	}

}
