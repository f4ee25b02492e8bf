/*
 * Manages the members of one group address book: it loads the member list from a web service and
 * lets the user add one number or delete several checked ones. Loading takes two steps: a
 * background POST with the group id returns XML whose <string> text names a server-side XML file,
 * and that file is then fetched and parsed into list items. After the list is shown, a third
 * request asks the server to delete that file. Add and delete share one request runnable and one
 * result handler. All these steps pass data through shared fields such as sreturn, sphonenumber,
 * sname and saddordel, which must be set before each worker thread starts.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.listview_net.QunzuNumberAdapter;
import com.example.listview_net.QunzuNumberItem;
import com.example.listview_net.QunzuNumberObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddqzNumber extends Activity {
	private ProgressDialog pd;
	/**
	 * Shared by worker threads and handlers: it first holds a raw response body, then the <string>
	 * value a handler extracts from it.
	 */
	private String sreturn;
	private ListView lv;
	private List<QunzuNumberItem> lists;
	private QunzuNumberAdapter adapter;
	private QunzuNumberItem item;
	/**
	 * Name of the server-side XML file from the last load, kept so networkTask_delete can still
	 * send it after later responses overwrite sreturn.
	 */
	private String sxmlfilename;
	private EditText ed_phonenumber;
	private EditText ed_name;
	private TextView tv;
	private String sqzid;
	private String sqzname;
	private String saddordel;
	private String sphonenumber;
	private String sname;
	private List<String> sdelnumbers = new ArrayList<String>(); //勾选待删除的号码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addqznumber);
		tv = (TextView)findViewById(R.id.tv_tip);
		// The starting intent must carry extras; if it has none, getExtras returns null and the
		// next line throws.
		Bundle bundle = this.getIntent().getExtras();
		sqzid=bundle.getString("qzid");
		sqzname = bundle.getString("qzname");
		ed_phonenumber = (EditText)findViewById(R.id.et_phonenumber);
		ed_name = (EditText)findViewById(R.id.et_name);
		lv = (ListView) findViewById(R.id.listView1);
		tv.setText("企信通讯录："+"       "+sqzname+"   成员增加或删除");
		lists = new ArrayList<QunzuNumberItem>();
		adapter = new QunzuNumberAdapter(AddqzNumber.this, lists);
		pd=new ProgressDialog(this,R.style.dialog);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);
		pd.setMessage("提取中……");
		pd.getWindow().setGravity(Gravity.BOTTOM);
		pd.show();
		
		
		// The spinner stays up until a handler at the end of the load chain dismisses it.
		Thread qunzunumber_show = new Thread(new GetDataNetWorkHandler_GetQunzuNumber());
		qunzunumber_show.start();
	}
	/**
	 * Returns "orignal" for null or blank input, the text of the last <string> element otherwise,
	 * or the exception text if parsing fails.
	 */
	public static String GetXmlValue(String xmlStr) 
	{
		String ts="orignal";
		ByteArrayInputStream tInputStringStream = null;
		if (xmlStr != null && !xmlStr.trim().equals(""))
		{
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
		}
		else
		{
			return ts;
		}

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

		try 
		{
			parser.setInput(tInputStringStream, "UTF-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();  
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Each <string> start tag overwrites ts, so the last one wins; for
					// "<string>abc</string>" the result is "abc".
					if (parser.getName().equalsIgnoreCase("string"))
					{
						ts = parser.nextText();
					}
					break;
				}
				eventType = parser.next();
			}
			tInputStringStream.close();
		}
		catch (XmlPullParserException e) 
		{  
			// The returned text includes the exception class name, so it contains "Exception",
			// which the list handler rejects.
			ts = e.toString();
		}
		catch (IOException e) 
		{  
			ts = e.toString();
		}
		return ts;
	} 
	/**
	 * Created on the main thread, so it handles messages there and may touch the UI. When the
	 * worker catches an exception it sends an empty message, so getString yields null, GetXmlValue
	 * returns "orignal" and the failure toast shows.
	 */
	Handler GetDataHandler_GetQunzuNumber = new Handler()
	{
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			Bundle data=msg.getData();
			sreturn = data.getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			// Accepts only a non-empty value that is neither the default nor an exception text; an
			// empty <string></string> gives "" and takes the failure branch.
			if(sreturn.length()>0 && !sreturn.equals("orignal") && !sreturn.contains("Exception"))
			{
				initList();
			}
			else
			{
				pd.dismiss();
				Toast.makeText(AddqzNumber.this, "亲，网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	Runnable networkTask_init = new Runnable() 
	{
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				// At this point sreturn is the extracted file name, copied here for the later
				// delete request.
				sxmlfilename = sreturn;
				List<QunzuNumberItem> newlists = new ArrayList<QunzuNumberItem>();
				
				// The file name from the first response is appended to the xmls path to fetch the
				// member list.
				List<QunzuNumberObject> getTxl = QunzuNumberLvService
						.getQunzuNumbers("http://www.smsservice.example/SmsWebService/xmls/"+sreturn+".xml");
				for (QunzuNumberObject infos : getTxl) 
				{
					item = new QunzuNumberItem();
					item.phonenumber = infos.getSphonenumber();
					item.name = infos.getSname();
					newlists.add(item);
				}
				Message msg = new Message();
				msg.what = 1;    //消息(一个整型值)
				msg.obj = newlists;
				myHandler_u.sendMessage(msg);

			} catch (Exception e) {
				// Any failure, including an unreadable file, goes to case 0, which shows the error
				// text and closes the spinner.
				myHandler_u.sendMessage(myHandler_u.obtainMessage(0, "err is :" + e.toString()));
			}
		}
	};
	/**
	 * 在主线程里面处理消息并更新UI界面
	 */
	Handler myHandler_u = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AddqzNumber.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				pd.dismiss();
				break;
			case 1:
				// The list is refilled in place rather than replaced, because it is the object
				// handed to the adapter in onCreate.
				lists.clear();
				lists.addAll((List<QunzuNumberItem>) msg.obj);
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
				if(lists.size()==0)
				{
					Toast.makeText(AddqzNumber.this, "没有记录。", Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
				// The server file is deleted only after a successful display; on failure it is
				// left in place.
				new Thread(networkTask_delete).start(); //删除服务器端生成的xml文件
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Sends the saved file name; the reply reaches myHandler_delete whether or not the status is
	 * 200, while exceptions are only printed.
	 */
	Runnable networkTask_delete = new Runnable() {
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				String url="http://www.smsservice.example/SmsWebService/DeleteXml.asmx/delete_xmlfile";
				//提交地址
				HttpPost request = new HttpPost(url);
				//生成一个表单对象集合（其实内部就是一个List<NameValuePair>）
				List<NameValuePair> reqParam = new ArrayList<NameValuePair>();
				BasicNameValuePair paramPost;//我们的参数1
				paramPost = new BasicNameValuePair("xmlfilename", sxmlfilename);
				reqParam.add(paramPost);//有多少参数，就add多少次
				request.setEntity(new UrlEncodedFormEntity(reqParam, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response=httpClient.execute(request);
				if (response.getStatusLine().getStatusCode()== HttpStatus.SC_OK) 
				{
					sreturn = EntityUtils.toString(response.getEntity());
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", sreturn);
					msg.setData(data);
					myHandler_delete.sendMessage(msg);//请求返回成功则发送回去
				}
				else {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", sreturn);
					msg.setData(data);
					myHandler_delete.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Handler myHandler_delete = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// A new Message has what 0, so every reply from networkTask_delete lands here and
			// dismisses the dialog again.
			case 0:
				pd.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
	Handler myHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 1: 
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
				new Thread(networkTask_delete).start(); //删除服务器端生成的xml文件
				break;
			}
			super.handleMessage(msg);
		}
	};
	private void initList() 
	{
		new Thread(networkTask_init).start(); 
	}
	
	Handler GetDataHandler_AddQunzuNumber = new Handler()
	{
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			Bundle data=msg.getData();
			sreturn = data.getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			if(sreturn.length()>0 && !sreturn.equals("orignal"))
			{
				// Worked case: if numbers B and C are checked, del sends B; on B's reply C is
				// removed from the queue and sent here; on C's reply the queue is empty, so the
				// toast shows and the list reloads.
				if (!sdelnumbers.isEmpty()) //逐个删除勾选的号码
				{
					sphonenumber = sdelnumbers.remove(0);
					new Thread(new GetDataNetWorkHandler_AddQunzuNumber()).start();
					// Returning here keeps the spinner up until the last queued number has been
					// processed.
					return;
				}
				Toast.makeText(AddqzNumber.this, "处理完毕.", Toast.LENGTH_SHORT).show();
				// The reload reuses the whole load chain, which deletes its own server file at the
				// end.
				Thread qunzunumber_show = new Thread(new GetDataNetWorkHandler_GetQunzuNumber());
				qunzunumber_show.start();
			}
			else
			{
				// On failure the rest of the queue is dropped, so the next del starts from an
				// empty queue.
				sdelnumbers.clear();
				Toast.makeText(AddqzNumber.this, "亲，网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
		}
	};
	
	/**
	 * Click handler for adding a member; both the number and the name must be non-empty.
	 */
	public void addnew(View v)
	{
		sphonenumber= ed_phonenumber.getText().toString();
		sname=ed_name.getText().toString();
		if(sphonenumber.length()==0 || sname.length()==0)
		{
			Toast.makeText(AddqzNumber.this, "请输入手机号码或名称。", Toast.LENGTH_SHORT).show();	
		}
		else
		{
			// A fresh dialog replaces pd so that the handlers dismiss this one.
			pd=new ProgressDialog(this,R.style.dialog);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setMessage("处理中……");
			pd.getWindow().setGravity(Gravity.BOTTOM);
			pd.show();
			
			saddordel="add";
					
			Thread qunzunumber_add = new Thread(new GetDataNetWorkHandler_AddQunzuNumber());
			qunzunumber_add.start();
		}
	}
	public void del(View v)
	{
		// Collects the phone numbers of every checked row, in list order, into the delete queue.
		for ( int i = 0 ; i < lists.size(); i ++)
		{
			QunzuNumberItem number = lists.get(i);
			// Delete requests send the fixed sname "s" instead of the text in the name field.
			sname="s";
			saddordel="del";
			if (number.checked)
			{
				sdelnumbers.add(number.phonenumber);
			}
		}
		if (sdelnumbers.isEmpty())
		{
			Toast.makeText(AddqzNumber.this, "请选择要删除的号码。", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the first number is sent now; the rest are sent one by one from
		// GetDataHandler_AddQunzuNumber, so only one request runs at a time.
		sphonenumber = sdelnumbers.remove(0);
		pd=new ProgressDialog(this,R.style.dialog);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);
		pd.setMessage("处理中……");
		pd.getWindow().setGravity(Gravity.BOTTOM);
		pd.show();
		saddordel="del";
		Thread qunzunumber_add = new Thread(new GetDataNetWorkHandler_AddQunzuNumber());
		qunzunumber_add.start();
	}
	
    private class GetDataNetWorkHandler_GetQunzuNumber implements Runnable
    {
        /**
         * POSTs the group id as sid. A non-200 status sends a null sreturn, which GetXmlValue
         * turns into "orignal" and so into the failure toast.
         */
        public void run()
        {
            try
            {
                String url="http://www.smsservice.example/SmsWebService/GetQzNumbers.asmx/getqznumbers";
                HttpPost request = new HttpPost(url);
                List<NameValuePair> reqParam = new ArrayList<NameValuePair>();
                BasicNameValuePair paramPost;//我们的参数1
                paramPost = new BasicNameValuePair("sid", sqzid);
                reqParam.add(paramPost);
                request.setEntity(new UrlEncodedFormEntity(reqParam, HTTP.UTF_8));
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response=httpClient.execute(request);
                if (response.getStatusLine().getStatusCode()== HttpStatus.SC_OK) 
				{
                	sreturn = EntityUtils.toString(response.getEntity());
                	Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("sreturn", sreturn);
                    msg.setData(data);
                    GetDataHandler_GetQunzuNumber.sendMessage(msg);
                }
				else {
					Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("sreturn", null);
                    msg.setData(data);
                    GetDataHandler_GetQunzuNumber.sendMessage(msg);
				}
            }
            catch(Exception e)
            {
                e.printStackTrace();
                GetDataHandler_GetQunzuNumber.sendEmptyMessage(0);
            }
        }
    }
  //添加或删除企信通通讯录成员
    private class GetDataNetWorkHandler_AddQunzuNumber implements Runnable
    {
        /**
         * Sends whatever sphonenumber, sname, sqzid and saddordel hold when the thread runs, so
         * callers must set them before start; the result goes to GetDataHandler_AddQunzuNumber.
         */
        public void run()
        {
            try
            {
                String url="http://www.smsservice.example/SmsWebService/QuzuAddNewPhonenumber.asmx/quzuaddnewphonenumber";
                HttpPost request = new HttpPost(url);
                List<NameValuePair> reqParam = new ArrayList<NameValuePair>();
                BasicNameValuePair paramPost;//我们的参数1
                paramPost = new BasicNameValuePair("sphonenumber", sphonenumber);
                reqParam.add(paramPost);
                paramPost = new BasicNameValuePair("sname", sname);
                reqParam.add(paramPost);
                paramPost = new BasicNameValuePair("sqzid", sqzid);
                reqParam.add(paramPost);
                paramPost = new BasicNameValuePair("saddordel", saddordel);
                reqParam.add(paramPost);
                request.setEntity(new UrlEncodedFormEntity(reqParam, HTTP.UTF_8));
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response=httpClient.execute(request);
                if (response.getStatusLine().getStatusCode()== HttpStatus.SC_OK) 
				{
                	sreturn = EntityUtils.toString(response.getEntity());
                	Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("sreturn", sreturn);
                    msg.setData(data);
                    GetDataHandler_AddQunzuNumber.sendMessage(msg);
                }
				else {
					Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("sreturn", null);
                    msg.setData(data);
                    GetDataHandler_AddQunzuNumber.sendMessage(msg);
				}
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // The empty message carries no data, so the handler reads null and reports the
                // network error.
                GetDataHandler_AddQunzuNumber.sendEmptyMessage(0);
            }
        }
    }
}
