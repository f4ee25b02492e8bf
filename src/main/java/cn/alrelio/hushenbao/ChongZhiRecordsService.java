/*
 * Downloads an XML document by HTTP GET and turns it into ChongZhiRecordsObject records.
 * getMessage uses a 5-second connect timeout and returns null for any status other than 200.
 * Otherwise it hands the stream to parseXML, which walks the pull-parser events and copies known
 * child tags into the current record.
 */
package cn.alrelio.hushenbao;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ChongZhiRecordsService {
	/**
	 * 解析xml文件 返回List<ChongZhiRecordsObject> list
	 */
	private static List<ChongZhiRecordsObject> parseXML(InputStream ins)
			throws Exception {
		ChongZhiRecordsObject czo = null;
		List<ChongZhiRecordsObject> list = new ArrayList<ChongZhiRecordsObject>();

		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(ins, "UTF-8");
		int event = pullParser.getEventType(); // 产生第一个事件
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// A record starts at fromphonenumber, and the other setters write to the object
				// created there. So within every t_chongzhi element this tag must come before the
				// other fields.
				if ("fromphonenumber".equals(pullParser.getName())) {
					czo = new ChongZhiRecordsObject();
					czo.setChongZhiRen(pullParser.nextText());
				} else if ("creattime".equals(pullParser.getName())) {
					czo.setCreattime(pullParser.nextText());
				} else if ("jine".equals(pullParser.getName())) {
					czo.setChongZhiJine_from(pullParser.nextText());
				} else if ("tophonenumber".equals(pullParser.getName())) {
					czo.setZhifugei(pullParser.nextText());
				} else if ("payway".equals(pullParser.getName())) {
					czo.setPayway(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				// Closing t_chongzhi adds the record and clears czo, so two t_chongzhi blocks give
				// a list of two objects in document order.
				if ("t_chongzhi".equals(pullParser.getName())) {
					list.add(czo);
					czo = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return list;
	}

	public static List<ChongZhiRecordsObject> getMessage(String Urlpath)
			throws Exception {
		List<ChongZhiRecordsObject> list;
		URL url = new URL(Urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			InputStream ins = conn.getInputStream();
			list = parseXML(ins);
		} else {
			list = null;
		}
		return list;
	}

}
