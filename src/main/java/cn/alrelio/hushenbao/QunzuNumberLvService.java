/*
 * Downloads a group member list as XML over HTTP GET and turns it into QunzuNumberObject items.
 * getQunzuNumbers opens the connection and hands the body to parseXML, which builds one object per
 * record.
 */
package cn.alrelio.hushenbao;

import android.util.Xml;

import com.example.listview_net.QunzuNumberObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class QunzuNumberLvService {
	/**
	 * 解析xml文件 返回List<QunzuNumberObject> list
	 */
	private static List<QunzuNumberObject> parseXML(InputStream ins)
			throws Exception {
		QunzuNumberObject qzno = null;
		List<QunzuNumberObject> list = new ArrayList<QunzuNumberObject>();

		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(ins, "UTF-8");
		int event = pullParser.getEventType(); // 产生第一个事件
		// Each PHONENUMBER tag starts a new object and THENAME fills it, so PHONENUMBER must come
		// first in a record. The closing t_qznum tag appends the object, so two t_qznum blocks
		// give a list of two.
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("PHONENUMBER".equals(pullParser.getName())) {
					qzno = new QunzuNumberObject();
					qzno.setSphonenumber(pullParser.nextText());
				} else if ("THENAME".equals(pullParser.getName())) {
					qzno.setSname(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("t_qznum".equals(pullParser.getName())) {
					list.add(qzno);
					qzno = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return list;
	}

	public static List<QunzuNumberObject> getQunzuNumbers(String Urlpath)
			throws Exception {
		List<QunzuNumberObject> list;
		URL url = new URL(Urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		// Any status other than 200 returns null rather than an empty list, so callers must check
		// for both.
		if (conn.getResponseCode() == 200) {
			InputStream ins = conn.getInputStream();
			try {
				list = parseXML(ins);
			} finally {
				ins.close();
			}
		} else {
			list = null;
		}
		conn.disconnect();
		return list;
	}

}
