/*
 * Fetches data from web services in two ways and parses the XML they return. The static getxml
 * sends a GET with a 5-second connect timeout, and on HTTP 200 turns the body into a list of
 * QunzuObject. The instance path stores three parameters in fields and runs a form POST on a
 * worker thread. It joins that thread and returns the reply kept in sreturn. GetXmlValue then
 * pulls the text of the string element out of such a reply.
 */
package cn.alrelio.hushenbao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.example.listview_net.QunzuObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShowQunXmlService {

	/**
	 * Walks the pull events once. A name start tag creates a new item and sets its name, an id tag
	 * sets the id on the current item, and a closing t_dep adds the item and clears it. For
	 * example, <t_dep><name>A</name><id>1</id></t_dep> gives one object with name A and id 1.
	 */
	private static List<QunzuObject> parseXML(InputStream ins) throws Exception {
		List<QunzuObject> list = new ArrayList<QunzuObject>();
		QunzuObject item = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ins,"UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("name".equals(parser.getName())) {
					item = new QunzuObject();
					item.setSqunzuname(parser.nextText());
				} else if (parser.getName().equals("id")){
					item.setQunzuid(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("t_dep".equals(parser.getName())) {
					list.add(item);
					item = null;
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return list;
	}

	public static List<QunzuObject> getxml(String Urlpath) throws Exception {
		URL url = new URL(Urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		List<QunzuObject> list=null;
		// Any status other than 200 skips parsing and returns null; the finally block closes the
		// stream even when parsing throws.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream ins = conn.getInputStream();
			try {
				list = parseXML(ins);
			} finally {
				ins.close();
			}
		}
		conn.disconnect();
		return list;
	}

	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that creates this
	 * object. When a message is handled, it copies the bundled reply into sreturn.
	 */
	Handler GetDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			sreturn = b.getString("sreturn");
		}
	};

	/**
	 * Posts the three fields form-encoded as UTF-8. On a non-200 status or an exception sreturn
	 * stays null.
	 */
	private class GetDataNetWorkHandler implements Runnable {

		public void run() {
			try {
				// 创建HttpPost对象
				String url = "http://app.example/WebService/pal_get_users.asmx/get_users";
				HttpPost request = new HttpPost(url);
				// 传递参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// These values are read from the fields that GetWebservice sets before it starts
				// the thread.
				params.add(new BasicNameValuePair("suserid", s_p_userid));
				params.add(new BasicNameValuePair("s_target_userid",
						s_p_target_userid));
				params.add(new BasicNameValuePair("ijiaose", si));
				
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = new DefaultHttpClient().execute(request);
				// 判断是否请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得响应信息
					sreturn = EntityUtils.toString(response.getEntity());
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 传入参数
	public String s_p_userid, s_p_target_userid,si;
	// 返回信息
	public String sreturn;

	// 调用方主函数
	public String GetWebservice(String suserid,  String sijiaose,String s_target_userid) {
		// The worker Runnable reads these fields, so they must be set before start().
		s_p_userid = suserid;
		s_p_target_userid = s_target_userid;
		si=sijiaose;
		sreturn = null;
		
		Thread getdataThread = new Thread(new GetDataNetWorkHandler());
		getdataThread.start();
		// Waits for the request, so this returns this call's reply, null when it fails.
		try {
			getdataThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return sreturn;
	}

	// 解析出服务器传回的字符串，返回string节点的文本
	public String GetXmlValue(String xmlStr) {
		ByteArrayInputStream tInputStringStream = null;
		// Null or blank input returns "orignal", and a parse or I/O error returns the exception's
		// toString(), so a failure is never signalled by null.
		String tString = "orignal";

		if (xmlStr!= null && !xmlStr.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
		} else {
			return tString;
		}
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			int evtType = 0;

			xmlParser.setInput(tInputStringStream, "UTF-8");
			evtType = xmlParser.getEventType();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					// The tag match ignores case, and if several string elements occur, the text
					// of the last one is kept; for example, <string>ok</string> yields "ok".
					if (tag.equalsIgnoreCase("string")) {
						tString = xmlParser.nextText();
					}
					break;
				}
				evtType = xmlParser.next();
			}
			tInputStringStream.close();
		} catch (XmlPullParserException e) {
			tString=e.toString();
		} catch (IOException e) {
			tString=e.toString();
		}
		return tString;
	}
}
