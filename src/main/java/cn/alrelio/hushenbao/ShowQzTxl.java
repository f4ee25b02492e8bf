/*
 * Shows the groups for the saved dwid and returns the checked ones to the caller as an activity
 * result. onCreate reads the saved user data and, if a network is present, starts a POST.
 * GetXmlValue unwraps that POST's XML reply into a file name. networkTask_init then loads that XML
 * file into lists, myHandler_u binds the adapter, and networkTask_delete asks the server to delete
 * the file. Worker threads and handlers share sreturn, sxmlfilename, lists and pd_jkw, so each
 * step must run only after the previous handler has stored its value. ok and onBackPressed end the
 * screen with result code GET_QXTXL.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.example.listview_net.MqunzuAdapter;
import com.example.listview_net.QunzuItem;
import com.example.listview_net.QunzuObject;
import com.example.test.IfHasNet;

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
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShowQzTxl extends Activity {
	private ListView listNet;
	private Button bt,bt_refresh;
	private Button bt_no;
	/**
	 * Backing list for adapter; networkTask_init clears and refills it, and showok and ok read
	 * each item's checked flag.
	 */
	private List<QunzuItem> lists;
	private QunzuItem item;
	private MqunzuAdapter adapter;
	private Handler handler;
	/**
	 * Same name as the preferences file read in onCreate, where the literal is written out again.
	 */
	public static final String FILE_NAME = "saveUserNamePwd_xmkx";
	/**
	 * Static and shared across threads: first the raw server reply, then the value GetXmlValue
	 * unwraps from it, which networkTask_init uses as the XML file name; later replies overwrite
	 * it.
	 */
	private static String sreturn;
	public String suserid,sstate,s_token,snicheng,sdqts;
	public String sxuniname;
	/**
	 * sxmlfilename is the file name copied by networkTask_init, so networkTask_delete still names
	 * the loaded file after sreturn changes; sget starts empty in onCreate and collects the ids of
	 * checked items in ok.
	 */
	private String sxmlfilename,sget;
	public String sdwid;
	/**
	 * Result code passed to setResult by both ok and onBackPressed, so the caller can tell this
	 * screen's reply apart.
	 */
	public final int GET_QXTXL = 7;
	private String snettype;
	/**
	 * Comma-joined names of checked groups, built by ok; it stays null if no item was checked.
	 */
	private String sgetqzname;
	private String sgetitem;
	/**
	 * Loading spinner, created only when a network is present and dismissed by the reply, error
	 * and list handlers.
	 */
	private ProgressDialog pd_jkw;
	private CheckBox ck_all;
	/**
	 * Static; reset to empty in onCreate, set by the item click listener and sent as sid by
	 * GetDataNetWorkHandler_update.
	 */
	private static String s_userid,s_target_userid;
	private int checkNum;
	private Button bt_ok;
	LatLng p1,p2;
	public String sr;
	
	 
	private LocationClient mLocationClient;
	private ProgressBar pb;
	private ProgressBar pb_run;
	private TextView tvtip;
	private MapView mMapView;
	private TextView tv,tv2,tv_location_wjk;
	private LinearLayout layout_select_user;
	private ImageButton bt_set_routine;
	private ListView lv_routine;
	private ListView lv;
	private ImageButton ibtn;
	private BaiduMap mBaiduMap;
	private int ir;
	private Double dr;
	private String sreback;
	private LinearLayout layout_settime;
	private ImageView iv,iv_duigou,iv_duigou_number;
	private LinearLayout layout_kankan,layout_wjk,layout_jkw,layout_number;
	private static SimpleAdapter adapter_routine;
	private static String sreturn_location,sreturn_userinfo;
	
	
	private boolean isFirstLoc = true;
	public String AllFiles;
	private List<LatLng> pointstwo = new ArrayList<LatLng>();
	LatLng point;
	public List<LocationObj> getlocations;
	private Handler handler_routine;
	private ImageView iv_jiange;
	
	public String s_return_location,s_selected_routineid;
	private BitmapDescriptor bitmap;
	public Boolean bl,bl_qxqf;
	private Marker marker;
	private int ifirst=0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qunzutxl);
		listNet = (ListView) findViewById(R.id.listView1);
		sget="";
		
		s_target_userid = "";
		checkNum=0;

		bt_ok = (Button) findViewById(R.id.bt_ok);
		
		// 取得用户信息
				SharedPreferences sharedPreferences = getSharedPreferences("saveUserNamePwd_xmkx", Activity.MODE_PRIVATE);
				// Missing keys read as empty strings; sdwid is later posted as dwid to choose the
				// group list.
				suserid = sharedPreferences.getString("username", "");
				sstate = sharedPreferences.getString("state", "");
				s_token = sharedPreferences.getString("token","");
				snicheng = sharedPreferences.getString("nicheng", "");
				sdwid = sharedPreferences.getString("dwid", "");				
				sxuniname = sharedPreferences.getString("xuniname", "");
				sdqts = sharedPreferences.getString("dqts", "");
				
				
				// 判断是否联网
				IfHasNet ifhasnet = new IfHasNet();
				snettype = ifhasnet.getCurrentNetType(getApplicationContext());
				// getCurrentNetType reports no connection as the text "null", so this compares
				// strings, not a null reference.
				if (snettype.equals("null")) {
					Toast.makeText(this, "亲，没联网哟", Toast.LENGTH_LONG).show();
				}else{					
					pd_jkw = new ProgressDialog(this);
					pd_jkw.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd_jkw.setCancelable(true);												
					pd_jkw.setMessage("加载中……");
					pd_jkw.show();
					// The request runs off the UI thread; its reply comes back through
					// GetDataHandler_u.
					Thread getdataThread_u = new Thread(new GetDataNetWorkHandler_u());
					getdataThread_u.start();					
				}
						
				// Building lists after starting the thread is still in time: the handlers were
				// created on the main thread, so their messages are processed only after onCreate
				// returns.
				lists = new ArrayList<QunzuItem>();
				adapter = new MqunzuAdapter(this, lists);
				
					
					listNet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
							// Reads the tapped row's name and checkbox; the local sget hides the
							// field of the same name, so the selection that ok builds is
							// untouched.
							TextView textview = (TextView) view.findViewById(R.id.qzname);
				            String sget = textview.getText().toString();
				            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
				            if (cb.isChecked()) {
							 Toast.makeText(ShowQzTxl.this, "HERE" + sget, Toast.LENGTH_SHORT).show();						
							}	
				            // Every tap sets the target id to three spaces, whichever row was
				            // tapped.
				            s_target_userid ="   ";
											
						}
					});
					    
	}
	private void init() {
			
		
	}

	private void initList() {
		
		// 启动读取数据线程
		new Thread(networkTask_init).start();
	
		
	}

	

	protected void onDestroy() {
		
		super.onDestroy();
	}
	

/**
 * Wraps the string's ISO-8859-1 bytes, one byte per char for code points up to 255.
 */
public static InputStream StringTOInputStream(String in) throws Exception  {


 ByteArrayInputStream is = new ByteArrayInputStream(in.getBytes("ISO-8859-1"));
 return is;
}

        
/**
 * Returns the text of the last <string> element; for example "<string>abc</string>" gives "abc".
 * Null or blank input, or a document without <string>, gives the marker "orignal". A parse or read
 * failure gives the exception text. Callers test for these markers.
 */
public String GetXmlValue(String xmlStr) 
{
	String s = "orignal";
	ByteArrayInputStream tInputStringStream =null;
	if(xmlStr != null && !xmlStr.trim().equals(""))
	{
		// On Android the default charset is UTF-8, which matches the encoding given to the parser
		// below.
		tInputStringStream =  new ByteArrayInputStream(xmlStr.getBytes());
	}
	else return s;
	XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例 
	try {


		

parser.setInput(tInputStringStream, "UTF-8");  

int eventType = parser.getEventType(); 
while (eventType!=XmlPullParser.END_DOCUMENT) {  
 switch(eventType){  		
 case XmlPullParser.START_DOCUMENT:  
         break;  
 case XmlPullParser.START_TAG:  			
	 
     // Tag names compare case-insensitively; nextText leaves the parser on the end tag, so the
     // next() below continues after it.
     if (parser.getName().equalsIgnoreCase("string")) {  
     	s = parser.nextText();			    	     			    			
     }  
        break;  
 case XmlPullParser.END_TAG:  
	
         break;  
 default:
	 break;
 } 
 eventType= parser.next();  
}  

		        
        tInputStringStream.close();         
       
        	        	
	} catch (XmlPullParserException e) {  
		s = e.toString();			
    } catch (IOException e) {  
    	s = e.toString();			
    }
	return s;
} 

//得到sreturn 转换的Xml数据。再处理。。。。
Handler GetDataHandler_u = new Handler() {  
	@Override
	@SuppressLint("HandlerLeak") public void handleMessage(Message msg) { 
    //以下代码为接收到消息后进行的UI操作
   
    sreturn =msg.getData().getString("sreturn");				
    // Replaced in place, so sreturn now holds the unwrapped file name that networkTask_init reads.
    sreturn = GetXmlValue(sreturn);
    // Rejects the empty result, the "orignal" marker and exception text. A failed request sends a
    // null or missing "sreturn", which GetXmlValue turns into "orignal", so it also takes the else
    // branch.
    if(sreturn.length()>0 && !sreturn.equals("orignal") && !sreturn.contains("Exception")){
        	initList();	   	
		}else{
			pd_jkw.dismiss();
			Toast.makeText(ShowQzTxl.this, "亲，网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		}
    
    
	}  
	
};


private class GetDataNetWorkHandler_u implements Runnable{
	
	/**
	 * Posts dwid to the group service and always answers GetDataHandler_u: with the body on status
	 * 200, otherwise with a null entry.
	 */
	public void run()
	{		
		try{		
	        //请求的地址
			String url = "http://sms.example/SmsWebService/Getqunzu.asmx/mobgetgroup";
			
			 HttpPost request = new HttpPost(url);
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
	            params.add(new BasicNameValuePair("dwid", sdwid));
	            
	      
	            
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
	                    params, "UTF-8");
	            //设置请求参数
	            request.setEntity(entity);
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpResponse response = httpClient.execute(request);
				
			if(response.getStatusLine().getStatusCode()==200){//判断是否请求成功，如果状态这等于HttpStatus.SC_OK表示成功，否则表示失败，
				//使用getEntity方法获得返回结果
				sreturn = EntityUtils.toString(response.getEntity());
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("sreturn", sreturn);
				message.setData(bundle);
				GetDataHandler_u.sendMessage(message);  
			}else{
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("sreturn", null);
				message.setData(bundle);
				GetDataHandler_u.sendMessage(message);  
			}			  
		}catch(Exception e){
			e.printStackTrace();
			// An empty message has no "sreturn" entry, so the handler reads null, gets "orignal"
			// and shows the network error.
			GetDataHandler_u.sendEmptyMessage(0);
		}
	}
};

//读取网站上的xml数据
Runnable networkTask_init = new Runnable() {
	public void run() {
		try{
			// Copied here because later requests overwrite sreturn before the delete runs.
			sxmlfilename = sreturn;
			// Runs on the worker thread; the adapter is told of the change only later, in
			// myHandler_u.
			lists.clear();
			// The unwrapped reply becomes the last path part; a reply of abc loads
			// .../xmls/abc.xml.
			List<QunzuObject>  getmessage=ShowQunXmlService.getxml("http://sms.example/SmsWebService/xmls/"+sreturn+".xml");
			for(QunzuObject infos : getmessage) {
        	    item = new QunzuItem();
        	    item.name = infos.getSqunzuname();
        	          item.id = infos.getQuzuid();        	          
        	    lists.add(item);
        	}
			
          //更新UI，刷新listview
			Message message = new Message();
            // what 1 is the only case myHandler_u acts on.
            message.what = 1;
			myHandler_u.sendMessage(message);
            
    } catch(Exception e){
        // Final copy so the Runnable posted to the UI thread can capture it.
        final String serr = e.toString();
        // Toast 只能在UI线程显示
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ShowQzTxl.this, "err is :"+serr, Toast.LENGTH_SHORT).show();
                pd_jkw.dismiss();
            }
        });
    }	
	}
};

Handler myHandler_u = new Handler() {  
    		public void handleMessage(Message msg) {
    			
             switch (msg.what) {
             case 1:
            	 adapter.notifyDataSetChanged();
            	 
            	 // The adapter is attached only now, after the list has been filled.
            	 listNet.setAdapter(adapter);  //到此主列表显示结束。
            	 // An empty list still gets the adapter and still triggers the delete.
            	 if(lists.size()==0){
            		 Toast.makeText(ShowQzTxl.this, "没有新消息。", Toast.LENGTH_SHORT).show();
            		 pd_jkw.dismiss();
            	 }
            	 pd_jkw.dismiss();
            	 
            	 // The file is deleted only after a successful load; a failure in networkTask_init
            	 // never reaches this line.
            	 new Thread(networkTask_delete).start();
             
                 break;
             }
             
             super.handleMessage(msg);
         }
};


//删除网站的xml文件
Runnable networkTask_delete = new Runnable() {
	// Asks the server to delete the file named by sxmlfilename and forwards the reply to
	// myHandler_delete; an exception is only printed, and then no message is sent.
	public void run() {
		try{
		    	
        //请求的地址
        String url = "http://sms.example/SmsWebService/DeleteXml.asmx/delete_xmlfile";
        
        HttpPost request = new HttpPost(url);
        //设置参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("xmlfilename", sxmlfilename));        
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                params, "UTF-8");
        //设置请求参数
        request.setEntity(entity);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(request);
            
            if(response.getStatusLine().getStatusCode()==200){//判断是否请求成功，如果状态这等于HttpStatus.SC_OK表示成功，否则表示失败，
                //使用getEntity方法获得返回结果
                sreturn = EntityUtils.toString(response.getEntity());
                Message message = new Message();
    			Bundle bundle = new Bundle();
    			bundle.putString("sreturn", sreturn);
    			message.setData(bundle);
    			// A new Message has what 0, the case myHandler_delete handles.
    			myHandler_delete.sendMessage(message);    
                        
            }else{
                Message message = new Message();
    			Bundle bundle = new Bundle();
    			bundle.putString("sreturn", sreturn);
    			message.setData(bundle);
    			myHandler_delete.sendMessage(message);
            }

			}catch(Exception e){
				e.printStackTrace();
			}	
	}
};


Handler myHandler_delete = new Handler() {  
 @Override
 public void handleMessage(Message msg) {
     switch (msg.what) {
     case 0:
         
            	 pd_jkw.dismiss();
             
         
         break;
     }
     super.handleMessage(msg);
 }
};



Handler myHandler = new Handler() {  
	@Override
	public void handleMessage(Message msg) {
		
     switch (msg.what) {
     // Binds the adapter and starts the delete like myHandler_u, but leaves the spinner and the
     // empty-list toast alone.
     case 1:
    	 adapter.notifyDataSetChanged();
    	 listNet.setAdapter(adapter);
			new Thread(networkTask_delete).start();
     
         break;
     }
     super.handleMessage(msg);
 }
};

/**
 * Joins name;id of every checked item with no separator between items, so A;1 and B;2 give A;1B;2,
 * and shows it in a toast.
 */
public void showok(View view) {   //显示被选中checkbox 的文字		
	
	String sget = "";
	for (int i = 0; i < lists.size(); i++) {
		QunzuItem qz = lists.get(i);
       
        if (qz.checked) {
        	
        	sget += qz.name+";"+qz.id;
		}
	}
	
	Toast.makeText(this, sget, Toast.LENGTH_SHORT).show();
	
}

/**
 * Collects checked items into comma-separated ids in sget and names in sgetqzname; ids 3 then 5
 * give "3,5". Returns both under GET_QXTXL and closes the screen.
 */
public void ok(View view) {    //选择被选中checkbox 的文字		
	
	
	for (int i = 0; i < lists.size(); i++) {
		QunzuItem qz = lists.get(i);
		
       
        if (qz.checked) {
        	// Testing sget's length decides whether a comma is needed, so the first checked item
        	// starts each list without a leading comma.
        	if(sget.length()>0){
        		
        		sget += ","+qz.id;
        		sgetqzname +=","+qz.name;
        	}else{
        	sget = qz.id;
        	sgetqzname = qz.name;
        	}
		}
	}
	
	//这时sget 是选中项的群组id。	
	    Toast.makeText(this, "进入企信群发独占模式！",Toast.LENGTH_LONG).show();
	 
	    bl_qxqf=true;
	    // setResult does not start PALMainActivity; the caller receives this Intent with the
	    // result code.
	    Intent intent = new Intent(ShowQzTxl.this, PALMainActivity.class);
				
				intent.putExtra("selectednumbers", sget); //返回sget，选定id
				intent.putExtra("snames", sgetqzname);
				setResult(GET_QXTXL,intent);
				finish();
			
}

/**
 * Cancelling sends empty strings under the same keys, so the caller reads an empty selection.
 */
@Override
public void onBackPressed() {
	
	//取消选择
	
Intent intent = new Intent(ShowQzTxl.this, PALMainActivity.class);
		
		    intent.putExtra("selectednumbers", "");
			intent.putExtra("snames", "");
			setResult(GET_QXTXL,intent);
			finish();
		
		
		// The result is already set before this call, and super.onBackPressed finishes the
		// activity as well.
		super.onBackPressed();
	}

private class GetDataNetWorkHandler_update implements Runnable{
	
	/**
	 * Posts s_target_userid as sid together with sreback to the update service and answers
	 * GetDataHandler_update; an exception is only printed.
	 */
	public void run()
	{		
		try{		
	        //请求的地址
			String url = "http://messages.example/WebService/pal_update_message.asmx/update_message";
			
             HttpPost request = new HttpPost(url);
			
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
	            params.add(new BasicNameValuePair("sid", s_target_userid));
	            params.add(new BasicNameValuePair("sreback", sreback));
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
	                    params, "UTF-8");
	            //设置请求参数
	            request.setEntity(entity);
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpResponse response = httpClient.execute(request);
	            
	            if(response.getStatusLine().getStatusCode()==200){//判断是否请求成功，如果状态这等于HttpStatus.SC_OK表示成功，否则表示失败，
	                //使用getEntity方法获得返回结果
	                sreturn = EntityUtils.toString(response.getEntity());
	                Message message = new Message();
	    			Bundle bundle = new Bundle();
	    			bundle.putString("sreturn", sreturn);
	    			message.setData(bundle);
	    			GetDataHandler_update.sendMessage(message);    			
	            }else{
	                Message message = new Message();
	    			Bundle bundle = new Bundle();
	    			bundle.putString("sreturn", null);
	    			message.setData(bundle);
	    			GetDataHandler_update.sendMessage(message);
	            }
	            
						  
		}catch(Exception e){
			e.printStackTrace();
		}
	}
};



Handler GetDataHandler_update = new Handler() {  
	@Override
	@SuppressLint("HandlerLeak") public void handleMessage(Message msg) { 
    //以下代码为接收到消息后进行的UI操作
   
    sreturn =msg.getData().getString("sreturn");
    			    		
    sreturn = GetXmlValue(sreturn);
    // A reply of "0" counts as success and reloads the group list from the start through
    // GetDataNetWorkHandler_u. Anything else, including the "orignal" marker or exception text, is
    // shown in a toast as it is.
    if(sreturn.equals("0")){
    	//update 得到反馈，开始read 数据：
        //read message
    	Thread getdataThread_u = new Thread(new GetDataNetWorkHandler_u());
        getdataThread_u.start();
		   	
    	  Toast.makeText(getApplicationContext(), "亲，该条消息已处理好。", Toast.LENGTH_SHORT).show();
    }else{
    	//update 失败
    	   Toast.makeText(getApplicationContext(), sreturn, Toast.LENGTH_SHORT).show();		   	   
    }
    
    
	}  
	
};

}
