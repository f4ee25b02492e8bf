/*
 * Account step of registration: the user enters a platform account id, and a web service checks
 * whether it is already taken. Tapping Next shows a spinner and starts a worker thread that posts
 * the id. The thread sends the response body to GetDataHandler_ifhas on the UI thread, which uses
 * GetXmlValue to extract the code. "0" continues to ZhuceQixinPassword with the phone number and
 * id, "1" reports that the account is taken, and any other result shows a network-error toast. The
 * spinner is closed in every case. suserid and sreturn are shared between the UI thread and the
 * worker thread.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZhuceQinYzUserid extends Activity {
	private EditText et1;
	private Button bt_get_yzm,bt_next;
	private String sphonenumber,snowdt,suserid,sverycode,sreturn;
	private ProgressDialog pd;
	public  Boolean bl;
	private int i;
	private Timer timer;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobregqixin_yzuserid);
		et1=(EditText) findViewById(R.id.et_userid);
		
		Bundle bundle = getIntent().getExtras();
		sphonenumber=bundle.getString("phonenumber");
		       
		bt_next=(Button) findViewById(R.id.btn_next);
		
		bt_next.setOnClickListener(new OnClickListener() {

	    	public void onClick(View v) {
	
	    		suserid=et1.getText().toString();
	    		
	    		// Only an empty id is rejected here; the length and character rules named in the
	    		// toast are not checked in this code.
	    		if (suserid.length()==0) 
	            { 
	    			Toast.makeText(ZhuceQinYzUserid.this,"请输入平台登录账号，数字或字母组合，长度大于6小于10。", Toast.LENGTH_LONG).show();  
	            }
	    		else
	    		{	    			
				    pd = new ProgressDialog(ZhuceQinYzUserid.this);
				    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				    // Cancelable, so the user can dismiss it with Back; the thread still runs, and
				    // the handler still acts on the reply when it arrives.
				    pd.setCancelable(true);
				    pd.setMessage("验证中……");
				    pd.show();	
	    			
					//检查userid后台是否已经注册
	    			Thread getdataThread_useridifhas = new Thread(new GetDataNetWorkHandler_ifhas());
	    			getdataThread_useridifhas.start();
	    		}
	    	}
	    });
		
	}
	/**
	 * A null body (non-200 status) and an empty message (exception) both become "orignal" in
	 * GetXmlValue, so they fall into the network-error branch.
	 */
	Handler GetDataHandler_ifhas = new Handler() {
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn=GetXmlValue(sreturn);

			// For example, <string>0</string> means the id is free, while <string>1</string> means
			// it is already registered.
			if (sreturn.equals("0")) {
				//该账号系统中不存在，转到下一步
				
	    		Intent intent = new Intent(ZhuceQinYzUserid.this,ZhuceQixinPassword.class);
	    		Bundle bundle = new Bundle();  
	    		bundle.putString("phonenumber", sphonenumber);
	    		bundle.putString("userid", suserid);
	    		intent.putExtras(bundle);
	    		startActivity(intent);
	    		finish();
				
			} 
			else if (sreturn.equals("1")) {
				//亲，此账号已经注册，请重新输入
				Toast.makeText(ZhuceQinYzUserid.this, "亲，此账号已经注册，请重新输入。", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(ZhuceQinYzUserid.this, "亲，网络异常，请稍后再试", Toast.LENGTH_LONG).show();
			}
			// Dismissed after every branch, including the one that finishes the activity, so the
			// spinner never remains open.
			pd.dismiss();	//关闭进度条	
		}
	};
	/**
	 * Posts the id as the single UTF-8 form field "userid", then sends the result to
	 * GetDataHandler_ifhas as a message.
	 */
	private class GetDataNetWorkHandler_ifhas implements Runnable {
		public void run() {
			try {
				String url = "http://service.example/WebService/xmkx_userid_ifhas.asmx/userid_ifhas";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", suserid));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = new DefaultHttpClient().execute(request);
				// Any status other than 200 sends null instead of the body.
				if (response.getStatusLine().getStatusCode() == 200) {
					sreturn = EntityUtils.toString(response.getEntity());
			
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_ifhas.sendMessage(message);

				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_ifhas.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An empty message carries no "sreturn" value, so the handler receives null and
				// shows the network-error toast.
				GetDataHandler_ifhas.sendEmptyMessage(0);
			}
		}
	}	
    /**
     * Returns the text of the last "string" element (any letter case). Null or blank input, or a
     * document without that element, returns "orignal", and a parse failure returns the exception
     * text; none of these equal "0" or "1".
     */
    public String GetXmlValue(String xmlStr) {
    	String s="orignal";
		ByteArrayInputStream tInputStringStream=null;
    	if (xmlStr != null && !xmlStr.trim().equals("")) {
    		tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
        	
    	}
    	// 没有返回内容时不解析
    	if (tInputStringStream == null) {
    		return s;
    	}
        XmlPullParser parser = Xml.newPullParser();    
        try {   	
            parser.setInput(tInputStringStream, "UTF-8");
            	    	
        	int eventType;
       		eventType = parser.getEventType();
    	
    		while (eventType != XmlPullParser.END_DOCUMENT) {    			
    	        switch (eventType) {   	                  	
    	            case XmlPullParser.START_TAG:
    	                if (parser.getName().equalsIgnoreCase("string")) {
    	                // nextText moves the parser to the end tag, so the loop's next() call
    	                // continues past it.
    	                s=parser.nextText();
    	                
    	                }
    	                break;
    	            default:
    	                break;
    	        }
    	        eventType = parser.next();
    		}	
            
            tInputStringStream.close();
        } catch (XmlPullParserException e) {
        	s=e.toString();   
        } catch (IOException e) {
        	s=e.toString();
        }  
        
        return s;
    }
	
}
