/*
 * Takes one location fix per start with the Baidu location SDK, texts the location to the numbers
 * held in PalData and posts it to a web service. onStartCommand records the request time and user
 * id and posts START to a background HandlerThread, where getLoc starts the location client.
 * MyLocationListener stores the coordinates, radius and description in fields, stops the client
 * and posts SEND, so SendSms and WriteData run on that same worker thread reading those fields.
 * GPS fixes are turned into an address by an asynchronous reverse geocode, network fixes use the
 * SDK's address. onDestroy posts STOP, which quits the worker looper.
 */
package cn.alrelio.hushenbao;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SosLocationService extends Service {

	/**
	 * Static, so one client is shared across instances; each getLoc call replaces it with a new
	 * one.
	 */
	private static LocationClient mLocationClient = null;

	private static final String FILE_NAME = "saveUserNamePwd_xmkx";
	public static final int MAX_PROGRESS = 100;
	private static final int START = 0;
	private static final int STOP = 1;
	private static final int SEND = 2;
	private Handler handler;
	private Looper looper;
	public NotificationManager PALnotificationManager;
	public Double La;
	public Double Lo;
	public String SLocation;
	public TextView Slat;
	public TextView Slot;
	public Double dla;
	public Double dlo;
	public Date dt;
	public TextView exit;
	public SimpleDateFormat format;
	private float fr;
	public int iCount;
	public int ir;
	public boolean isNETOK;
	MyLocationData locData;
	private BDLocation location;
	public TextView logMsg;
	public GeofenceClient mGeofenceClient;
	public TextView mLocationResult;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	private long mtime;
	private NotificationManager nMgr;
	public String pla;
	public String plo;
	LatLng point;
	public String s_get_routineid;
	public String s_weixing_address;
	public String sdt;
	private String sgetadd;
	public String sla;
	public String slo;
	private String slocation;
	public String smes;
	public String snowdt;
	public String sr;
	public String sreturn;
	public String sroutineid;
	public String str;
	public String suserid;
	public TextView trigger;
	public MapView mapView = null;
	private Double mLat1 = 0.0;
	private Double mLon1 = 0.0;
	private Intent intent1 = new Intent("cn.alrelio.hushenbao.RECEIVER");

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// suserid is overwritten from the start intent in onStartCommand, and WriteData reads the
		// routine id from PalData rather than from sroutineid.
		suserid = "sys-userid";
		sroutineid = "sys-routineid";
		// START, SEND and STOP all run in order on this one thread's queue, keeping SMS and HTTP
		// work off the main thread.
		HandlerThread thread = new HandlerThread("PALTimerService", 5);
		thread.start();
		looper = thread.getLooper();
		handler = new ServiceHandler(looper);
		PALnotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	private int progress = 0;

	/**
	 * Sends the text of PalData.getSosLocation() to each entry of the semicolon-separated
	 * PalData.getJkwnumbers(), e.g. "111;222" gives two recipients, pausing 500 ms before each.
	 * Text longer than 70 characters, the single-message limit for non-GSM-alphabet text, is split
	 * with divideMessage and each part sent separately. Always returns 0.
	 */
	public int SendSms(){
		smes = PalData.getSosLocation().toString();
		String number = PalData.getJkwnumbers();
		String[] numberlist = number.split(";");
		SmsManager smsManager=SmsManager.getDefault();
		for(String unumber : numberlist) 
		{
			try {
				Thread.sleep(500);
				if(smes.length()>70) {
					List<String> divideContents = smsManager.divideMessage(smes); 
					for (String text : divideContents) { 
						smsManager.sendTextMessage(unumber, null, text, null, null); 
					} 
				}else{
					smsManager.sendTextMessage(unumber, null, smes, null, null);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	/**
	 * Each call builds a new client, registers the listener and applies InitLocation's options
	 * before start; the fix arrives later and asynchronously in MyLocationListener.
	 */
	public void getLoc() throws ClientProtocolException, IOException{					
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		InitLocation();
		mLocationClient.start();
	}

	/**
	 * Posts the fields set by the listener (sla, slo, sr, SLocation) together with the request
	 * time from onStartCommand as a UTF-8 form; the response is not read, and network errors
	 * propagate as IOException to ServiceHandler.
	 */
	public void WriteData() throws ClientProtocolException, IOException{
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String url = "http://location.example/WebService/writedata.asmx/WriteLocation";
		HttpPost httpRequest = new HttpPost(url);
		List <NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sla",sla));
		params.add(new BasicNameValuePair("slo",slo));
		params.add(new BasicNameValuePair("sdt",snowdt));
		params.add(new BasicNameValuePair("slocation", SLocation));
		params.add(new BasicNameValuePair("suserid", suserid));
		params.add(new BasicNameValuePair("sroutineid", PalData.getRoutineid()));
		params.add(new BasicNameValuePair("sr", sr));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.execute(httpRequest);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public String gettimest(long x){
		String timestra;
		// A zero timestamp gives the literal "0" instead of a formatted date.
		if(x!=0){
			timestra = DateFormat.format("yyyy-MM-dd kk:mm:ss", x).toString();
		}else
		{
			timestra = "0";
		}

		return timestra;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The request time is taken before any fix is requested and is later sent as sdt and
		// written to the log.
		long mtime = System.currentTimeMillis();
		snowdt = gettimest(mtime);
		// The start intent must carry extras with "userid"; START_NOT_STICKY means the system does
		// not restart the service with a null intent after killing it.
		Bundle bundle = intent.getExtras();
		suserid = bundle.getString("userid");
		handler.sendEmptyMessage(START); // 交给工作线程处理
		return START_NOT_STICKY;
	}

	/**
	 * Runs on the worker thread via STOP; after the looper quits, later messages to handler are
	 * not processed.
	 */
	public void stop() {
		PALnotificationManager.cancel(0);
		looper.quit();
	}

	private class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case START:
				try {
					// getLoc returns at once; SEND is posted later by the listener, not here.
					getLoc();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			case STOP:
				stop();
				break;
			case SEND:
				// The SMS goes out before the web post, so a failed post does not stop the texts.
				SendSms();
				try {
					WriteData();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// STOP is queued behind any pending START or SEND, so those run first.
		handler.sendEmptyMessage(STOP);
	}

	/**
	 * 反地理编码获取地点描述信息
	 * @param latLng
	 */
	private void reverseGeoCode(LatLng latLng) {
		// Reset before the lookup; the result arrives asynchronously in the listener below, which
		// is where SLocation is set for GPS fixes.
		s_weixing_address = "";
		GeoCoder geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// 只使用反地理编码的结果
			}
			// 反地理编码的检索结果在onGetReverseGeoCodeResult()的参数中，
			//使用ReverseGeoCodeResult类的getAddress()获取到地址的描述
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					// A null result or any error code yields a fixed "no description" text, so
					// SLocation is always set once the callback runs.
					s_weixing_address = "没有获取到位置描述";
				} else {
					s_weixing_address = result.getAddress();
				}
				SLocation = "卫星定位:"+s_weixing_address;

			}
		};

		geoCoder.setOnGetGeoCodeResultListener(listener);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setProdName("爬山虎护身宝");// 设置产品线名称
		int span = 1000;
		try {
			// Parsing "500" always succeeds, so the 1000 default applies only if this string fails
			// to parse.
			span = Integer.valueOf("500");
		} catch (Exception e) {
		}
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为500ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
	/**
	 * 实现实位回调监听
	 */
			public class MyLocationListener implements BDLocationListener {
				/**
				 * Handles one fix: records the radius and coordinates as strings for WriteData,
				 * builds a log line, sets SLocation by fix type, stores it in PalData and hands
				 * off to the worker thread.
				 */
				@Override
				public void onReceiveLocation(BDLocation location) {
					fr = location.getRadius();
					ir = (int) location.getRadius();
					// The radius is truncated to an int before formatting, e.g. 35.7 becomes "35".
					sr = String.valueOf(ir);
					StringBuffer sb = new StringBuffer(256);
					sb.append("BdiDu time : ");
					sb.append(location.getTime());
					sb.append("||MobileRquestTime:"+snowdt);
					sb.append("|| error code : ");
					sb.append(location.getLocType());
					sb.append("||latitude : ");
					La = location.getLatitude();
					pla = La.toString();
					sla = pla;
					sb.append(sla);
					sb.append("||lontitude : ");
					Lo = location.getLongitude();
					plo = Lo.toString();
					slo = plo;
					sb.append(slo);
					sb.append("||radius : ");
					sb.append(location.getRadius());
					// Only GPS and network fix types set SLocation; any other type leaves the
					// previous value in place.
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						sb.append("\nspeed : ");
						sb.append(location.getSpeed());// 单位：公里每小时
						sb.append("\nsatellite : ");
						sb.append(location.getSatelliteNumber());
						sb.append("\ndirection : ");
						sb.append("\naddr : ");// 获取详细地址信息
						sb.append(location.getAddrStr());
						mLat1 = La;
						mLon1 = Lo;
						point = new LatLng(mLat1, mLon1);
						reverseGeoCode(point);
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						sb.append("\naddr : ");
						sb.append(location.getAddrStr());
						// Overwritten a few lines later by the same address with the base-station
						// prefix.
						SLocation = location.getAddrStr();
						//save operator : 电信、移动、联通
						sb.append("\noperationers : ");
						sb.append("基站定位"+location.getOperators());
						SLocation = "基站定位" + location.getAddrStr();
					}
					// SendSms reads the location text from PalData, not from this field.
					PalData.setSosLocation(SLocation);
					Log.i("BaiduLocationApiDem", sb.toString());
					// Stopping after the first fix keeps each start to one batch of texts; the 500
					// ms scan span would otherwise repeat this callback.
					mLocationClient.stop();
					handler.sendEmptyMessage(SEND); // 交给工作线程发短信、写位置
				}
			}
}
