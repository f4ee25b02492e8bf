/*
 * Posts a table of order fields as a UTF-8 form to a fixed address using Apache HttpClient, and
 * returns the reply text.
 */
package com.example.bestpaytest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Util {
	// 下单：提交订单字段，返回应答原文（如 "00&..."），失败为 null
	public static String order(Hashtable<String, String> paramsHashtable) {
		try {
			HttpPost request = new HttpPost("http://bestpay.example/bestpay/order");// 翼支付下单地址
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Hashtable iteration order is unspecified, so the form fields may be sent in any
			// order. A Hashtable also cannot hold null keys or values.
			for (Map.Entry<String, String> e : paramsHashtable.entrySet()) {
				params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			// Any status other than 200 falls through to the null return, the same as an exception
			// does.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// UTF-8 is used to decode the body whenever the response does not name a charset
				// of its own.
				return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
