package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.baidu.mapapi.SDKInitializer;
import com.example.listview_net.ChongZhiAdapter;
import com.example.listview_net.ChongZhiRecordsItem;
import com.example.test.IfHasNet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

public class ChongZhiRecordsActivity extends Activity {

	private ListView listNet;
	private List<ChongZhiRecordsItem> lists;// 数据源
	private ChongZhiAdapter adapter;// 适配器
	private ChongZhiRecordsItem item;// 每网络一项数据
	private String s_userid, sreturn, sxmlfilename,snettype;
	private ProgressDialog pd_get;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhirecords);
			s_userid = getIntent().getExtras().getString("userid");
		listNet = (ListView) findViewById(R.id.chongzhirecords);
		// 初始化列表数据源
		lists = new ArrayList<ChongZhiRecordsItem>();
		adapter = new ChongZhiAdapter(ChongZhiRecordsActivity.this, lists);
		
		
		IfHasNet ifhasnet = new IfHasNet();
		snettype = ifhasnet.getCurrentNetType(getApplicationContext());
		
		
		if (snettype.equals("null"))
		{
			Toast.makeText(ChongZhiRecordsActivity.this, "亲，没联网哟~", Toast.LENGTH_LONG).show();
		}
		else
		{
		pd_get = new ProgressDialog(ChongZhiRecordsActivity.this);
		pd_get.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_get.setCancelable(true);
		pd_get.setMessage("加载中……");
		pd_get.show();
		Thread getdataThread_u = new Thread(new GetDataNetWorkHandler_u());
		getdataThread_u.start();
		}
	}

	private void init() {
	}

	/**
	 * 填充网络列表
	 */
	private void initList() {
			new Thread(networkTask_init).start();
	}

	//解析返回XML中string节点的值
	public String  GetXmlValue(String xmlStr) {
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
	
	Handler GetDataHandler_u = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			 sreturn = GetXmlValue(sreturn);

			if (sreturn.length()>0 && !sreturn.equals("orignal") && !sreturn.contains("Exception")
                    ) {
				initList();
			} else {
				pd_get.dismiss();
				Toast.makeText(ChongZhiRecordsActivity.this, "亲，网络异常，请稍后再试", Toast.LENGTH_LONG).show();
			}
		}
	};

	private class GetDataNetWorkHandler_u implements Runnable {
		public void run() {
			try {
			
				final String uriAPI_u = "http://service.example/WebService/xmkx_get_chongzhirecords.asmx/get_chongzhirecords";
				HttpPost request_u = new HttpPost(uriAPI_u);
				List<NameValuePair> params_u = new ArrayList<NameValuePair>();
				params_u.add(new BasicNameValuePair("suserid",s_userid));
				request_u.setEntity(new UrlEncodedFormEntity(params_u,
						HTTP.UTF_8));
				// ***发出HTTP request***
				HttpResponse response_u = new DefaultHttpClient()
						.execute(request_u);
				// ***若成功，则对反馈讯息做解析
				if (response_u.getStatusLine().getStatusCode() == 200) {
					sreturn = EntityUtils.toString(response_u.getEntity());
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", sreturn);
					msg.setData(data);
					GetDataHandler_u.sendMessage(msg);
				} else {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", null);
					msg.setData(data);
					GetDataHandler_u.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_u.sendEmptyMessage(0);
			}

		}
	}

	// 读取充值记录XML并填充列表
	Runnable networkTask_init = new Runnable() {

		@Override
		public void run() {
			try {

				sxmlfilename= sreturn; 
				List<ChongZhiRecordsObject> getmessage = ChongZhiRecordsService.getMessage("http://service.example/WebService/xmls/"+sreturn+".xml");

					for (ChongZhiRecordsObject infos : getmessage) {
						// 设置XML数据
						item = new ChongZhiRecordsItem();
						item.suserid ="支付者:"+ infos.getChongZhiRen();
						item.stime= infos.getCreattime();
						item.sjine ="￥"+ infos.getChongZhiJine_from();
                       item.url="http://service.example/WebService/images/alipay.jpg";
                       item.szhifugei ="支付给:"+ infos.getZhifugei();
						   item.spayway=infos.getPayway();
						   
						   if (infos.getPayway().startsWith("支付宝"))
						   {
							   item.url="http://service.example/WebService/images/alipay.jpg";
						   }
						   else
						   {
							   item.url="http://service.example/WebService/images/bestpay.jpg";
						   }
						// 添加XML数据
						lists.add(item);
					}

				Message message = new Message();
				message.what = 1;
				myHandler_u.sendMessage(message);
			} catch (Exception e) {
				myHandler_u.obtainMessage(0, "err is :" + e.toString()).sendToTarget();
			}
		}
	};
	Handler myHandler_u = new Handler() {
		// 重写handleMessage()方法，此方法在UI线程运行
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: // 显示网络数据

				adapter.notifyDataSetChanged();
				listNet.setAdapter(adapter);
				new Thread(networkTask_delete).start();
				break;
			case 0:
				pd_get.dismiss();
				Toast.makeText(ChongZhiRecordsActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	Runnable networkTask_delete = new Runnable() {

		@Override
		public void run() {
			try {
				final String uriAPI_u = "http://service.example/WebService/pal_delete_xmlfile.asmx/delete_xmlfile";
				HttpPost request_u = new HttpPost(uriAPI_u);
				List<NameValuePair> params_u = new ArrayList<NameValuePair>();
				params_u.add(new BasicNameValuePair("xmlfilename", sxmlfilename));
				request_u.setEntity(new UrlEncodedFormEntity(params_u,
						HTTP.UTF_8));
				// ***发出HTTP request***
				
				final HttpResponse response_u = new DefaultHttpClient()
						.execute(request_u);
				// ***若成功，则对反馈讯息做解析

				if (response_u.getStatusLine().getStatusCode() == 200) {
					sreturn = EntityUtils.toString(response_u.getEntity());	
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", sreturn);
					msg.setData(data);
					myHandler_delete.sendMessage(msg);
					
				} else {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sreturn", sreturn);
					msg.setData(data);
					myHandler_delete.sendMessage(msg);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler_delete.sendEmptyMessage(0);

			}
		}
	};
	Handler myHandler_delete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:							
					pd_get.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
