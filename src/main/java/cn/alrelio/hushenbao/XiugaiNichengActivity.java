/*
 * Edits the user's nickname. onCreate fills the field from PalData and takes the user id from the
 * starting intent's extras. done checks for a network, shows a spinner and starts a worker that
 * posts the id and the new nickname. The reply reaches GetDataHandler_xiugainicheng on the UI
 * thread, and the text from GetXmlValue decides the outcome: "0" stores the nickname in PalData
 * and closes the screen, while any other text shows a toast. done sets snewnicheng before the
 * thread starts, and both the worker and the handler read it.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.test.IfHasNet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XiugaiNichengActivity extends Activity{

    private EditText et;
    private String s_userid,sreturn,snettype,snewnicheng;
    private ProgressDialog pd;
    private final  int XIUGAI_NICHENG_RESULT=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiugai_nicheng);
        et = (EditText)findViewById(R.id.et_nicheng);
        et.setText(PalData.GET_NICHENG());
        // The activity must be started with extras holding userid; without extras getExtras
        // returns null and this line throws.
        s_userid = this.getIntent().getExtras().getString("userid");

    }

    /**
     * The field is read on each call, so the nickname sent and later stored is the text present at
     * the moment of the tap.
     */
    public void done(View v){
        ///获取EditText值
        snewnicheng = et.getText().toString();
        IfHasNet ifhasnet = new IfHasNet();
        snettype=ifhasnet.getCurrentNetType(getApplicationContext());
        // getCurrentNetType reports no connection as the text "null", so no request is made and
        // only a toast appears.
        if(snettype.equals("null")){
            Toast.makeText(XiugaiNichengActivity.this, "亲，没有网络哟~" ,Toast.LENGTH_LONG).show();

        }else{
            //联网提交
            pd = new ProgressDialog(XiugaiNichengActivity.this);

            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling only hides the dialog; the worker still runs and the handler still
            // receives its message.
            pd.setCancelable(true);
            pd.setMessage("加载中……");
            pd.show();

            // The post runs off the UI thread, and its outcome comes back only through
            // GetDataHandler_xiugainicheng.
            Thread getdataThread_xgnc =new Thread(new GetDataNetWorkHandler_xiugainicheng());//开启提交修改昵称的线程
            getdataThread_xgnc.start();
        }
    }


    Handler GetDataHandler_xiugainicheng=new Handler(){
        // The handler is created as a field on the main thread, so this runs there and can show
        // toasts, finish the activity and dismiss the dialog.
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg)
        {
            // A non-200 status gives a null string, and an exception sends an empty message whose
            // bundle also yields null. GetXmlValue turns both into "orignal", which falls to the
            // last branch as "error.orignal".
            sreturn	=msg.getData().getString("sreturn");
            sreturn = GetXmlValue(sreturn);
            ///返回值为0 修改昵称成功，为1 修改失败，其他：错误信息
            if(sreturn.equals("1")){
                Toast.makeText(XiugaiNichengActivity.this, "亲，修改昵称错误，请重新登录，检查网络." ,Toast.LENGTH_LONG).show();

            }else if(sreturn.equals("0")){
                // PalData is updated only on "0", so a failed attempt leaves the old nickname that
                // onCreate loaded. For example, `<string>0</string>` saves the new text.
                PalData.SET_NICHENG(snewnicheng);
                finish();
            }else{
                Toast.makeText(XiugaiNichengActivity.this, "亲，修改昵称error."+sreturn ,Toast.LENGTH_LONG).show();
            }
            // finish only schedules closing, so the dialog is still showing and is dismissed here
            // on every branch.
            pd.dismiss();
        }
    };

    /**
     * Returns the last string element's text, "orignal" for null or blank input, or the
     * exception's toString when parsing fails, so the handler always gets a non-null value.
     */
    public String GetXmlValue(String xmlStr) {
        String infos = "orignal";
        ByteArrayInputStream tInputStringStream = null;
        if (xmlStr != null && !xmlStr.trim().equals(""))
            tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
        else
            return infos;
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        int eventType;
        try {
            parser.setInput(tInputStringStream, "UTF-8"); // 设置输入流 并指明编码方式
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagname = parser.getName();
                        if (tagname.equalsIgnoreCase("string")) {
                            // When more than one string element appears, each match overwrites
                            // infos and the last one wins.
                            infos = parser.nextText();
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            tInputStringStream.close();
        } catch (XmlPullParserException e) {
            infos = e.toString();
        } catch (IOException e) {
            infos = e.toString();
        }
        return infos;
    }


    /**
     * Sends userid and nicheng as a UTF-8 form post. It always sends exactly one message to the
     * handler: the body on status 200, null on another status, or an empty message when an
     * exception is thrown.
     */
    private class GetDataNetWorkHandler_xiugainicheng implements Runnable {
        public void run() {
            try{
                String NETHOST ="http://service.example/WebService/xiugai_nicheng_xmkx.asmx";
                HttpPost request = new HttpPost(NETHOST+"/xiugai_nicheng");//请求服务器路径
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                NameValuePair pair1 = new BasicNameValuePair("userid",s_userid);
                params.add(pair1);

                pair1 = new BasicNameValuePair("nicheng",snewnicheng);
                params.add(pair1);

                HttpEntity entitydata = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entitydata);

                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(request);//执行请求
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    sreturn = EntityUtils.toString(response.getEntity());    //获取得到的链接答复，XML字符串
                    Message message = new Message();// 存放后台返回的XML
                    Bundle bundle = new Bundle();
                    bundle.putString("sreturn", sreturn);
                    message.setData(bundle);
                    GetDataHandler_xiugainicheng.sendMessage(message);
                }
                else{
                    Message message = new Message();// 存放后台返回的XML
                    Bundle bundle = new Bundle();
                    bundle.putString("sreturn", null);
                    message.setData(bundle);
                    GetDataHandler_xiugainicheng.sendMessage(message);
                }
            }catch(Exception e){
                e.printStackTrace();
                GetDataHandler_xiugainicheng.sendEmptyMessage(0);
            }
        }
    }
}
