/*
 * Collects a phone number and checks it with a web service on a background thread, moving on only
 * if the number is free. next() validates the input and starts GetDataNetWorkHandler_ifhas, which
 * posts the number and passes the response body to GetDataHandler_ifhas on the main thread. The
 * handler reads "0" as not yet registered and opens ZhucePasswordActivity with the number. It
 * reads "1" as already registered and anything else as a network problem. sphonenumber and sreturn
 * are shared by all three.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/// 注册第一步：手机号码
public class ZhuceActivity extends Activity {
	private EditText et;
	private String sphonenumber, sreturn;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_phonenumber);
		et = (EditText) findViewById(R.id.et_phonenumber);
	}

	public void next(View v) {
		sphonenumber = et.getText().toString();
		// matches() needs the whole string to be exactly 11 digits. For example, "12345678901"
		// passes, while "1234567890" (10 digits), or any input with a space or a "+", fails and no
		// request is sent.
		if (!sphonenumber.matches("[0-9]{11}")) {
			Toast.makeText(ZhuceActivity.this, "亲，请输入11位手机号码.", Toast.LENGTH_LONG).show();
		} else {
			pd = new ProgressDialog(ZhuceActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Because the dialog is cancelable, the user can close it while the request is still
			// running; the handler calls dismiss() later regardless.
			pd.setCancelable(true);
			pd.setMessage("验证中……");
			pd.show();
			// 检查号码是否已经注册
			Thread getdataThread_ifhas = new Thread(new GetDataNetWorkHandler_ifhas());
			getdataThread_ifhas.start();
		}
	}

	/**
	 * Built as a field on the main thread when the activity is created; the worker thread only
	 * posts messages to it.
	 */
	Handler GetDataHandler_ifhas = new Handler() {
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = PALMainActivity.GetXmlValue(sreturn);
			pd.dismiss();
			if (sreturn.equals("0")) {
				// 号码未注册，转到设置密码
				Intent intent = new Intent(ZhuceActivity.this, ZhucePasswordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("phonenumber", sphonenumber);
				intent.putExtras(bundle);
				startActivity(intent);
				// finish() takes this step off the back stack, so Back from the password screen
				// does not return here.
				finish();
			} else if (sreturn.equals("1")) {
				Toast.makeText(ZhuceActivity.this, "亲，此号码已经注册，请直接登录.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ZhuceActivity.this, "亲，网络异常，请稍后再试", Toast.LENGTH_LONG).show();
			}
		}
	};

	private class GetDataNetWorkHandler_ifhas implements Runnable {
		public void run() {
			try {
				String url = "http://service.example/WebService/xmkx_wjmm_phonenumber_ifhas.asmx/phonenumber_ifhas";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", sphonenumber));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = new DefaultHttpClient().execute(request);
				// A non-200 status becomes null, which is passed on like any other reply.
				sreturn = response.getStatusLine().getStatusCode() == 200 ? EntityUtils.toString(response.getEntity()) : null;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("sreturn", sreturn);
				message.setData(bundle);
				GetDataHandler_ifhas.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception still produces a message, carrying no sreturn, so the handler runs
				// and dismisses the dialog's owner path.
				GetDataHandler_ifhas.sendEmptyMessage(0);
			}
		}
	}

}
