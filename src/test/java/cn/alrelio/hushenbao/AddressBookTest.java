package cn.alrelio.hushenbao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the address books behind the main screen's btn_txl_mana. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends AppTestBase {
	private static final String SERVICE = "http://www.sms-service.example/SmsWebService/";

	/** Logs in (with 企信 when asked) and opens MeixinTxl the way the main screen does. */
	private static MeixinTxl openBook(String number, boolean qixin) throws Exception {
		register(number, "123456", "通讯录");
		if (qixin) {
			assertEquals("0", call("http://service.example/WebService/xmkx_zhuce_qixin.asmx/zhuce_qixin",
					"phonenumber", number, "userid", "q" + number, "password", "123456"));
		}
		PALMainActivity main = login(number, "123456");
		main.btn_txl_mana(null);
		MeixinTxl book = open(waitForStarted(main));
		// the contacts load first (its answer would overtake a tab switched before it)
		waitFor(() -> ((ListView) book.findViewById(R.id.lv_meixintxl)).getAdapter() != null);
		return book;
	}

	private static String dwid() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MeixinTxl.FILE_NAME, Context.MODE_PRIVATE)
				.getString("dwid", "");
	}

	/** Waits until the list shows exactly these first-column texts, in rows the screen can read. */
	private static void waitForRows(ListView lv, int textId, String... texts) {
		waitFor(() -> {
			if (lv.getAdapter() == null || lv.getAdapter().getCount() != texts.length
					|| lv.getChildCount() != texts.length) {
				return false;
			}
			for (int i = 0; i < texts.length; i++) {
				if (!texts[i].equals(((TextView) lv.getChildAt(i).findViewById(textId)).getText().toString())) {
					return false;
				}
			}
			return true;
		});
	}

	private static void check(ListView lv, int row) {
		((CheckBox) lv.getChildAt(row).findViewById(R.id.cb)).setChecked(true);
	}

	private static void clickText(android.app.Activity screen, String text) {
		click(findText(screen.getWindow().getDecorView(), text));
	}

	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Does a step and waits for the toast it gives (not one an earlier step left). */
	private static void expectToast(String text, Runnable step) {
		ShadowToast.reset();
		step.run();
		waitForToast(text);
	}

	@Test
	public void contactsListAddAndDelete() throws Exception {
		String me = newNumber(), friend = newNumber(), other = newNumber();
		call(SERVICE + "MeixinTxl.asmx/meixintxl", "me", me, "you", friend, "yourname", "老王", "addordel", "add",
				"comefrom", "mob");
		MeixinTxl book = openBook(me, false);
		ListView lv = book.findViewById(R.id.lv_meixintxl);
		waitForRows(lv, R.id.tv_you, friend);

		type(book, R.id.et_name, "小李");
		type(book, R.id.et_phone, other);
		expectToast("提交成功.", () -> clickText(book, "添加"));
		waitForRows(lv, R.id.tv_you, friend, other);
		assertEquals("小李", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

		check(lv, 0);
		expectToast("提交成功.", () -> clickText(book, "删除"));
		waitForRows(lv, R.id.tv_you, other);
	}

	@Test
	public void contactsRefuseMissingFieldsNoRowAndDuplicates() throws Exception {
		String friend = newNumber();
		MeixinTxl book = openBook(newNumber(), false);
		assertEquals("没有记录。。", ShadowToast.getTextOfLatestToast());
		type(book, R.id.et_phone, friend);
		expectToast("请输入联系人名称和号码.", () -> book.add(null));
		type(book, R.id.et_name, "小李");
		type(book, R.id.et_phone, "");
		expectToast("请输入联系人名称和号码.", () -> book.add(null));
		expectToast("请选择要删除的联系人.", () -> book.del(null));

		type(book, R.id.et_phone, friend);
		book.add(null);
		waitForRows(book.findViewById(R.id.lv_meixintxl), R.id.tv_you, friend);
		expectToast("发送失败，原因：\n" + friend + "已在通讯录中。", () -> book.add(null));
	}

	@Test
	public void qixinGroupsAddDeleteAndBack() throws Exception {
		MeixinTxl book = openBook(newNumber(), true);
		ListView groups = book.findViewById(R.id.lv_qixintxl);
		ListView contacts = book.findViewById(R.id.lv_meixintxl);
		expectToast("没有记录。", () -> clickText(book, "企信群组"));
		assertEquals(View.GONE, contacts.getVisibility());

		type(book, R.id.et_name, "销售部");
		expectToast("提交成功.", () -> clickText(book, "添加"));
		waitForRows(groups, R.id.qzname, "销售部");
		check(groups, 0);
		expectToast("没有记录。", () -> clickText(book, "删除"));
		assertEquals(0, groups.getAdapter().getCount());

		expectToast("没有记录。。", () -> clickText(book, "美信通讯录"));
		assertEquals(View.VISIBLE, contacts.getVisibility());
		assertEquals(View.GONE, groups.getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.bt_openqz).getVisibility());
	}

	@Test
	public void qixinGroupsRefuseNoUnitEmptyNameNoRow() throws Exception {
		MeixinTxl plain = openBook(newNumber(), false);
		expectToast("您没有授权企业信息，请先注册我的企信，如果已经注册企信，请联系企信平台管理员从平台开通子账号并授权您的手机号码。",
				() -> plain.txlmana_qixin(null));
		assertEquals(View.GONE, plain.findViewById(R.id.lv_qixintxl).getVisibility());

		MeixinTxl book = openBook(newNumber(), true);
		expectToast("没有记录。", () -> book.txlmana_qixin(null));
		expectToast("请输入分组名称.", () -> book.add(null));
		expectToast("请选择要删除的分组.", () -> book.del(null));
		expectToast("请选择要打开的群组.", () -> book.openqunzu(null));
	}

	@Test
	public void groupMembersAddSendAndDelete() throws Exception {
		String me = newNumber(), member = newNumber();
		MeixinTxl book = openBook(me, true);
		assertEquals("0", call(SERVICE + "MobAddGroupName.asmx/mobaddgroupname", "sdepname", "家人", "sqm", "",
				"sdwid", dwid(), "addordel", "add"));
		book.txlmana_qixin(null);
		ListView groups = book.findViewById(R.id.lv_qixintxl);
		waitForRows(groups, R.id.qzname, "家人");
		String qzid = ((TextView) groups.getChildAt(0).findViewById(R.id.qzid)).getText().toString();
		check(groups, 0);
		clickText(book, "群组成员");
		Intent next = waitForStarted(book);
		assertEquals(qzid, next.getStringExtra("qzid"));
		assertEquals("家人", next.getStringExtra("qzname"));
		((CheckBox) groups.getChildAt(0).findViewById(R.id.cb)).setChecked(false);
		expectToast("请选择要打开的群组.", () -> clickText(book, "群组成员"));

		ShadowToast.reset();
		AddqzNumber members = open(next);
		waitForToast("没有记录。");
		ListView lv = members.findViewById(R.id.listView1);
		expectToast("请输入手机号码或名称。", () -> members.addnew(null));
		type(members, R.id.et_phonenumber, member);
		type(members, R.id.et_name, "妈妈");
		expectToast("处理完毕.", () -> clickText(members, "添加"));
		waitForRows(lv, R.id.tv_phonenumber, member);

		// a group SMS goes to the group's members: one member, one piece, 3 → 2 messages left; none after del
		assertEquals("2", sendToGroup(me, qzid));
		check(lv, 0);
		expectToast("没有记录。", () -> clickText(members, "删除"));
		assertEquals("2", sendToGroup(me, qzid));
	}

	/** Sends to the group as PALMainActivity does and returns the unit's messages left. */
	private static String sendToGroup(String me, String qzid) throws Exception {
		assertEquals("0", call("http://smsservice.example/SmsWebService/SendSmsByGroup.asmx/sendsmsbygroup",
				"userid", me, "groupid", qzid, "content", "开会", "dwid", dwid(), "qianming", "q" + me));
		String[] news = call(SERVICE + "findnewmes_xmkx.asmx/findnewmes", "userid", me).split(";");
		return news[3];
	}
}
