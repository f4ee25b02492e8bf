/*
 * Fetches the sent-message history as XML over HTTP GET and turns each t_sendrecords record into a
 * SendRecordsObject. getSendRecords makes the request and passes the body to parseXML.
 */
package cn.alrelio.hushenbao;

import android.util.Xml;

import com.example.listview_net.SendRecordsObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SendRecordsLvService {
	/**
	 * 解析xml文件 返回List<SendRecordsObject> list
	 */
	private static List<SendRecordsObject> parseXML(InputStream ins)
			throws Exception {
		SendRecordsObject clo = null;
		List<SendRecordsObject> list = new ArrayList<SendRecordsObject>();

		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(ins, "UTF-8");
		int event = pullParser.getEventType(); // 产生第一个事件
		while (event != XmlPullParser.END_DOCUMENT) {
			// tophonenumbers must open each record because it creates the object that the other
			// five tags fill. The closing t_sendrecords tag appends the object and resets the
			// holder, and tags with other names are skipped.
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("tophonenumbers".equals(pullParser.getName())) {
					clo = new SendRecordsObject();
					clo.setStophonenumbers(pullParser.nextText());
				} else if ("message".equals(pullParser.getName())) {
					clo.setSmessage(pullParser.nextText());
				} else if ("sendtime".equals(pullParser.getName())) {
					clo.setSsendtime(pullParser.nextText());
				} else if ("infotype".equals(pullParser.getName())) {
					clo.setSsinfotype(pullParser.nextText());
				} else if ("qianming".equals(pullParser.getName())) {
					clo.setSqianming(pullParser.nextText());
				} else if ("tiaoshu".equals(pullParser.getName())) {
					clo.setStiaoshu(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("t_sendrecords".equals(pullParser.getName())) {
					list.add(clo);
					clo = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return list;
	}

	public static List<SendRecordsObject> getSendRecords(
			String Urlpath) throws Exception {
		List<SendRecordsObject> list;
		URL url = new URL(Urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		// Returns null on any status other than 200, and an empty list when the body has no
		// records.
		if (conn.getResponseCode() == 200) {
			InputStream ins = conn.getInputStream();
			// Parse errors propagate to the caller as exceptions.
			list = parseXML(ins);
		} else {
			list = null;
		}
		return list;
	}

}
