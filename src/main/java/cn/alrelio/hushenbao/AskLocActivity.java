/*
 * Lets the user ask where another number is. askloc reads the target from the text field and
 * checks for a network; if there is one, it shows a spinner and starts
 * GetDataNetWorkHandler_askloc on a new thread. That runnable posts the caller's id and the target
 * as a UTF-8 form and passes the reply body to GetDataHandler_askloc. The handler unwraps the
 * reply with PALMainActivity.GetXmlValue, dismisses the spinner, and either shows a toast or opens
 * ShowAskLocResult. s_userid and s_target_userid must be set before the thread starts, because the
 * runnable reads them.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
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

import com.example.test.IfHasNet;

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

/// 询问某号码的位置
public class AskLocActivity extends Activity {
	private EditText et;
	private ProgressDialog pd;
	private String s_userid, s_target_userid, sreturn, snettype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.askloc);
		et = (EditText) findViewById(R.id.et_target_userid);
		// The launching Intent must carry a "userid" extra; without extras, getExtras() returns
		// null and this line throws.
		s_userid = this.getIntent().getExtras().getString("userid");
	}

	public void askloc(View v) {
		s_target_userid = et.getText().toString().trim();
		IfHasNet ifhasnet = new IfHasNet();
		snettype = ifhasnet.getCurrentNetType(getApplicationContext());
		// The string "null" marks no connection, and in that case neither the spinner nor the
		// request is started.
		if (snettype.equals("null")) {
			Toast.makeText(AskLocActivity.this, "亲，没有网络哟~", Toast.LENGTH_LONG).show();
		} else {
			pd = new ProgressDialog(AskLocActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setMessage("加载中……");
			pd.show();
			new Thread(new GetDataNetWorkHandler_askloc()).start();
		}
	}

	/**
	 * This handler is created on the UI thread, so handleMessage runs there and may show toasts
	 * and start activities.
	 */
	Handler GetDataHandler_askloc = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = PALMainActivity.GetXmlValue(sreturn);
			pd.dismiss();
			// 返回值为1：该号码不是用户；没有返回：网络异常；其他：询问编号
			if (sreturn.equals("1")) {
				Toast.makeText(AskLocActivity.this, "亲，该号码还不是小美快信用户.", Toast.LENGTH_LONG).show();
			} else if (sreturn.equals("orignal")) {
				Toast.makeText(AskLocActivity.this, "亲，网络异常，请稍后再试", Toast.LENGTH_LONG).show();
			} else {
				// Any reply other than "1" or "orignal" is taken as the ask id; for example, "42"
				// is passed on as "askid".
				Intent intent = new Intent(AskLocActivity.this, ShowAskLocResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("askid", sreturn);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	private class GetDataNetWorkHandler_askloc implements Runnable {
		public void run() {
			try {
				String url = "http://api.example/WebService/pal_insert_askloc.asmx/insert_askloc";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("suserid", s_userid));
				params.add(new BasicNameValuePair("s_target_userid", s_target_userid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(request);
				// A non-200 status still sends a bundle, but one holding null; an exception
				// instead sends an empty message with no "sreturn" entry.
				sreturn = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? EntityUtils.toString(response.getEntity()) : null;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("sreturn", sreturn);
				message.setData(bundle);
				GetDataHandler_askloc.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_askloc.sendEmptyMessage(0);
			}
		}
	}
}
