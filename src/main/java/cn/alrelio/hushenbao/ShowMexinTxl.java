/*
 * Lets the user pick entries from a contact list kept on a server and returns the chosen numbers
 * and names to the caller. onCreate reads the saved user id and starts a thread that asks a web
 * service for a file name. GetDataHandler_Getmeixintxl checks that reply; if it is usable,
 * networkTask_init downloads the named XML list into lists on a worker thread. myHandler_u then
 * binds the adapter, hides the spinner and starts networkTask_delete, which asks the service to
 * remove that file. ok and onBackPressed join the checked items into comma-separated strings and
 * finish with result code GET_MXTXL.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.listview_net.MeixinTxlAdapter;
import com.example.listview_net.MeixinTxlItem;
import com.example.listview_net.MeixinTxlObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShowMexinTxl extends Activity {
	private MeixinTxlAdapter adapter ;
	private ListView lv;
	private List<MeixinTxlItem> lists;
	private MeixinTxlItem item;
	/**
	 * Only the username entry of this preference file is read; if it is absent, an empty id is
	 * sent as suserid.
	 */
	public static final String FILE_NAME = "saveUserNamePwd_xmkx";
	private String suserid,sphonenumbers,snames;
	private ProgressDialog pd;
	private String sreturn,sxmlfilename;
	/**
	 * Result code passed to setResult by both ways out of the screen, ok and back.
	 */
	public final int GET_MXTXL = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmeixintxl);
		 // Starts empty so the first checked item is stored without a leading comma; snames gets
		 // its first value from that same item.
		 sphonenumbers="";
		SharedPreferences read = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		suserid = read.getString("username", "");
		lv = (ListView) findViewById(R.id.lv_meixintxl);
		lists = new ArrayList<MeixinTxlItem>();
		adapter = new MeixinTxlAdapter(this, lists);
		pd = new ProgressDialog(this, R.style.dialog);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);
		pd.setMessage("提取中……");
		pd.getWindow().setGravity(Gravity.BOTTOM);
		pd.show();
		Thread meixintxl_show = new Thread(new GetDataNetWorkHandler_Getmeixintxl());
		meixintxl_show.start();

	}
	private void init() {
		
	}
	private void initList() {
		new Thread(networkTask_init).start();
	}
	Handler GetDataHandler_Getmeixintxl = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn=GetXmlValue(sreturn);
			
			// A usable reply is the file name itself: not empty, not the "orignal" fallback and
			// not the exception text GetXmlValue returns on failure. Otherwise the spinner is
			// closed here.
			if(sreturn.length()>0 && !sreturn.equals("orignal") && !sreturn.contains("Exception")){
			initList();
			}else{
				pd.dismiss();
				Toast.makeText(ShowMexinTxl.this, "亲，网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Fills lists directly from a worker thread; the ListView sees the new rows only when
	 * myHandler_u calls notifyDataSetChanged. sxmlfilename is saved first because
	 * networkTask_delete later overwrites sreturn with its own reply.
	 */
	Runnable networkTask_init = new Runnable() {
		public void run() {
			try {
				sxmlfilename=sreturn;
				lists.clear(); 
				// The reply is used as a bare file name, so a reply of "abc" fetches xmls/abc.xml
				// from the service.
				List<MeixinTxlObject> getTxl = MeixinTxlLvService.getMeixinTxl("http://www.service.example/SmsWebService/xmls/"+sreturn+".xml");
				for (MeixinTxlObject infos : getTxl) {
					item = new MeixinTxlItem();
					item.you = infos.getSyou();
					item.yourname = infos.getSyourname();
					item.creattime = infos.getScreattime();
					lists.add(item);
				}	
				Message m = new Message();
				m.what = 1;
				myHandler_u.sendMessage(m);
			} catch (Exception e) {
				// Any download or parse failure ends here, and lists may be left partly filled;
				// the toast and dismiss are sent to the main thread.
				final String err = e.toString();
				// Toast 只能在主线程中显示
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ShowMexinTxl.this, "err is :" + err, Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				});
			}
		}
	};
	Handler myHandler_u = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新完程序
			case 1:
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
				if(lists.size()==0){
					Toast.makeText(ShowMexinTxl.this, "没有记录。", Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
				// Deletion starts only after the list has been bound, so the file is removed once
				// its contents have been read.
				Thread meixintxl_delete = new Thread(networkTask_delete);
				meixintxl_delete.start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	//删除无效的XML文件
	Runnable networkTask_delete = new Runnable() {
		public void run() {
			try {
				String urlPath = "http://www.service.example/SmsWebService/DeleteXml.asmx/delete_xmlfile";
				HttpPost request = new HttpPost(urlPath);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("xmlfilename", sxmlfilename));
				request.setEntity( new UrlEncodedFormEntity( params,HTTP.UTF_8 )); 
				HttpResponse response = new DefaultHttpClient().execute( request );
				if ( response.getStatusLine().getStatusCode() == 200 ){
					sreturn = EntityUtils.toString( response.getEntity() );
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					msg.setData(bundle);
					myHandler_delete.sendMessage(msg);
				}
				else {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// Forwards the sreturn value that is already set, since the failed response
					// body is not read.
					bundle.putString("sreturn", sreturn);
					msg.setData(bundle);
					myHandler_delete.sendMessage(msg);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
		}
}};
Handler myHandler_delete = new Handler() {
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			pd.dismiss();
			break;
		}super.handleMessage(msg);
	}};
/**
 * Handles what 1 like myHandler_u, but shows no empty-list toast and does not dismiss the spinner.
 */
Handler myHandler = new Handler() {
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			adapter.notifyDataSetChanged();
			lv.setAdapter(adapter);
			new Thread(networkTask_delete).start();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}};

	// 解析回来的XML
	public static String GetXmlValue(String xmlStr) {
		// Gives back "orignal" for null or blank input or when no element named "string" appears,
		// the last such element's text otherwise, and the exception text if parsing fails.
		String s = "orignal";
		InputStream tInputStringStream = null;
		if (xmlStr != null && !xmlStr.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
		} else return s;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(tInputStringStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("string")) {
						s = parser.nextText();
					}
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
		
	/**
	 * Always sends exactly one message to GetDataHandler_Getmeixintxl; a non-200 status or an
	 * exception leads to a null reply, which is then rejected as "orignal".
	 */
	private class GetDataNetWorkHandler_Getmeixintxl implements Runnable {

		@Override
		public void run() {
			try {
				String urlPath = "http://www.service.example/SmsWebService/GetMeixinTxl.asmx/getmeixintxl";
				HttpPost request = new HttpPost(urlPath);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("suserid", suserid));
				request.setEntity( new UrlEncodedFormEntity( params,HTTP.UTF_8 )); 
				HttpResponse response = new DefaultHttpClient().execute( request );
				if ( response.getStatusLine().getStatusCode() == 200 ){
					sreturn = EntityUtils.toString( response.getEntity() );
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					msg.setData(bundle);
					GetDataHandler_Getmeixintxl.sendMessage(msg);
				}
				else {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					msg.setData(bundle);
					GetDataHandler_Getmeixintxl.sendMessage(msg);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_Getmeixintxl.sendEmptyMessage(0);
		}

		}
		
	}
	/** 按键设置 **/
	public void ok(View view) {
		// Appends checked items in list order, for example checked numbers 111 and 222 give
		// "111,222". If nothing is checked, the number extra is empty and the names extra is null.
		for (int i = 0; i < lists.size(); i++) {
			MeixinTxlItem contact = lists.get(i);
			if (contact.checked) {
				if (sphonenumbers.length() > 0) {
					sphonenumbers = sphonenumbers + ',' + contact.you;
					snames=snames+","+contact.yourname;
				} else {
					sphonenumbers = contact.you;
					snames=contact.yourname;
				}
			}}
		Intent intent=new Intent(this,PALMainActivity.class);
		intent.putExtra("selectednumbers", sphonenumbers);
		intent.putExtra("snames", snames);
		setResult(GET_MXTXL, intent);
		finish();
		}
	/** 默认键 **/
	@Override
	public void onBackPressed() {
		// Back also returns the checked selection rather than cancelling; setResult and finish
		// come before super.onBackPressed so the result is already set.
		for (int i = 0; i < lists.size(); i++) {
			MeixinTxlItem contact = lists.get(i);
			//进行判断，如果选中了，那么则对改选项进行处理  
			if (contact.checked) {
				if (sphonenumbers.length() > 0) {
					sphonenumbers = sphonenumbers + ',' + contact.you;
					snames=snames+","+contact.yourname;
				} else {
					sphonenumbers = contact.you;
					snames=contact.yourname;
				}
			}
		}
		Intent intent=new Intent(this,PALMainActivity.class);
		intent.putExtra("selectednumbers", sphonenumbers);
		intent.putExtra("snames", snames);
		setResult(GET_MXTXL, intent);
		finish();	
		super.onBackPressed();
	}
	
}
