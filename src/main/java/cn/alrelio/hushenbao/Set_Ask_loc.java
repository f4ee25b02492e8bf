/*
 * Lets the user switch a server-side setting between OPEN and CLOSE and mirrors the result on the
 * device. onCreate reads the saved username and shows the current state taken from
 * PalData.GET_Ask_loc(). Set_Open and Set_Close check for a network, then post userid and the
 * chosen value from a background thread. That thread hands the response body to
 * GetDataHandler_setaskloc on the main thread. Only on a reply of "0" does the handler save the
 * value through PalData, start or stop Askloc_lunxun_SERVICE and redraw the two images.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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

/// 位置询问服务开关
public class Set_Ask_loc extends Activity {
	private ImageView ivon;
	private ImageView ivoff;
	private ProgressDialog pd;
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";
	/**
	 * saskloc holds the value requested in setAskloc until the handler applies it. sreturn is
	 * written first by the worker thread and then again by the handler.
	 */
	private String sreturn, snettype, suserid, saskloc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_auto_log);
		ivoff = (ImageView) findViewById(R.id.setoff);
		ivon = (ImageView) findViewById(R.id.seton);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Activity.MODE_PRIVATE);
		// When no username was saved this is an empty string, and that empty string is what gets
		// sent as userid.
		suserid = sharedPreferences.getString("username", "");
		showState(PalData.GET_Ask_loc());
	}

	/**
	 * Exactly one of the two images is visible at a time. ivon shows only for the exact string
	 * "OPEN", so "CLOSE" or any other value shows ivoff.
	 */
	private void showState(String s) {
		if (s.equals("OPEN")) {
			ivon.setVisibility(View.VISIBLE);
			ivoff.setVisibility(View.GONE);
		} else {
			ivon.setVisibility(View.GONE);
			ivoff.setVisibility(View.VISIBLE);
		}
	}

	public void Set_Open(View v) {
		setAskloc("OPEN");
	}

	public void Set_Close(View v) {
		setAskloc("CLOSE");
	}

	private void setAskloc(String s) {
		IfHasNet ifhasnet = new IfHasNet();
		snettype = ifhasnet.getCurrentNetType(getApplicationContext());
		// The result is compared with the literal text "null", not with a null reference. When it
		// matches, no request is made and the dialog is never shown.
		if (snettype.equals("null")) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();
		} else {
			// Stored before the thread starts, because both the worker and the handler read it
			// later.
			saskloc = s;
			// The dialog stays up until the handler dismisses it, which it does before branching
			// on the reply.
			pd = ProgressDialog.show(Set_Ask_loc.this, "", "加载中……");
			new Thread(new GetDataNetWorkHandler_setaskloc()).start();
		}
	}

	/**
	 * Created as a field while the activity is being constructed, so it is bound to the main
	 * thread's looper. handleMessage therefore runs where it may touch views and start services.
	 */
	Handler GetDataHandler_setaskloc = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = PALMainActivity.GetXmlValue(sreturn);
			pd.dismiss();
			// Only a reply of "0" counts as success. The stored state, the service and the images
			// change only in this branch, so a failed call leaves them as they were.
			if (sreturn.equals("0")) {
				PalData.SET_Ask_loc(saskloc);
				// One Intent serves both start and stop, since both calls identify the service by
				// its class.
				Intent serviceIntent = new Intent(Set_Ask_loc.this, Askloc_lunxun_SERVICE.class);
				if (saskloc.equals("OPEN")) {
					startService(serviceIntent);
				} else {
					stopService(serviceIntent);
				}
				showState(saskloc);
				Toast.makeText(Set_Ask_loc.this, "设置完成.", Toast.LENGTH_LONG).show();
			} else {
				// Any other reply is appended to the failure text so it is visible to the user.
				Toast.makeText(Set_Ask_loc.this, "设置失败." + sreturn, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Runs on its own thread because the HTTP call blocks until the server answers.
	 */
	private class GetDataNetWorkHandler_setaskloc implements Runnable {
		public void run() {
			try {
				String url = "http://api.example/WebService/pal_set_askloc.asmx/set_askloc";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", suserid));
				params.add(new BasicNameValuePair("askloc", saskloc));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(request);
				// A status other than 200 gives null, and that null is still sent on to the
				// handler.
				sreturn = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? EntityUtils.toString(response.getEntity()) : null;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("sreturn", sreturn);
				message.setData(bundle);
				GetDataHandler_setaskloc.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				// On any exception an empty message is sent, so the handler still runs, with no
				// sreturn in its data.
				GetDataHandler_setaskloc.sendEmptyMessage(0);
			}
		}
	}
}
