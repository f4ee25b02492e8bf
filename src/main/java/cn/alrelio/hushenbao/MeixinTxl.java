/*
 * This activity manages two lists kept on the server: a contact list keyed by suserid and a group
 * list keyed by sdwid, with bltxl choosing which one is shown. Every load follows one chain. A
 * worker thread posts a form request, and a main-thread Handler pulls a file name out of the reply
 * with GetXmlValue. A second thread downloads and parses that XML file, a Handler swaps the rows
 * into the adapter's list, and a last thread posts the file name to the delete_xmlfile endpoint.
 * Adds and deletes each have a request runnable per mode whose Handler treats a "0" reply as
 * success, sends queued deletions one at a time and reloads on success. State passes between
 * threads through shared fields such as sreturn, sname, sphone, saddordel and pd rather than
 * through parameters.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.listview_net.MeixinTxlAdapter;
import com.example.listview_net.MeixinTxlItem;
import com.example.listview_net.MeixinTxlObject;
import com.example.listview_net.MqunzuAdapter;
import com.example.listview_net.QunzuItem;
import com.example.listview_net.QunzuObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeixinTxl extends Activity {
	
	private EditText Et_phone;
	private EditText Et_name;
	private Button bt_open;
	private ImageButton Imb_del, Imb_find, Imb_add;
	
	private MeixinTxlAdapter adapter;
	private MeixinTxlItem item;
	/**
	 * This is the one list instance the adapter was built with; loads refill it in place rather
	 * than replacing it.
	 */
	private List<MeixinTxlItem> lists;
	
	private MqunzuAdapter adapterQZ;
	private QunzuItem itemQX;
	private List<QunzuItem> listsQZ;
	
	/**
	 * Each action replaces pd with a new dialog, and every handler dismisses whichever dialog pd
	 * points to when it runs.
	 */
	private ProgressDialog pd;
	/**
	 * Name of the XML file last fetched. It is copied from sreturn before the download, so
	 * networkTask_delete posts the same name even after sreturn has been overwritten.
	 */
	private String sxmlfilename;
	/**
	 * Reused for every server reply, both the raw body and its GetXmlValue result; worker threads
	 * write it and handlers read it.
	 */
	private String sreturn;
	/**
	 * Loaded from SharedPreferences in onCreate; each one is an empty string when nothing was
	 * saved.
	 */
	private String suserid, snicheng, sdwid;
	/**
	 * Inputs that the add and delete runnables read when they run: sphone and sname hold the
	 * current contact or group, and saddordel is "add" or "del".
	 */
	private String sname, sphone, saddordel;
	private String snameqz = "",sqzid;
	private List<String> sdelphones = new ArrayList<String>(), sdelqz = new ArrayList<String>(); //勾选待删除的联系人、分组
	
	private ListView lv, lv_qixintxl; // 定义一个ListView对象
	private TextView tv_mxtxl, tv_qxtxl;
	/**
	 * True while the contact list lv is shown and false while lv_qixintxl is shown; add and del
	 * choose their request by it.
	 */
	private Boolean bltxl;
	/**
	 * Preferences file that holds the username, nicheng and dwid keys read in onCreate.
	 */
	public static final String FILE_NAME = "saveUserNamePwd_xmkx";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meixintxl);
		
		bt_open = (Button) findViewById(R.id.bt_openqz);
        Et_phone = (EditText) findViewById(R.id.et_phone);
        Et_name = (EditText) findViewById(R.id.et_name);
		
		// Missing keys yield empty strings, and those empty values are still sent in later
		// requests.
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		suserid = sharedPreferences.getString("username", "");
        snicheng = sharedPreferences.getString("nicheng", "");
        sdwid = sharedPreferences.getString("dwid", "");
        
        bltxl = true;
		lv = (ListView) findViewById(R.id.lv_meixintxl);
		lv_qixintxl = (ListView) findViewById(R.id.lv_qixintxl);
		tv_mxtxl = (TextView) findViewById(R.id.tv_mxtxl);
		tv_qxtxl = (TextView) findViewById(R.id.tv_qxtxl);
		
		lists = new ArrayList<MeixinTxlItem>();
		adapter = new MeixinTxlAdapter(this, lists);
		
		listsQZ = new ArrayList<QunzuItem>();
		adapterQZ = new MqunzuAdapter(this, listsQZ);
		
		// The dialog is shown before the first load and stays open until a later handler in the
		// chain dismisses it, either on an error or after the rows arrive.
		pd = new ProgressDialog(MeixinTxl.this,R.style.dialog);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);
		pd.setMessage("添加中……");
		Window mWindow = pd.getWindow();  
        mWindow.setGravity(Gravity.BOTTOM);
		pd.show();
		saddordel = "add";
		// Starts the contact load chain; the network call has to run off the main thread.
		Thread meixintxl_show = new Thread(new GetDataNetWorkHandler_Getmeixintxl());
		meixintxl_show.start();
	}
	
	/**
	 * Posts suserid and hands the body, or null on a non-200 status, to
	 * GetDataHandler_Getmeixintxl.
	 */
	private class GetDataNetWorkHandler_Getmeixintxl implements Runnable {
		public void run() {
			try {
				String url = "http://www.sms-service.example/SmsWebService/GetMeixinTxl.asmx/getmeixintxl";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("suserid", suserid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(response.getEntity());
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_Getmeixintxl.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_Getmeixintxl.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The empty message carries no sreturn, so the handler reads null, GetXmlValue
				// turns it into "orignal", and the network error toast is shown.
				GetDataHandler_Getmeixintxl.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Built on the main thread while the activity is constructed, so handleMessage runs on the UI
	 * thread and may touch views and pd.
	 */
	Handler GetDataHandler_Getmeixintxl = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			// The reply is rejected when it is empty, when it is the "orignal" marker from a null
			// or blank body, or when it contains "Exception", which covers the toString text
			// GetXmlValue returns for parser and IO errors.
			if (sreturn.length() > 0 && !sreturn.equals("orignal") && !sreturn.contains("Exception")) {
				initList();
			} else {
				pd.dismiss();
				Toast.makeText(MeixinTxl.this, "亲，网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Runs the file download off the main thread; the runnable reads sreturn when the thread
	 * starts, not when it is created.
	 */
	private void initList() {
		Thread thread = new Thread(networkTask_init);
		thread.start();
	}
	
	Handler myHandler = new Handler() {
		// 2.重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				// 3.更新列表
				lv.setAdapter(adapter);
				Thread deletefile = new Thread(networkTask_delete);
				deletefile.start();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Runnable networkTask_init = new Runnable() { // 请注意，所有的耗时操作必须放在线程中！
		public void run() {
			try {
				// Copy the file name first: networkTask_delete needs it later, and its own reply
				// overwrites sreturn.
				sxmlfilename = sreturn;
				// Rows are built in a fresh list off the main thread and only swapped into lists
				// by myHandler_u, so the adapter's list changes only on the UI thread.
				List<MeixinTxlItem> newlists = new ArrayList<MeixinTxlItem>();
				// The URL is the server's xmls folder plus the returned name plus ".xml".
				List<MeixinTxlObject> getTxl = MeixinTxlLvService.getMeixinTxl("http://www.sms-service.example/SmsWebService/xmls/" + sreturn + ".xml");
				for (MeixinTxlObject infos : getTxl) {
					item = new MeixinTxlItem();
					item.you = infos.getSyou();
					item.yourname = infos.getSyourname();
					item.creattime = infos.getScreattime();
					newlists.add(item);
				}
				Message message = new Message();
				message.what = 1;
				message.obj = newlists;
				myHandler_u.sendMessage(message);
			} catch (final Exception e) {
				// Toast 只能在主线程显示
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MeixinTxl.this, "err is :" + e.toString(), Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				});
			}
		}
	};
	
	Handler myHandler_u = new Handler() {
		// 2.重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Clear and addAll keep the same list object the adapter holds, so
				// notifyDataSetChanged sees the new rows.
				lists.clear();
				lists.addAll((List<MeixinTxlItem>) msg.obj);
				adapter.notifyDataSetChanged();
				// 3.更新列表
				lv.setAdapter(adapter);
				if(lists.size()==0)
				{
					Toast.makeText(MeixinTxl.this, "没有记录。。", Toast.LENGTH_SHORT).show();
				}
				// The temporary file is deleted only after its rows are on screen.
				pd.dismiss();
				Thread deletefile = new Thread(networkTask_delete);
				deletefile.start();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Posts sxmlfilename and forwards the reply to myHandler_delete. A failure here is only
	 * printed, and nothing else waits on it.
	 */
	Runnable networkTask_delete = new Runnable() { // 请注意，所有的耗时操作必须放在线程中！
		public void run() {
			try {
				String url = "http://www.sms-service.example/SmsWebService/DeleteXml.asmx/delete_xmlfile";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("xmlfilename", sxmlfilename));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(response.getEntity());
					// A new Message keeps the default what value of 0, which is the case
					// myHandler_delete matches.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					myHandler_delete.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					myHandler_delete.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Handler myHandler_delete = new Handler() {
		// 2.重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every message from networkTask_delete has what 0, so this closes pd again once the
			// delete call finishes.
			case 0:
				pd.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Returns the text of the last element named "string", matched case-insensitively. For
	 * example, a body with one string element holding 0 returns "0". Null or blank input returns
	 * "orignal", and so does a document with no such element. A parse or read error returns the
	 * exception's toString.
	 */
	public static String GetXmlValue(String xmlStr) {
		String s = "orignal";
		ByteArrayInputStream tInputStringStream = null;
		if (xmlStr != null && !xmlStr.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
		} else {
			return s;
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(tInputStringStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equalsIgnoreCase("string")) {
						// nextText leaves the parser on the matching END_TAG, so the following
						// next() resumes after the element.
						s = parser.nextText();
						break;
					} else {
						break;
					}
				}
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
	
	private void init() {
	}
	
	/**
	 * In contact mode both fields are required. In group mode only the name is required, and the
	 * group request never sends the phone field.
	 */
	public void add(View v) {
		sname = "";
		sphone = "";
		// Only one of the two blocks runs, because neither block changes bltxl.
		if (bltxl) {
			sname = Et_name.getText().toString();
			sphone = Et_phone.getText().toString();
			if (sname.length() != 0 && sphone.length() != 0) {
				pd = new ProgressDialog(MeixinTxl.this,R.style.dialog);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(true);
				pd.setMessage("添加中……");
				Window mWindow = pd.getWindow();  
		        mWindow.setGravity(Gravity.BOTTOM);
				pd.show();
				saddordel = "add";
				Thread meixintxl_addordel = new Thread(new GetDataNetWorkHandler_meixintxl_addordel());
				meixintxl_addordel.start();
			} else {
				Toast.makeText(MeixinTxl.this, "请输入联系人名称和号码.", Toast.LENGTH_LONG).show();
			}
		}
		if (!bltxl) {
			sname = Et_name.getText().toString();
			sphone = Et_phone.getText().toString();
			if (sname.length() == 0) {
				Toast.makeText(MeixinTxl.this, "请输入分组名称.", Toast.LENGTH_LONG).show();
			} else {
				pd = new ProgressDialog(MeixinTxl.this,R.style.dialog);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(true);
				pd.setMessage("添加中……");
				Window mWindow = pd.getWindow();  
		        mWindow.setGravity(Gravity.BOTTOM);
				pd.show();
				saddordel = "add";
				Thread meixintxl_addordel_qx = new Thread(new GetDataNetWorkHandler_meixintxl_addordelQX());
				meixintxl_addordel_qx.start();
			}
		}
	}
	
	public void del(View v) {
		if (bltxl) {
			saddordel = "del";
			sphone = "";
			// Checked contacts are queued by their phone number (you).
			for (int i = 0; i < lists.size(); i++) {

				MeixinTxlItem contact = lists.get(i);
				if (contact.checked) {
					sdelphones.add(contact.you);
				}
			}
			if (sdelphones.isEmpty()) {
				Toast.makeText(MeixinTxl.this, "请选择要删除的联系人.", Toast.LENGTH_LONG).show();
			} else {
				// The first queued number is sent now; GetDataHandler_meixintxl_addordel sends the
				// rest one by one after each "0" reply.
				sphone = sdelphones.remove(0);
				pd = new ProgressDialog(MeixinTxl.this,R.style.dialog);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(true);
				pd.setMessage("删除中……");
				Window mWindow = pd.getWindow();  
		        mWindow.setGravity(Gravity.BOTTOM);
				pd.show();
				Thread meixintxl_addordel = new Thread(new GetDataNetWorkHandler_meixintxl_addordel());
				meixintxl_addordel.start();
			}
		}
		if (!bltxl) {
			saddordel = "del";
			sname = "";
			for (int i = 0; i < listsQZ.size(); i++) {
				QunzuItem qz = listsQZ.get(i);
				if (qz.checked) {
					// Groups are queued by id, and the id travels in sname, which the group
					// request posts as sdepname.
					sdelqz.add(qz.id);
				}
			}
			if (sdelqz.isEmpty()) {
				Toast.makeText(MeixinTxl.this, "请选择要删除的分组.", Toast.LENGTH_LONG).show();
			} else {
				sname = sdelqz.remove(0);
				pd = new ProgressDialog(MeixinTxl.this,R.style.dialog);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(true);
				pd.setMessage("删除中……");
				Window mWindow = pd.getWindow();  
		        mWindow.setGravity(Gravity.BOTTOM);
				pd.show();
				Thread meixintxl_addordel_QX = new Thread(new GetDataNetWorkHandler_meixintxl_addordelQX());
				meixintxl_addordel_QX.start();
			}
		}
	}
	
	/**
	 * Sends me, you, yourname, addordel and comefrom="mob". It reads sphone, sname and saddordel
	 * when run() executes, so they must be set before the thread starts.
	 */
	public class GetDataNetWorkHandler_meixintxl_addordel implements Runnable {
		public void run() {
			try {
				String url = "http://www.sms-service.example/SmsWebService/MeixinTxl.asmx/meixintxl";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("me", suserid));
				params.add(new BasicNameValuePair("you", sphone));
				params.add(new BasicNameValuePair("yourname", sname));
				params.add(new BasicNameValuePair("addordel", saddordel));
				params.add(new BasicNameValuePair("comefrom", "mob"));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(response.getEntity());
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_meixintxl_addordel.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_meixintxl_addordel.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_meixintxl_addordel.sendEmptyMessage(0);
			}
		}
	}
	
	Handler GetDataHandler_meixintxl_addordel = new Handler() {
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			// Only the exact reply "0" counts as success; anything else, including "orignal" or an
			// exception text, is shown as the failure reason.
			if (sreturn.equals("0")) {
				// The next deletion starts only after the previous one returned "0", so the
				// requests never overlap, and pd stays open until the queue is empty.
				if (!sdelphones.isEmpty()) { //逐个删除勾选的联系人
					sphone = sdelphones.remove(0);
					new Thread(new GetDataNetWorkHandler_meixintxl_addordel()).start();
					return;
				}
				// After the last add or delete succeeds, the whole contact list is reloaded from
				// the server instead of being edited locally.
				Thread meixintxl_show = new Thread(new GetDataNetWorkHandler_Getmeixintxl());
				meixintxl_show.start();
				Toast.makeText(MeixinTxl.this, "提交成功.", Toast.LENGTH_LONG).show();
				pd.dismiss();
			} else {
				// Any non-"0" reply drops the numbers still queued so that they are not sent
				// later.
				sdelphones.clear();
				Toast.makeText(MeixinTxl.this, "发送失败，原因：\n" + sreturn, Toast.LENGTH_LONG).show();
				pd.dismiss();
			}
		}
	};
	
	/**
	 * Sends the group name or id as sdepname, snicheng as sqm, sdwid, and saddordel, all read when
	 * the thread runs.
	 */
	public class GetDataNetWorkHandler_meixintxl_addordelQX implements Runnable {
		public void run() {
			try {
				String url = "http://www.sms-service.example/SmsWebService/MobAddGroupName.asmx/mobaddgroupname";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sdepname", sname));
				params.add(new BasicNameValuePair("sqm", snicheng));
				params.add(new BasicNameValuePair("sdwid", sdwid));
				params.add(new BasicNameValuePair("addordel", saddordel));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(response.getEntity());
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_meixintxl_addordelQX.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_meixintxl_addordelQX.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_meixintxl_addordelQX.sendEmptyMessage(0);
			}
		}
	}
	
	Handler GetDataHandler_meixintxl_addordelQX = new Handler() {
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			if (sreturn.equals("0")) {
				// Works the same way as the contact queue: one group id per request, each sent
				// only after the previous reply was "0".
				if (!sdelqz.isEmpty()) { //逐个删除勾选的分组
					sname = sdelqz.remove(0);
					new Thread(new GetDataNetWorkHandler_meixintxl_addordelQX()).start();
					return;
				}
				// The reload goes through GetDataNetWorkHandler_u, so the group list is rebuilt
				// from the server.
				Thread meixintxl_show_qx = new Thread(new GetDataNetWorkHandler_u());
				meixintxl_show_qx.start();
				Toast.makeText(MeixinTxl.this, "提交成功.", Toast.LENGTH_LONG).show();
				pd.dismiss();
			} else {
				sdelqz.clear();
				Toast.makeText(MeixinTxl.this, "发送失败，原因：\n" + sreturn, Toast.LENGTH_LONG).show();
				pd.dismiss();
			}
		}
	};
	
	//查询群组。
	private class GetDataNetWorkHandler_u implements Runnable {
		public void run() {
			try {
				String url = "http://www.sms-service.example/SmsWebService/Getqunzu.asmx/mobgetgroup";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("dwid", sdwid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(response.getEntity());
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_u.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_u.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_u.sendEmptyMessage(0);
			}
		}
	}
	
	Handler GetDataHandler_u = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			// Uses the same rejection rules as the contact load: empty, "orignal" or an exception
			// text all count as a network error.
			if (sreturn.length() > 0 && !sreturn.equals("orignal") && !sreturn.contains("Exception")) {
				initListQX();
			} else {
				pd.dismiss();
				Toast.makeText(MeixinTxl.this, "亲，网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void initListQX() {
		Thread thread = new Thread(networkTask_initQX);
		thread.start();
	}
	
	//群组。
	Runnable networkTask_initQX = new Runnable() { // 请注意，所有的耗时操作必须放在线程中！
		public void run() {
			try {
				// The name is saved before the download so that the later delete posts it even
				// after sreturn changes.
				sxmlfilename = sreturn;
				List<QunzuItem> newlistsQZ = new ArrayList<QunzuItem>();
				// Each parsed row keeps both the group name for display and the id that del and
				// openqunzu send onward.
				List<QunzuObject> getmessage = ShowQunXmlService.getxml("http://www.sms-service.example/SmsWebService/xmls/" + sreturn + ".xml");
				for (QunzuObject infos : getmessage) {
					itemQX = new QunzuItem();
					itemQX.name = infos.getSqunzuname();
					itemQX.id = infos.getQuzuid();
					newlistsQZ.add(itemQX);
				}
				Message message = new Message();
				message.what = 1;
				message.obj = newlistsQZ;
				myHandler_uQX.sendMessage(message);
			} catch (final Exception e) {
				// Toast 只能在主线程显示
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MeixinTxl.this, "err is :" + e.toString(), Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				});
			}
		}
	};
	
	Handler myHandler_uQX = new Handler() {
		// 2.重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The rows are swapped into the adapter's own list on the UI thread, then pd is
				// closed and the temporary file deletion starts.
				listsQZ.clear();
				listsQZ.addAll((List<QunzuItem>) msg.obj);
				adapterQZ.notifyDataSetChanged();
				// 3.更新列表
				lv_qixintxl.setAdapter(adapterQZ);
				if(listsQZ.size()==0)
				{
					Toast.makeText(MeixinTxl.this, "没有记录。", Toast.LENGTH_SHORT).show();
					pd.dismiss();
				}
				pd.dismiss();
				Thread deletefile = new Thread(networkTask_delete);
				deletefile.start();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Handler myHandlerQX = new Handler() {
		// 2.重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapterQZ.notifyDataSetChanged();
				// 3.更新列表
				lv_qixintxl.setAdapter(adapterQZ);
				Thread deletefile = new Thread(networkTask_delete);
				deletefile.start();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * If several groups are checked, the last one in list order wins. A checked group with an
	 * empty name counts as no selection. The chosen id and name go to AddqzNumber as qzid and
	 * qzname.
	 */
	public void openqunzu(View v) {
		snameqz = "";
		for (int i = 0; i < listsQZ.size(); i++) {
			QunzuItem qz = listsQZ.get(i);
			if (qz.checked) {
				snameqz = qz.name;
				sqzid = qz.id;
			}
		}
		if (snameqz.length() == 0) {
			Toast.makeText(MeixinTxl.this, "请选择要打开的群组.", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, AddqzNumber.class);
			Bundle bundle = new Bundle();
			bundle.putString("qzid", sqzid);
			bundle.putString("qzname", snameqz);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * Acts only in group mode: it restores the contact layout and reloads the contacts. A tap
	 * while contacts are already shown does nothing.
	 */
	public void txlmana_meixin(View v) {
		if (bltxl.equals(false)) {
			tv_mxtxl.setTextColor(Color.WHITE);
			tv_mxtxl.setBackgroundColor(Color.parseColor("#ff6600"));
			lv.setVisibility(View.VISIBLE);
			lv_qixintxl.setVisibility(View.GONE);
			tv_qxtxl.setTextColor(Color.WHITE);
			tv_qxtxl.setBackgroundColor(Color.BLACK);
			bltxl = true;
			Et_phone.setVisibility(View.VISIBLE);
			Et_phone.setHint("请输入新增手机号码");
			Et_name.setVisibility(View.VISIBLE);
			bt_open.setVisibility(View.GONE);
			Et_name.setHint("请输入名称");
			pd = new ProgressDialog(MeixinTxl.this,R.style.dialog);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setMessage("添加中……");
			Window mWindow = pd.getWindow();  
	        mWindow.setGravity(Gravity.BOTTOM);
			pd.show();
			Thread meixintxl_show = new Thread(new GetDataNetWorkHandler_Getmeixintxl());
			meixintxl_show.start();
		}
	}
	
	public void txlmana_qixin(View v) {
		// When sdwid equals this fixed value, group mode is refused with a toast and the screen
		// does not change.
		if (sdwid.equals("999999999")) {
			Toast.makeText(MeixinTxl.this, "您没有授权企业信息，请先注册我的企信，如果已经注册企信，请联系企信平台管理员从平台开通子账号并授权您的手机号码。", Toast.LENGTH_LONG).show();
		} else {
			// Switches only from contact mode, so a repeated tap does not start a second load.
			if (bltxl.equals(true)) {
				tv_mxtxl.setTextColor(Color.WHITE);
				tv_mxtxl.setBackgroundColor(Color.BLACK);
				tv_qxtxl.setTextColor(Color.WHITE);
				tv_qxtxl.setBackgroundColor(Color.parseColor("#ff6600"));
				lv.setVisibility(View.GONE);
				lv_qixintxl.setVisibility(View.VISIBLE);
				bltxl = false;
				// The name field is cleared because it now takes a group name, and the phone field
				// is hidden because group requests never send it.
				Et_name.setText("");
				Et_name.setHint("请输入新增群组名称");
				Et_phone.setVisibility(View.GONE);
				bt_open.setVisibility(View.VISIBLE);
				pd = new ProgressDialog(MeixinTxl.this,R.style.dialog);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(true);
				pd.setMessage("添加中……");
				Window mWindow = pd.getWindow();  
		        mWindow.setGravity(Gravity.BOTTOM);
				pd.show();
				Thread meixintxl_show_qx = new Thread(new GetDataNetWorkHandler_u());
				meixintxl_show_qx.start();
			}
		}
	}
}
