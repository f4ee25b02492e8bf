/*
 * Shows the user's inbox of messages in a ListView. loadMessages shows a spinner and runs
 * GetDataNetWorkHandler_FindMes, whose reply is a file name. GetDataHandler_FindMes then starts
 * networkTask_init to fetch and parse that XML file, and myHandler_u swaps the list contents on
 * the UI thread. After that, networkTask_delete asks the server to delete the file. sxmlfilename
 * is shared by these steps and must be set before the last two run, and returning from ReadMeixin
 * reruns the whole chain.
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
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.xmlpull.v1.XmlPullParser;

/// 美信收件箱
@SuppressLint("HandlerLeak")
public class DealMessage extends Activity {
	private ListView lv;
	private ProgressDialog pd;
	private SimpleAdapter adapter;
	/**
	 * This is the adapter's backing list, so it is only cleared and refilled, never replaced; a
	 * new list object would not be seen by the adapter.
	 */
	private List<HashMap<String, String>> lists;
	public static final String FILE_NAME = "saveUserNamePwd_xmkx";
	private String sreturn;
	private String sxmlfilename;
	private String suserid;
	/**
	 * Request code for ReadMeixin; onActivityResult reloads for this code whatever the result code
	 * is.
	 */
	public final int READ_MEIXIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealmessage);
		SharedPreferences sp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		// If no "username" was saved, the id is empty and the request is still sent with it.
		this.suserid = sp.getString("username", "");
		lv = (ListView) findViewById(R.id.lv_dealmessage);
		lists = new ArrayList<HashMap<String, String>>();
		adapter = new SimpleAdapter(this, lists, R.layout.dealmessage_item,
				new String[] { "from", "time", "message" },
				new int[] { R.id.tv_from, R.id.tv_time, R.id.tv_message });
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row map also carries "id" besides the three displayed keys, so the reader
				// receives the message id.
				HashMap<String, String> map = lists.get(position);
				Intent intent = new Intent(DealMessage.this, ReadMeixin.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", map.get("from"));
				bundle.putString("time", map.get("time"));
				bundle.putString("message", map.get("message"));
				bundle.putString("id", map.get("id"));
				intent.putExtras(bundle);
				startActivityForResult(intent, READ_MEIXIN);
			}
		});
		// The spinner is built once here and reused by every call to loadMessages.
		pd = new ProgressDialog(this, R.style.dialog);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);
		pd.setMessage("提取中……");
		pd.getWindow().setGravity(Gravity.BOTTOM);
		loadMessages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == READ_MEIXIN) {
			loadMessages();
		}
	}

	private void loadMessages() {
		pd.show();
		new Thread(new GetDataNetWorkHandler_FindMes()).start();
	}

	private class GetDataNetWorkHandler_FindMes implements Runnable {
		public void run() {
			try {
				String url = "http://webservice.example/WebService/findmes_xmkx.asmx/findmes";
				HttpPost httpRequest = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", suserid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				sreturn = httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? EntityUtils.toString(httpResponse.getEntity()) : null;
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("sreturn", sreturn);
				msg.setData(b);
				GetDataHandler_FindMes.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_FindMes.sendEmptyMessage(0);
			}
		}
	}

	Handler GetDataHandler_FindMes = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = PALMainActivity.GetXmlValue(sreturn);
			// The reply counts as a file name only when it is non-empty, is not "orignal" and does
			// not contain "Exception". For example, "abc123" leads to fetching abc123.xml, while
			// "orignal" shows the network-error toast.
			if (sreturn.length() > 0 && !sreturn.equals("orignal") && !sreturn.contains("Exception")) {
				sxmlfilename = sreturn;
				new Thread(networkTask_init).start();
			} else {
				pd.dismiss();
				Toast.makeText(DealMessage.this, "亲，网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 解析 xml 文件中的 t_message 记录
	 */
	private static List<HashMap<String, String>> getMessages(String Urlpath) throws Exception {
		// No status check is made here; HttpURLConnection.getInputStream throws an IOException on
		// an error status, and that exception reaches networkTask_init's catch.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		URL url = new URL(Urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream ins = conn.getInputStream();
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(ins, "UTF-8");
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("t_message".equals(pullParser.getName())) {
					// A new map begins at each t_message. Its id, userid_from, message and
					// creattime children are stored under the keys id, from, message and time,
					// which the adapter and the click listener read.
					map = new HashMap<String, String>();
				} else if ("id".equals(pullParser.getName())) {
					map.put("id", pullParser.nextText());
				} else if ("userid_from".equals(pullParser.getName())) {
					map.put("from", pullParser.nextText());
				} else if ("message".equals(pullParser.getName())) {
					map.put("message", pullParser.nextText());
				} else if ("creattime".equals(pullParser.getName())) {
					map.put("time", pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("t_message".equals(pullParser.getName())) {
					// The map is added at the closing tag, so a t_message with no known children
					// still adds an empty map.
					list.add(map);
				}
				break;
			}
			event = pullParser.next();
		}
		ins.close();
		return list;
	}

	Runnable networkTask_init = new Runnable() {
		@Override
		public void run() {
			try {
				// The file name from the first request is appended with ".xml" under the xmls
				// folder to form the path.
				List<HashMap<String, String>> infos = getMessages("http://webservice.example/WebService/xmls/" + sxmlfilename + ".xml");
				Message message = new Message();
				message.what = 1;
				message.obj = infos;
				myHandler_u.sendMessage(message);
			} catch (final Exception e) {
				// networkTask_init runs on a worker thread, so the spinner and the error toast are
				// handed to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(DealMessage.this, "err is :" + e.toString(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	Handler myHandler_u = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				// clear and addAll keep the same list object, and notifyDataSetChanged then
				// redraws the rows.
				lists.clear();
				lists.addAll((List<HashMap<String, String>>) message.obj);
				adapter.notifyDataSetChanged();
				if (lists.size() == 0) {
					Toast.makeText(DealMessage.this, "没有美信。", Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
				// The delete request starts only after the list has been shown; the fetch-failure
				// path never reaches it.
				new Thread(networkTask_delete).start();
				break;
			}
		}
	};

	Runnable networkTask_delete = new Runnable() {
		@Override
		public void run() {
			try {
				// 删除xml文件
				String url = "http://webservice.example/WebService/DeleteXml.asmx/delete_xmlfile";
				HttpPost httpRequest = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("xmlfilename", sxmlfilename));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// The delete reply is ignored, and errors are only logged.
				new DefaultHttpClient().execute(httpRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
