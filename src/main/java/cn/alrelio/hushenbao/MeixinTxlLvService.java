/*
 * Downloads an XML contact list over HTTP GET and turns it into MeixinTxlObject records with a
 * pull parser.
 */
package cn.alrelio.hushenbao;

import android.util.Xml;

import com.example.listview_net.MeixinTxlObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MeixinTxlLvService {
	/* 使用pull解析 使用xml */
	private static List<MeixinTxlObject> parseXML(InputStream is)
			throws Exception {
		// Each record must begin with a you element, which creates the object that yourname and
		// creattime then fill. The closing t_mxtxl tag appends it and clears the reference. A
		// document with no records yields an empty list.
		List<MeixinTxlObject> lists = new ArrayList<MeixinTxlObject>();
		MeixinTxlObject mt = null;
		XmlPullParser pollParser = Xml.newPullParser();
		pollParser.setInput(is, "UTF-8");
		int type = pollParser.getEventType();

		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {

			// 开始解析某个结点
			case XmlPullParser.START_TAG: {
				if ("you".equals(pollParser.getName())) {
					mt = new MeixinTxlObject();
					mt.setSyou(pollParser.nextText());
				} else if ("yourname".equals(pollParser.getName())) {
					mt.setSyourname(pollParser.nextText());
				} else if ("creattime".equals(pollParser.getName())) {
					mt.setScreattime(pollParser.nextText());
				}
				break;
			}

			// 完成解析某个结点
			case XmlPullParser.END_TAG: {
				if ("t_mxtxl".equals(pollParser.getName())) {
					lists.add(mt);
					mt = null;
				}
				break;
			}
			}
			type = pollParser.next();
		}
		return lists;
	}

	/**
	 * Uses a 5-second connect timeout and parses only on HTTP 200. Any other status returns null
	 * rather than an empty list, and connection or parse errors propagate as exceptions.
	 */
	public static List<MeixinTxlObject> getMeixinTxl(String path)
			throws Exception {
		URL url = new URL(path);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(5000);// 设置连接超时时间
		con.setRequestMethod("GET");// 设置请求方式
		if (con.getResponseCode() == 200) {// =200代表请求成功
			InputStream is = con.getInputStream();
			List<MeixinTxlObject> lists = parseXML(is);
			return lists;
		}
		return null;
	}
}
