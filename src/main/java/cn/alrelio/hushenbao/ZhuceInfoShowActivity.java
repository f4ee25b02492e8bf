/*
 * Displays the registration details passed in by the earlier steps and uploads them to a web
 * service when the user taps Next. onCreate reads the phone number, nickname, password and picture
 * from the intent extras, then shows them; the picture is either the literal "no" or a Base64
 * image string. The Next button starts a worker thread that posts all four values. The thread
 * hands the response body back through GetDataHandler_write_userinfo on the UI thread, which uses
 * GetXmlValue to pull out the result code. On "0" the handler saves the credentials, closes this
 * screen and opens PALLogin.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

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
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZhuceInfoShowActivity extends Activity {
	private TextView tv2,tv_phonenumber,tv_nicheng,tv_password;
	private String sphonenumber,snicheng,spassword,sreturn,uploadBuffer;
	private Button bt,bt_next;
	/**
	 * SharedPreferences file that receives the "username", "password" and "nicheng" keys after a
	 * successful registration.
	 */
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";
	private ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_show_allinfo);
		tv_phonenumber=(TextView) findViewById(R.id.phonenumber);
	
		bt=(Button) findViewById(R.id.tv_xieyi);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSeriviceDialog();
			}
		});
		
		img=(ImageView) findViewById(R.id.img);
		tv_nicheng=(TextView) findViewById(R.id.tv_nc);
		tv_password=(TextView) findViewById(R.id.tv_mm);
		Bundle bundle = getIntent().getExtras();
		sphonenumber=bundle.getString("phonenumber");
		spassword=bundle.getString("password");
		snicheng=bundle.getString("nicheng");
		// This same string is sent unchanged as the "spic" form field, so it stays "no" when no
		// picture was chosen.
		uploadBuffer=bundle.getString("picfile");
		if (uploadBuffer.equals("no"))
		{
			img.setImageResource(R.drawable.zxj);
		}
		else
		{
	        // stringtoBitmap returns null when decoding fails, and the ImageView is then simply
	        // left without an image.
	        Bitmap b_test=stringtoBitmap(uploadBuffer);
	        img.setImageBitmap(b_test);
		}
		
		tv_phonenumber.setText(sphonenumber);
		tv_nicheng.setText(snicheng);
		tv_password.setText(spassword);
		
		bt_next=(Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//注册用户信息
				Thread getdataThread_write_userinfo = new Thread(new GetDataNetWorkHandler_write_userinfo());
				getdataThread_write_userinfo.start();

			}
		});
	}
	/**
	 * Created during field initialisation, so it handles messages on the thread that built the
	 * activity. It can receive a bundle holding the response body, a bundle holding null (non-200
	 * status), or an empty message (exception). The last two give a null string, which GetXmlValue
	 * turns into "orignal", so they show the failure toast.
	 */
	Handler GetDataHandler_write_userinfo = new Handler() {
		public void handleMessage(Message msg) {
			sreturn = msg.getData().getString("sreturn");
			// For example, a body of <string>0</string> yields "0" here, and only that value
			// counts as success.
			sreturn=GetXmlValue(sreturn);
			if (sreturn.equals("0"))
			{
				//注册用户成功
				
				//记录用户名和密码
				SharedPreferences sharedPreferences= getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();//获取编辑器
				editor.putString("username", sphonenumber);
				editor.putString("password", spassword);	
				editor.putString("nicheng", snicheng);	
				// commit writes synchronously, so the values are stored before the login screen is
				// started.
				editor.commit();
				
				Toast.makeText(ZhuceInfoShowActivity.this, "注册信息提交成功.", Toast.LENGTH_LONG).show();
				// Finishing first removes this screen from the back stack, so Back from the login
				// screen does not return here.
				finish();
				Intent intent=new Intent(ZhuceInfoShowActivity.this,PALLogin.class);
				startActivity(intent);
			}
			else
			{
				//注册用户失败
				Toast.makeText(ZhuceInfoShowActivity.this, "注册信息提交失败.", Toast.LENGTH_LONG).show();
			}

		}
	};
	
	/**
	 * Reads the four fields directly from the activity; they are set in onCreate before Next can
	 * be tapped. It sends them as a UTF-8 form-encoded POST.
	 */
	private class GetDataNetWorkHandler_write_userinfo implements Runnable {
		public void run() {
			try {
				String url = "http://service.example/WebService/WriteUserinfo.asmx/writeuserinfo";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sphonenumber", sphonenumber));
				params.add(new BasicNameValuePair("snicheng", snicheng));
				params.add(new BasicNameValuePair("spassword", spassword));
				params.add(new BasicNameValuePair("spic", uploadBuffer));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = new DefaultHttpClient().execute(request);
				// Only a 200 status forwards the body; any other status sends null, which the
				// handler treats as failure.
				if (response.getStatusLine().getStatusCode() == 200) {
					sreturn = EntityUtils.toString(response.getEntity());
			
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_write_userinfo.sendMessage(message);

				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_write_userinfo.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An empty message carries no data, so getString("sreturn") in the handler returns
				// null.
				GetDataHandler_write_userinfo.sendEmptyMessage(0);
			}
		}
	}

    /**
     * Returns the text of the last element named "string" (in any letter case), because later
     * matches overwrite s. It returns "orignal" for null or blank input, or when no such element
     * exists, and returns the exception text when parsing fails. Callers therefore compare the
     * result against exact codes.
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
    	                // nextText leaves the parser on the matching end tag, so the parser.next()
    	                // call below continues past it.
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
    
	/**
	 * Decodes standard Base64 into image bytes. It returns null when the string is not valid
	 * Base64 (the exception is caught) or when BitmapFactory cannot decode the bytes.
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型  
        Bitmap bitmap = null;  
        try {  
        	byte[] bitmapArray;
        	bitmapArray = Base64.decode(string, Base64.DEFAULT);  
            bitmap =BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return bitmap;  
	}
	
	/**
	 * Wraps the agreement text in a ScrollView so that long text can scroll inside the dialog. The
	 * OK listener does nothing, and the button's default behaviour closes the dialog.
	 */
	private void showSeriviceDialog() {
		ScrollView sc = new ScrollView(ZhuceInfoShowActivity.this);
		sc.setBackgroundColor(getResources().getColor(R.color.white));
        TextView tv = new TextView(ZhuceInfoShowActivity.this);
        tv.setTextSize(12);
        tv.setText(R.string.jiaose_updata_str);
        sc.addView(tv);
        AlertDialog ad = new AlertDialog.Builder(ZhuceInfoShowActivity.this)
                                                           .setTitle("平安鹿注册用户协议")
		                                                   .setView(sc).setPositiveButton("ok",
                     new DialogInterface.OnClickListener() {
		                         @Override
		                         public void onClick(DialogInterface dialog, int which) {
		                     }
                 }).create();
        ad.show();
	}
    
	
}
