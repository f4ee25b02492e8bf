/*
 * Shows on a Baidu map the answer to a location request named by the "askid" extra. onCreate shows
 * a spinner and starts a worker thread. That thread waits three seconds, posts the id to a web
 * service and passes the raw reply to GetDataHandler_get_re on the main thread. The handler takes
 * the text out of the reply's string element with GetXmlValue. It then either closes the screen,
 * draws a marker and a radius circle through ShowLocMap, or shows a timeout toast and dismisses
 * the spinner.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.listview_net.Item;
import com.example.listview_net.NetAdapter;
import com.example.test.IfHasNet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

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

public class ShowAskLocResult extends Activity {
	private LinearLayout layout;
	private ImageView ivshowon,ivshowoff,iv_askloc;
	private TextView sselected;
	private BitmapDescriptor bitmap;	
	private ListView listNet;
	private NetAdapter adapter;
	private List<Item> lists;
	private Item item;
	private Timer timer;
	private BaiduMap mBaiduMap;
	private MapView  mMapView;
	private Marker marker;
	private Double double_r;
	private int ir,iflag;
	private String snettype,sreturn,sifdoing,saskid,s_userid,s_target_userid,sloc,sweizhi,sla,slo,sr,sflag;
	private ProgressDialog pd_getusers;
	private ProgressDialog pd_insert;
	LatLng p1;
	LatLng p2;
	LatLng  point;
	List<LatLng> pointstwo = new ArrayList<LatLng>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialized before setContentView inflates the layout that holds
		// mapView1.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.showasklocresult);
		Intent intent=this.getIntent();
        Bundle b=intent.getExtras();
        // getExtras is read without a null check, so this screen must be started with an intent
        // that carries the askid string.
        saskid = b.getString("askid");
		mMapView =  (MapView) findViewById(R.id.mapView1);
		bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location_arrows_new);
		pd_insert = new ProgressDialog(this);
		pd_insert.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_insert.setCancelable(true);
		pd_insert.setMessage("加载中……");
		pd_insert.show();
		// The network call runs off the main thread; its one reply message comes back through
		// GetDataHandler_get_re, which also dismisses pd_insert on every branch except a
		// non-numeric coordinate.
		Thread getdataThread_get_re = new Thread(new GetDataNetWorkHandler_get_re());
		getdataThread_get_re.start();	
	}
/**
 * Reverse-geocodes a point and shows the address as a long toast; when IfHasNet reports the net
 * type as the string "null", only the no-network toast appears and no GeoCoder is created.
 */
private void reverseGeoCode(LatLng latLng) {
		
		IfHasNet iftheNet = new IfHasNet();
		 snettype = iftheNet.getCurrentNetType(this.getApplicationContext());
		 if (snettype.equals("null")) {
				Toast.makeText(this, "没有网络连接",
						Toast.LENGTH_LONG).show();
			}
		 else {
		GeoCoder geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
				Toast.makeText(getApplicationContext(),"所示位置："+result.getAddress() , Toast.LENGTH_LONG).show();
			}

		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		// The lookup is asynchronous, so the address arrives later in the listener above, not by
		// the time this method returns.
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}}
	
	/**
	 * Parses latitude, longitude and radius strings, keeps only the whole part of the radius (for
	 * example "25.8" gives 25), adds a marker and a filled circle at the point, then centres the
	 * map there at zoom 18. A non-numeric string throws NumberFormatException from Double.valueOf.
	 */
	private void ShowLocMap(String sla,String slo,String sr){
		Double mLat1 =Double.valueOf(sla);
		Double mLon1=Double.valueOf(slo);
		mBaiduMap = mMapView.getMap();
		double_r = Double.valueOf(sr);
		ir = double_r.intValue();
		LatLng point = new LatLng(mLat1, mLon1);
		OverlayOptions option = new MarkerOptions()
				.position(point).icon(bitmap);
		OverlayOptions ooCircle = new CircleOptions().center(point)
				.radius(ir).fillColor(0xAAFFFFE0);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		mBaiduMap.addOverlay(ooCircle);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
} 
	/**
	 * Puts a marker at the given coordinates and centres the map on it at zoom 18; the circle and
	 * the animated move use the p2 field rather than the new point, the radius is fixed at 30
	 * while get_r is only stored in sr, and get_sdt and get_slocation are not read.
	 */
	private void ShowOnMap(String get_sla,String get_slo,String get_sdt,String get_r,String get_slocation) {
		mBaiduMap = mMapView.getMap();
		marker=null;
		String slgetlo=get_slo;
		String slgetla=get_sla;
		sr=get_r;
		ir= 30;
		Double mLat1 =Double.valueOf(slgetla);
		Double mLon1=Double.valueOf(slgetlo);
		point = new LatLng(mLat1, mLon1);
		p1=point;
		OverlayOptions ooCircle = new CircleOptions().center(p2)
				.radius(ir).fillColor(0xAAFFFFE0);
		mBaiduMap.addOverlay(ooCircle);
		OverlayOptions option1 = new MarkerOptions()
				.position(p1).icon(bitmap);
		marker = (Marker) (mBaiduMap
				.addOverlay(option1));
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(p2);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		MapStatus mMapStatus = new MapStatus.Builder()
				.target(point).zoom(18).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// setMapStatus is applied right after the animation request, so the final camera targets
		// point at zoom 18.
		mBaiduMap.setMapStatus(mMapStatusUpdate);
} 
	 /**
	  * Created on the main thread, so it runs there and may touch views, dialogs and toasts.
	  */
	 Handler GetDataHandler_get_re = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				sreturn = msg.getData().getString("sreturn");
				// GetXmlValue turns a null or blank reply into "orignal", so a non-200 status or
				// the empty message sent after an exception reaches the final else branch.
				sreturn=GetXmlValue(sreturn);
				if(sreturn.trim().equals("1")){
					Toast.makeText(ShowAskLocResult.this, "请求超时，请重新定位。", Toast.LENGTH_SHORT).show();
					pd_insert.dismiss();
					finish();
				}
				else if (sreturn.indexOf(";")>0) {
					String[] ss = sreturn.split(";");
					sla = ss[0].toString();
					slo = ss[1].toString();
					sr = ss[2].toString();
					ShowLocMap(sla,slo,sr);
					pd_insert.dismiss();
					}
				else { 
					sifdoing = "DONE";
					Toast.makeText(ShowAskLocResult.this, "请求超时。"+sreturn, Toast.LENGTH_SHORT).show();
					pd_insert.dismiss();

				}
			}
		};
		/**
		 * Always sends exactly one message to GetDataHandler_get_re, whether the request succeeds,
		 * returns another status or throws.
		 */
		private class GetDataNetWorkHandler_get_re implements Runnable {
			public void run() {
				try {
					Thread.sleep(3000);
					String urlPath = "http://api.example/WebService/pal_getre_askloc.asmx/getre_askloc";
					HttpPost request = new HttpPost(urlPath);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("askid", saskid));
					request.setEntity( new UrlEncodedFormEntity( params,HTTP.UTF_8 )); 
					HttpResponse response = new DefaultHttpClient().execute( request );
					// Any status other than 200 sends a null reply, which the handler treats like
					// an empty one.
					if ( response.getStatusLine().getStatusCode() == 200 ){
						sreturn = EntityUtils.toString( response.getEntity() );
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("sreturn", sreturn);
							message.setData(bundle);
							GetDataHandler_get_re.sendMessage(message);			
					}
					else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("sreturn", null);
						message.setData(bundle);
						GetDataHandler_get_re.sendMessage(message);	
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					// An empty message carries no data, so getData gives an empty bundle,
					// getString returns null and the handler takes the "orignal" path.
					GetDataHandler_get_re.sendEmptyMessage(0);
			}}}
		/**
		 * Returns the text of the last element named "string" (any case) in the reply, for example
		 * "1" from "<string>1</string>". It returns "orignal" for null or blank input or when no
		 * such element exists, and the exception text if parsing or closing fails.
		 */
		public String GetXmlValue(String xmlStr) {
			String s="orignal";
			InputStream tInputStringStream = null;
			if(xmlStr != null && !xmlStr .trim(). equals( "")){
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes()) ;
			}
			else return s;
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
}
