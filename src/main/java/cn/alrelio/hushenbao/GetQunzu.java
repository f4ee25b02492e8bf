/*
 * Holds a static, initially empty group list, and getQunzu returns null whatever context it is
 * given.
 */
package cn.alrelio.hushenbao;

import android.content.Context;

import com.example.listview_net.QunzuObject;

import java.util.ArrayList;
import java.util.List;

public class GetQunzu {
	public static List<QunzuObject> lists=new ArrayList<QunzuObject>();
	// 目前不返回群组数据
	public static String getQunzu(Context context) {
		return null;}
}
