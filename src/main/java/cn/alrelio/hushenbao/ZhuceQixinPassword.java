/*
 * Takes phonenumber and userid from the starting Intent, asks for a password twice and submits all
 * three values to a web service. submit() compares the two entries; if they are equal, it shows a
 * progress dialog and starts GetDataNetWorkHandler_zhuce. That worker posts the form and hands the
 * response body to GetDataHandler_zhuce on the main thread. A reply of "0" shows success and
 * closes the screen; any other reply shows failure and leaves the form open. spassword and sreturn
 * are fields shared between the click path, the worker and the handler.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.ProgressDialog;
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

/// 注册我的企信：设置平台登录密码并提交
public class ZhuceQixinPassword extends Activity {
	private EditText et, et2;
	private String sphonenumber, suserid, spassword, sreturn;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_qixin_password);
		Bundle bundle = getIntent().getExtras();
		sphonenumber = bundle.getString("phonenumber");
		suserid = bundle.getString("userid");
		et = (EditText) findViewById(R.id.et_password);
		et2 = (EditText) findViewById(R.id.et_password2);
	}

	public void submit(View v) {
		spassword = et.getText().toString();
		// Only equality is checked, so two empty entries match and an empty password is submitted.
		if (!spassword.equals(et2.getText().toString())) {
			Toast.makeText(ZhuceQixinPassword.this, "亲，两次输入的密码不一致.", Toast.LENGTH_LONG).show();
		} else {
			pd = new ProgressDialog(ZhuceQixinPassword.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setMessage("提交中……");
			pd.show();
			Thread getdataThread_zhuce = new Thread(new GetDataNetWorkHandler_zhuce());
			getdataThread_zhuce.start();
		}
	}

	/**
	 * Created on the main thread with the activity, so the toast and finish() run there even
	 * though the request ran elsewhere.
	 */
	Handler GetDataHandler_zhuce = new Handler() {
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = PALMainActivity.GetXmlValue(sreturn);
			pd.dismiss();
			if (sreturn.equals("0")) {
				Toast.makeText(ZhuceQixinPassword.this, "企信注册成功.", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// The dialog is already dismissed here, so the user can correct the passwords and
				// submit again.
				Toast.makeText(ZhuceQixinPassword.this, "企信注册失败.", Toast.LENGTH_LONG).show();
			}
		}
	};

	private class GetDataNetWorkHandler_zhuce implements Runnable {
		public void run() {
			try {
				String url = "http://service.example/WebService/xmkx_zhuce_qixin.asmx/zhuce_qixin";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phonenumber", sphonenumber));
				params.add(new BasicNameValuePair("userid", suserid));
				params.add(new BasicNameValuePair("password", spassword));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = new DefaultHttpClient().execute(request);
				// A status other than 200 becomes null and is still forwarded to the handler.
				sreturn = response.getStatusLine().getStatusCode() == 200 ? EntityUtils.toString(response.getEntity()) : null;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("sreturn", sreturn);
				message.setData(bundle);
				GetDataHandler_zhuce.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception still reaches the handler, as an empty message without sreturn.
				GetDataHandler_zhuce.sendEmptyMessage(0);
			}
		}
	}

}
