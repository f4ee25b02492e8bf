/*
 * Wraps Baidu location services in three parts. A LocationClient is configured for high-accuracy
 * bd09ll fixes with addresses every 500 ms. An asynchronous reverse geocoder turns a point into a
 * labelled address string. A listener labels each fix by its source and passes it to PalData as
 * the SOS location. The text result lives in the shared SLocation field, which both the reverse
 * geocoder and the listener overwrite.
 */
package cn.alrelio.hushenbao;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class GetLocation{
	public static MyLocationListener mMyLocationListener;
	//百度定位时需要的
	private LocationClient mLocationClient; 
	public GeofenceClient mGeofenceClient;
	LatLng point;
	MyLocationData locData;
	// 定位相关
	public MapView mapView = null;
	public int ir;
	public String SLocation,s_get_routineid,s_weixing_address;
	public String suserid,slo,sla,snowdt,sroutineid;
	public Date dt;
	public SimpleDateFormat format;
	public int iCount;
	private String slocation;
	public TextView logMsg;
	public boolean isNETOK;
	public static final int MAX_PROGRESS = 100; 
	private int progress = 0;
	private final static String FILE_NAME = "saveUserNamePwd_xmkx";  
	public NotificationManager PALnotificationManager;
	private final static int START = 0; 
	private final static int STOP = 1; 
	private Looper looper; 
	private Handler handler; 
	private long mtime;
	private String sgetadd;  
	private NotificationManager nMgr;
	private BDLocation location;
	private float fr;
	private Double mLat1 = 0.0;  
	private Double mLon1 = 0.0;
	private Intent intent1 = new Intent("cn.alrelio.hushenbao.RECEIVER");
	public Vibrator mVibrator;
	// UI相关
	public TextView mLocationResult, trigger, exit;
	public Double dlo,dla;
	public String sdt;
	public String pla,plo;
	public String sr, str;
	public String sreturn;
	public Double Lo;
	public Double La;
	public TextView Slot;
	public TextView Slat;
	/**
	 * Only builds the LocationClient, from the application context so it holds no Activity.
	 * InitLocation applies the options and needs this to have run first; nothing here starts the
	 * client.
	 */
	public void getLoc(Context context) throws ClientProtocolException, IOException{
		mLocationClient = new LocationClient(context.getApplicationContext());
	}
	/**
	 * Clears the satellite address, then asks GeoCoder for the address at ptCenter. The reply
	 * arrives later in the listener, so s_weixing_address and SLocation are filled only after this
	 * method returns. They get the address, or a fixed fallback text when the result is null or
	 * carries an error. Forward geocoding results are ignored.
	 */
	private void reverseGeoCode(LatLng ptCenter) {  
		s_weixing_address="";
        GeoCoder geoCoder = GeoCoder.newInstance(); 
        OnGetGeoCoderResultListener  listener = new OnGetGeoCoderResultListener(){
        	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        	      if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
        	          s_weixing_address="没有获取到位置描述";
        	      } else {
        	          s_weixing_address =  result.getAddress();
        	      }
        	     SLocation="卫星定位:"+s_weixing_address;
        		}  
        	public void onGetGeoCodeResult(GeoCodeResult result) {
        		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
        	      } 
        	}
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));  
    } 
	/**
	 * Configures the client with high-accuracy mode, Baidu bd09ll coordinates and address lookup.
	 * The interval starts at 1000 ms and is replaced by the parsed value 500; the empty catch
	 * keeps 1000 only if parsing fails.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02		
		option.setProdName("爬山虎护身宝");// 设置产品线名称
		int span = 1000;
		try {
			span = Integer.valueOf("500");
		} catch (Exception e) {
		}
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为500ms
		option.setIsNeedAddress(true);//返回位置信息
		mLocationClient.setLocOption(option);
	}
	/* 百度定位监听 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// GPS fixes and network fixes get different prefixes. Any other location type leaves
			// SLocation as it was, so the previous text, or null before the first labelled fix, is
			// passed on. PalData receives the value on every callback.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				SLocation="a"+location.getAddrStr();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				SLocation ="基站定位"+ location.getAddrStr();
			}
			PalData.setSosLocation(SLocation);
		}
	}
}
