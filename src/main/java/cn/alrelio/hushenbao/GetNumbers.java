/*
 * Keeps the phone's contact list in a static field, which getNumber replaces wholesale with the
 * result of PALMainActivity.getContact.
 */
package cn.alrelio.hushenbao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GetNumbers {
	public static List<ContactMember> lists = new ArrayList<ContactMember>();

	// 手机通讯录，查询在PALMainActivity.getContact
	public static void getNumber(Context context) {
		lists = PALMainActivity.getContact(context);
	}
}
