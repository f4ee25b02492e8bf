package cn.alrelio.hushenbao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Xml;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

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

public class Askloc_lunxun_SERVICE extends Service  {  
   
	public NotificationManager PALnotificationManager;  
	  
	private Timer timer;  
	
	public static final String FILE_NAME = "saveUserNamePwd_xmkx";
	 public String  suserid;	
	 public String sreturn,s_weixing_address,s_get_routineid;
	
	 private static final int START = 0;
	    private static final int STOP = 1;
	
    public boolean isNETOK=false;

    @Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }  
  
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
        if(timer == null){  
            timer = new Timer();  
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 1 * 1000);  
        }  
        return super.onStartCommand(intent, flags, startId);  
    }  
  
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        timer.cancel();  
        timer = null;  
    }  
   
    // 每秒查询一次新消息
    class RefreshTask extends TimerTask {          
        @Override  
        public void run() {        
        	getCount();
        	
        }
    }  

	
    @Override
    public void onCreate() {
		super.onCreate();
		SharedPreferences settingspwd = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		suserid=settingspwd.getString("username", "");
	}
    
	public Date dt;
	public SimpleDateFormat format;
	public String sdt,snowdt,sstate;
	
	public void getCount() {
		Thread getdataThread_newmes = new Thread(new GetDataNetWorkHandler_newmes());
		getdataThread_newmes.start();
	}
	
	 public int iCount;
	 public static final int MAX_PROGRESS =100;
	 public int ir;
	  public String str;
		private float fr;  

		public String gettimest(long ltime) {
			if (ltime != 0) {
				String datetime = DateFormat.format("yyyy-MM-dd kk:mm:ss", ltime).toString();
				return datetime;
			} else
				return "0";

		}
   
		private String sreask;	
	      
		 private LocationClient mLocationClient;
		 public GeofenceClient mGeofenceClient;
		 public Vibrator mVibrator;
		 MyLocationData locData;
		 LatLng point;
		 public MapView mapView = null;
		 public Double La,Lo,dla,dlo;
		 private Handler handler;
		 private Looper looper;
		  
		  public String plo;
          public String pla;
          public String smessagecount,slo,sla;
          public String SLocation,sr;

	//新美问
  	private class GetDataNetWorkHandler_newmes implements Runnable {
		public void run() {
			try {
				
				final String uriAPI = "http://service.example/WebService/FindNewMesPreNotify.asmx/findnewmesprenotify";
				HttpPost request = new HttpPost(uriAPI);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",suserid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// ***发出HTTP request***
				HttpResponse response = new DefaultHttpClient().execute(request);
				// ***若成功，则对反馈讯息做解析
				if (response.getStatusLine().getStatusCode() == 200) {
					sreturn = EntityUtils.toString(response.getEntity());
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", sreturn);
					msg.setData(data);
					GetDataHandler_newmes.sendMessage(msg);
				} else {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", null);
					msg.setData(data);
					GetDataHandler_newmes.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
  	Handler GetDataHandler_newmes = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			if (sreturn.matches("\\d+") && Integer.parseInt(sreturn)>0 )
			{
			  PALshowNotification();
			  bl=true;
			  Thread getdataThread_newmes_update = new Thread(new GetDataNetWorkHandler_newmes_updatepre());
				getdataThread_newmes_update.start();
				
			}
		
		}
	};
	
	//美信通 更新新消息
  	private class GetDataNetWorkHandler_newmes_updatepre implements Runnable {
		public void run() {
			try {
				
				final String uriAPI = "http://service.example/WebService/pal_update_message_prenotify.asmx/update_message_prenotify";
				HttpPost request = new HttpPost(uriAPI);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sid",suserid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// ***发出HTTP request***
				HttpResponse response = new DefaultHttpClient().execute(request);
				// ***若成功，则对反馈讯息做解析
				if (response.getStatusLine().getStatusCode() == 200) {
					sreturn = EntityUtils.toString(response.getEntity());
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", sreturn);
					msg.setData(data);
					GetDataHandler_newmes_updatepre.sendMessage(msg);
				} else {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", null);
					msg.setData(data);
					GetDataHandler_newmes_updatepre.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//美信通 更新新消息
	Handler GetDataHandler_newmes_updatepre = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			if (sreturn.equals("0"))
			{
				
			}
		
		}
	};
	
	public  boolean bl;
 
	  public TextView mLocationResult,trigger,exit;  
	
	  public TextView Slat,Slot,logMsg;
	
	public String sroutineid;
	
	//美信通消息推送
	private void PALshowNotification() {
        
		 String ns = Context.NOTIFICATION_SERVICE;
	     PALnotificationManager = (NotificationManager)getSystemService(ns);
		
		int icon = R.drawable.mxtmnotification;
		 String tickerText = "美8信";
	     Notification notification = new Notification(icon, tickerText,
	                        System.currentTimeMillis());
	     notification.flags |= Notification.FLAG_ONGOING_EVENT;
	     notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	     notification.defaults = Notification.DEFAULT_LIGHTS;
	     notification.flags |= Notification.FLAG_AUTO_CANCEL;
	     notification.defaults = Notification.DEFAULT_SOUND;
	   
	     CharSequence contentTitle="美信";
	     CharSequence contentText="新美信";
	    
	     Intent notificationIntent = new Intent(this, DealMessage.class);
	     
	     Random rnd = new Random();
	     int requestCode = rnd.nextInt();

	     PendingIntent contentItent = PendingIntent.getActivity(this,requestCode,
	              notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                        
	     notification.contentIntent = contentItent; // setLatestEventInfo 已从 SDK 移除
	     notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
	     notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);

	     final int HELLO_ID = 0;

	     PALnotificationManager.notify(HELLO_ID, notification);                
	}
	
	 public static String GetXmlValue(String xmlStr){
	     	String tReturnValue = "orignal";
	     	ByteArrayInputStream tInputStringStream = null;

	     	if (xmlStr != null && !xmlStr.trim().equals("")) {
	     		tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
	     	} else {
	     		return tReturnValue;
	     	}

	     	XmlPullParser parser = Xml.newPullParser();
	     	try {
	     		parser.setInput(tInputStringStream, "UTF-8"); 
	     		int eventType = parser.getEventType();
	     		while (eventType != XmlPullParser.END_DOCUMENT) {
	     			switch (eventType) {
	     			case XmlPullParser.START_TAG:	     				
	     				String tagName = parser.getName();
	     				if(tagName.equalsIgnoreCase("string")){
	     					tReturnValue=parser.nextText();
	     				}	     				
	     				break;
	     			default:	     				
	     				break;
	     			}
	     			eventType = parser.next();
	     		}
	     		tInputStringStream.close();
	     	} catch (XmlPullParserException e) {
	     		tReturnValue = e.toString();
	     	} catch (IOException e) {
	     		tReturnValue = e.toString();
	     	}
	     	return tReturnValue;
     }
	
}
