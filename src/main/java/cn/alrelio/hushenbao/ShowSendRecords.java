/*
 * Shows the current user's sent-message records in a list through a chain of three background
 * requests. onCreate reads the saved user id, shows a spinner and starts a thread that posts the
 * id to a web service. The reply handler unwraps the XML with GetXmlValue to get a file name, and
 * initList then loads the records from an XML file of that name on another thread and fills the
 * shared list. myHandler_u binds the list on the UI thread and starts a final request asking the
 * server to delete that file, with sreturn and sxmlfilename carrying the name between steps.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.listview_net.SendRecordsAdapter;
import com.example.listview_net.SendRecordsItem;
import com.example.listview_net.SendRecordsObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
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

public class ShowSendRecords extends Activity {
	private ListView lv;
	private ProgressDialog  pd;
	private SendRecordsAdapter adapter;
	private SendRecordsItem item;
	private List<SendRecordsItem> lists;
	public static final String FILE_NAME = "saveUserNamePwd_xmkx";
	private String sreturn;
	private String sxmlfilename;
	public final int GET_MXTXL=6;
	private String suserid;

	/**
	 * Every outcome sends a message so the UI thread can end the spinner: the body on HTTP 200, a
	 * null "sreturn" on any other status, and an empty message with no "sreturn" key on an
	 * exception.
	 */
	private class GetDataNetWorkHandler_GetSendRecords implements Runnable {
		public void run() {
			try {
				String url = "http://www.smsweb.example/SmsWebService/GetSendRecords.asmx/getsendrecords";
				HttpPost httpRequest = new HttpPost(url);
				List <NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("suserid",suserid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(httpResponse.getEntity());

					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("sreturn",sreturn ); 
					msg.setData(b);
					GetDataHandler_GetSendRecords.sendMessage(msg);
				} else {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("sreturn",null ); 
					msg.setData(b);
					GetDataHandler_GetSendRecords.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_GetSendRecords.sendEmptyMessage(0);
			}
		}
	}			

	/**
	 * Built on the main thread, so handleMessage runs there and may dismiss pd and show toasts.
	 */
	Handler GetDataHandler_GetSendRecords  = new Handler(){
		@SuppressLint("HandlerLeak") @Override
		public void handleMessage(Message msg) {
			sreturn=msg.getData().getString("sreturn");
			// A missing or null reply becomes "orignal", and a parse failure becomes the exception
			// text, so the test below sends both to the error toast; only a non-empty extracted
			// value goes on to initList.
			sreturn = GetXmlValue(sreturn);
			// 处理返回的结果
			if(sreturn.length() > 0 && !sreturn.equals("orignal") && !sreturn.contains("Exception")){
 				initList();
			} else {
				pd.dismiss();
				Toast.makeText(ShowSendRecords.this, "亲，网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendrecords);
		SharedPreferences sp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		// Falls back to the empty string when no "username" was saved, and that empty id is still
		// posted.
		this.suserid = sp.getString("username", "");
		lv =(ListView)findViewById(R.id.lv_showsendrecrods);
		lists=new ArrayList<SendRecordsItem>();
		// The adapter wraps the same list object that networkTask_init clears and refills, which
		// is why notifyDataSetChanged later shows the new rows.
		adapter=new SendRecordsAdapter(ShowSendRecords.this,lists);
		pd = new ProgressDialog(this, R.style.dialog);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so the user can close the spinner with Back while the requests are still
		// running.
		pd.setCancelable(true);
		pd.setMessage("提取中……");
		pd.getWindow().setGravity(Gravity.BOTTOM);
		pd.show();
		Thread getdataThread_getsendreocords = new Thread(new GetDataNetWorkHandler_GetSendRecords());
		getdataThread_getsendreocords.start();
	}

	private void init(){
	};

	/**
	 * Returns the text of the last element named "string", ignoring case, e.g. a reply whose
	 * string element holds "abc" yields "abc". Null or blank input, or a document with no such
	 * element, yields "orignal"; a parse or read error yields the exception's toString, which the
	 * caller recognises by the word "Exception".
	 */
	public static String GetXmlValue(String xmlStr){
		String str = "orignal";
		ByteArrayInputStream tInputStringStream = null;
		if (xmlStr != null && !xmlStr.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
		} else return str;
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
		//传入要解析的XML文件  
		try {
			parser.setInput(tInputStringStream, "UTF-8");//设置输入流 并指明编码方式  
			int eventType = parser.getEventType();  
			while (eventType != XmlPullParser.END_DOCUMENT) {  
				switch (eventType) {  
				case XmlPullParser.START_DOCUMENT:    
					break;  
				case XmlPullParser.START_TAG:  
					if (parser.getName().equalsIgnoreCase("string")) {      
						// nextText reads through the matching end tag, so any later "string"
						// element overwrites str.
						str=parser.nextText();  
					}  
					break;  
				}  
				eventType = parser.next();  
			}
			tInputStringStream.close();
			return str;
		} catch (XmlPullParserException e) {
			return e.toString();
		} catch (IOException e) {
			return e.toString();
		}
	}

	private void initList(){

		new Thread(networkTask_init).start();
	}
 
	Runnable networkTask_init = new Runnable() {
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				// Kept separately because networkTask_delete needs this file name after sreturn
				// has been overwritten by the delete reply.
				sxmlfilename = sreturn;
				List<SendRecordsObject> infos = null;
				// Old rows are dropped first so a reload does not duplicate them.
				lists.clear();
				infos=SendRecordsLvService.getSendRecords("http://www.smsweb.example/SmsWebService/xmls/"+sreturn+".xml");
				Iterator<SendRecordsObject> messageIterator=infos.iterator();
				while(messageIterator.hasNext()){
					SendRecordsObject message=messageIterator.next();
					// A fresh item per record; reusing one object would add the same instance
					// repeatedly.
					item=new SendRecordsItem();
					item.tophonenumbers=message.getStophonenumbers();
					item.message=message.getSmessage();
					item.qianming=message.getSqianming();
					item.sendtime=message.getSsendtime();
					item.tiaoshu=message.getStiaoshu();
					item.infotype=message.getSsinfotype();
					lists.add(item);
				}
				Message message = new Message();
				// what 1 is the only case myHandler_u acts on.
				message.what = 1;
				myHandler_u.sendMessage(message); // 将处理结果并传递
			} catch (final Exception e) {
				// Toast 只能在主线程显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								ShowSendRecords.this,
								"err is :" + e.toString() , Toast.LENGTH_SHORT).show();
						// Also ends the spinner, which would otherwise stay up after a failed
						// load.
						pd.dismiss();
					}
				});
			}

		}
	};


	Handler myHandler_u = new Handler() {
		@Override   
		public void handleMessage(Message message) {   // 接受处理结果
			super.handleMessage(message);  
			switch (message.what) {   
			case 1:
				adapter.notifyDataSetChanged(); // adapter的通知更新
                   lv.setAdapter(adapter);
			 
			// An empty result still binds the list and dismisses the spinner, with a toast saying
			// there are no records.
			if (lists.size() == 0){
					Toast.makeText(ShowSendRecords.this, "没有发送记录。", Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
				// Deletion is started only after a successful load, since sxmlfilename is set in
				// networkTask_init.
				new Thread(networkTask_delete).start();
				break;  
			}   
		} 
	};

	Runnable networkTask_delete = new Runnable() {
		 
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				// 删除xml文件
				String url = "http://www.smsweb.example/SmsWebService/DeleteXml.asmx/delete_xmlfile";
				HttpPost httpRequest = new HttpPost(url);
				List <NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("xmlfilename",sxmlfilename));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					sreturn = EntityUtils.toString(httpResponse.getEntity());
					// 将返回的信息交给处理程序
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("sreturn",sreturn ); 
					msg.setData(b);
					// Messages in both branches keep the default what of 0, which is what
					// myHandler_delete matches; on a non-200 status the bundle carries the earlier
					// sreturn.
					myHandler_delete.sendMessage(msg);
				} else {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("sreturn",sreturn ); 
					msg.setData(b);
					myHandler_delete.sendMessage(msg);

				}
			} catch (Exception e) {
				// No message is sent after an exception here, so myHandler_delete is not called.
				e.printStackTrace();
			}
		}
	};

	Handler myHandler_delete = new Handler() {
		@Override   
		public void handleMessage(Message msg) {   // 接受处理结果
			super.handleMessage(msg);  
			switch (msg.what) {   
			// Matches the what 0 sent by networkTask_delete and dismisses the spinner.
			case 0:
				pd.dismiss();
				break;  
			}   
		}; 
	}; 

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
				new Thread(networkTask_delete).start();
				break;
			}
		}
	};

	/**
	 * The public single-View signature lets a layout button bind to it through android:onClick; it
	 * closes this screen.
	 */
	public void ok(View v){
		this.finish();
	}
}
