/*
 * Robolectric tests of the address-book screens: MeixinTxl with its contacts and 企信 group tabs,
 * and AddqzNumber for a group's members. Data is seeded straight into the web service with call(),
 * screens are opened from the main screen or by an explicit intent, and every check waits for the
 * asynchronous list load. expectToast resets ShadowToast before each step, and the two empty
 * messages tell which tab reloaded: two full stops for contacts, one for groups. Failure tests
 * check that the spinner is closed and the old rows are kept; deleteFirstAndLast checks that ticks
 * survive scrolling.
 */
package cn.alrelio.hushenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.alrelio.xmkx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: the address books behind the main screen's btn_txl_mana. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends AppTestBase {
	/**
	 * Base address that every seeding call() appends its endpoint path to.
	 */
	private static final String SERVICE = "http://www.sms-service.example/SmsWebService/";

	/** Logs in (with 企信 when asked) and opens MeixinTxl the way the main screen does. */
	private static MeixinTxl openBook(String number, boolean qixin) throws Exception {
		// A 企信 account through qixin(), so the groups tab is allowed; otherwise a plain
		// registration.
		if (qixin) {
			qixin(number);
		} else {
			register(number, PW, "通讯录");
		}
		PALMainActivity main = login(number, PW);
		main.btn_txl_mana(null);
		MeixinTxl book = open(waitForStarted(main));
		// the contacts load first (its answer would overtake a tab switched before it)
		waitFor(() -> ((ListView) book.findViewById(R.id.lv_meixintxl)).getAdapter() != null);
		return book;
	}

	/**
	 * The unit id MeixinTxl saved under its FILE_NAME; seeded groups are added with it so they
	 * appear in the logged-in user's groups tab.
	 */
	private static String dwid() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MeixinTxl.FILE_NAME, Context.MODE_PRIVATE)
				.getString("dwid", "");
	}

	/**
	 * getChildAt counts laid-out rows, so row is a visible position; it matches the adapter
	 * position only while the list is scrolled to the top.
	 */
	private static void check(ListView lv, int row) {
		((CheckBox) lv.getChildAt(row).findViewById(R.id.cb)).setChecked(true);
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
		// The friend is added at the server before the book opens, so the first load shows one
		// row.
		call(SERVICE + "MeixinTxl.asmx/meixintxl", "me", me, "you", friend, "yourname", "老王", "addordel", "add",
				"comefrom", "mob");
		MeixinTxl book = openBook(me, false);
		ListView lv = book.findViewById(R.id.lv_meixintxl);
		rows(lv, 1);
		assertEquals(friend, text(lv.getChildAt(0), R.id.tv_you));

		type(book, R.id.et_name, "小李");
		type(book, R.id.et_phone, other);
		expectToast("提交成功.", () -> press(book, "添加"));
		rows(lv, 2);
		// The seeded friend stays first and the added contact is second.
		assertEquals(friend + other, text(lv.getChildAt(0), R.id.tv_you) + text(lv.getChildAt(1), R.id.tv_you));
		assertEquals("小李", text(lv.getChildAt(1), R.id.tv_name));

		check(lv, 0);
		// Deleting the ticked first row leaves only the added contact.
		expectToast("提交成功.", () -> press(book, "删除"));
		rows(lv, 1);
		assertEquals(other, text(lv.getChildAt(0), R.id.tv_you));
	}

	@Test
	public void contactsRefuseMissingFieldsNoRowAndDuplicates() throws Exception {
		String friend = newNumber();
		MeixinTxl book = openBook(newNumber(), false);
		// An empty contacts list gives the two-stop message as soon as the book loads.
		assertEquals("没有记录。。", ShadowToast.getTextOfLatestToast());
		type(book, R.id.et_phone, friend);
		// A phone without a name is refused, and so is delete with nothing ticked.
		expectToast("请输入联系人名称和号码.", () -> book.add(null));
		expectToast("请选择要删除的联系人.", () -> book.del(null));

		type(book, R.id.et_name, "小李");
		book.add(null);
		ListView lv = book.findViewById(R.id.lv_meixintxl);
		rows(lv, 1);
		assertEquals(friend, text(lv.getChildAt(0), R.id.tv_you));
		// Adding the same number again is refused with a toast naming that number.
		expectToast("发送失败，原因：\n" + friend + "已在通讯录中。", () -> book.add(null));
	}

	@Test
	public void qixinGroupsAddDeleteAndBack() throws Exception {
		MeixinTxl book = openBook(newNumber(), true);
		ListView groups = book.findViewById(R.id.lv_qixintxl);
		ListView contacts = book.findViewById(R.id.lv_meixintxl);
		// Switching to groups hides the contacts list; an empty unit gives the one-stop message.
		expectToast("没有记录。", () -> press(book, "企信群组"));
		assertEquals(View.GONE, contacts.getVisibility());

		type(book, R.id.et_name, "销售部");
		expectToast("提交成功.", () -> press(book, "添加"));
		rows(groups, 1);
		assertEquals("销售部", text(groups.getChildAt(0), R.id.qzname));
		check(groups, 0);
		// Deleting the only group reloads an empty list.
		expectToast("没有记录。", () -> press(book, "删除"));
		assertEquals(0, groups.getAdapter().getCount());

		// Back on contacts, the groups list and bt_openqz are hidden again.
		expectToast("没有记录。。", () -> press(book, "美信通讯录"));
		assertEquals(View.VISIBLE, contacts.getVisibility());
		assertEquals(View.GONE, groups.getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.bt_openqz).getVisibility());
	}

	@Test
	public void qixinGroupsRefuseNoUnitEmptyNameNoRow() throws Exception {
		MeixinTxl plain = openBook(newNumber(), false);
		// A user without a unit is refused the groups tab, which stays hidden.
		expectToast("您没有授权企业信息，请先注册我的企信，如果已经注册企信，请联系企信平台管理员从平台开通子账号并授权您的手机号码。",
				() -> plain.txlmana_qixin(null));
		assertEquals(View.GONE, plain.findViewById(R.id.lv_qixintxl).getVisibility());

		MeixinTxl book = openBook(newNumber(), true);
		// With a unit but no groups, add with no name, and delete and open with nothing ticked,
		// are each refused.
		expectToast("没有记录。", () -> book.txlmana_qixin(null));
		expectToast("请输入分组名称.", () -> book.add(null));
		expectToast("请选择要删除的分组.", () -> book.del(null));
		expectToast("请选择要打开的群组.", () -> book.openqunzu(null));
	}

	@Test
	public void groupMembersOpenAddAndDelete() throws Exception {
		String member = newNumber();
		MeixinTxl book = openBook(newNumber(), true);
		// Seeding a group answers 0 when it is added.
		assertEquals("0", call(SERVICE + "MobAddGroupName.asmx/mobaddgroupname", "sdepname", "家人", "sqm", "",
				"sdwid", dwid(), "addordel", "add"));
		book.txlmana_qixin(null);
		ListView groups = book.findViewById(R.id.lv_qixintxl);
		rows(groups, 1);
		assertEquals("家人", text(groups.getChildAt(0), R.id.qzname));
		String qzid = text(groups.getChildAt(0), R.id.qzid);
		check(groups, 0);
		// 群组成员 passes the ticked group's qzid and qzname to the member screen; once the tick is
		// removed it is refused.
		press(book, "群组成员");
		Intent next = waitForStarted(book);
		assertEquals(qzid, next.getStringExtra("qzid"));
		assertEquals("家人", next.getStringExtra("qzname"));
		((CheckBox) groups.getChildAt(0).findViewById(R.id.cb)).setChecked(false);
		expectToast("请选择要打开的群组.", () -> press(book, "群组成员"));

		// Reset before opening so the wait below sees the member screen's own empty-list toast.
		ShadowToast.reset();
		AddqzNumber members = open(next);
		waitForToast("没有记录。");
		ListView lv = members.findViewById(R.id.listView1);
		// An empty add is refused; a number with a name adds one row, and deleting that row
		// reloads an empty list.
		expectToast("请输入手机号码或名称。", () -> members.addnew(null));
		type(members, R.id.et_phonenumber, member);
		type(members, R.id.et_name, "妈妈");
		expectToast("处理完毕.", () -> press(members, "添加"));
		rows(lv, 1);
		assertEquals(member, text(lv.getChildAt(0), R.id.tv_phonenumber));

		check(lv, 0);
		expectToast("没有记录。", () -> press(members, "删除"));
	}

	/**
	 * Reads the screen's private pd dialog by reflection; a failed load must leave it closed.
	 */
	private static boolean spinning(Activity a) {
		return ((Dialog) ReflectionHelpers.getField(a, "pd")).isShowing();
	}

	/** The failing step's toast starts with "err is"; then the list is scrolled. */
	private static void failedReloadThenScroll(ListView lv, Runnable step) {
		// After the failed reload the list is scrolled 300 pixels and the looper idled 50 ms, so
		// more rows are bound from whatever adapter the failure left; callers then check it still
		// holds six rows.
		whileFailing("/xmls/", 0, () -> {
			ShadowToast.reset();
			step.run();
			toast("err is");
		});
		lv.scrollListBy(300);
		idle(50);
	}

	@Test
	public void contactsSurviveFailedLoads() throws Exception {
		String me = register(newNumber(), PW, "通讯录");
		// Six contacts are seeded so the kept list has rows to check after the failed reload.
		for (int i = 0; i < 6; i++) {
			call(SERVICE + "MeixinTxl.asmx/meixintxl", "me", me, "you", newNumber(), "yourname", "老王", "addordel",
					"add", "comefrom", "mob");
		}
		PALMainActivity main = login(me, PW);
		// For each status, 500 and 200, the failed first load must toast and close the spinner.
		for (int status : new int[] { 500, 200 }) {
			whileFailing("getmeixintxl", status, () -> {
				ShadowToast.reset();
				main.btn_txl_mana(null);
				MeixinTxl failed = open(waitForStarted(main));
				waitForToast("亲，网络异常，请稍后再试");
				assertFalse(spinning(failed));
			});
		}
		main.btn_txl_mana(null);
		MeixinTxl book = open(waitForStarted(main));
		ListView lv = book.findViewById(R.id.lv_meixintxl);
		waitFor(() -> lv.getAdapter() != null);
		type(book, R.id.et_name, "小李");
		type(book, R.id.et_phone, newNumber());
		failedReloadThenScroll(lv, () -> press(book, "添加"));
		assertEquals(6, lv.getAdapter().getCount());
		MeixinTxl unit = openBook(newNumber(), true);
		// A failing groups load also toasts and closes the spinner.
		whileFailing("mobgetgroup", 200, () -> {
			expectToast("亲，网络异常，请稍后再试", () -> unit.txlmana_qixin(null));
			assertFalse(spinning(unit));
		});
	}

	/** A 企信 group "家人" with the given members, and the intent that opens its member screen. */
	private static Intent group(String... members) throws Exception {
		// Builds a unit with group 家人 at the server, reads its qzid from the groups tab, and seeds
		// each member under that qzid.
		MeixinTxl book = openBook(newNumber(), true);
		call(SERVICE + "MobAddGroupName.asmx/mobaddgroupname", "sdepname", "家人", "sqm", "", "sdwid", dwid(),
				"addordel", "add");
		book.txlmana_qixin(null);
		ListView groups = book.findViewById(R.id.lv_qixintxl);
		rows(groups, 1);
		String qzid = text(groups.getChildAt(0), R.id.qzid);
		for (String m : members) {
			call(SERVICE + "QuzuAddNewPhonenumber.asmx/quzuaddnewphonenumber", "sphonenumber", m, "sname", "成员",
					"sqzid", qzid, "saddordel", "add");
		}
		return new Intent(book, AddqzNumber.class).putExtra("qzid", qzid).putExtra("qzname", "家人");
	}

	@Test
	public void groupMembersSurviveFailedLoads() throws Exception {
		// The same failure checks as for contacts, on the member screen's first load and on a
		// reload after adding.
		Intent intent = group(newNumber(), newNumber(), newNumber(), newNumber(), newNumber(), newNumber());
		for (int status : new int[] { 500, 200 }) {
			whileFailing("getqznumbers", status, () -> {
				ShadowToast.reset();
				AddqzNumber failed = open(intent);
				waitForToast("亲，网络异常，请稍后再试");
				assertFalse(spinning(failed));
			});
		}
		AddqzNumber members = open(intent);
		ListView lv = members.findViewById(R.id.listView1);
		waitFor(() -> lv.getAdapter() != null);
		type(members, R.id.et_phonenumber, newNumber());
		type(members, R.id.et_name, "妈妈");
		failedReloadThenScroll(lv, () -> press(members, "添加"));
		assertEquals(6, lv.getAdapter().getCount());
	}

	@Test
	public void groupMembersDeleteEachCheckedNumberOnly() throws Exception {
		AddqzNumber members = open(group(newNumber()));
		ListView lv = members.findViewById(R.id.listView1);
		rows(lv, 1);
		type(members, R.id.et_phonenumber, newNumber());
		type(members, R.id.et_name, "爸爸");
		expectToast("处理完毕.", () -> press(members, "添加"));
		rows(lv, 2);
		expectToast("请选择要删除的号码。", () -> press(members, "删除"));
		// Both ticked members are deleted, not just one, so the list reloads empty.
		check(lv, 0);
		check(lv, 1);
		expectToast("没有记录。", () -> press(members, "删除"));
	}

	@Test
	public void contactsAndGroupsDeleteEachChecked() throws Exception {
		String me = newNumber();
		MeixinTxl book = openBook(me, true);
		ListView lv = book.findViewById(R.id.lv_meixintxl), groups = book.findViewById(R.id.lv_qixintxl);
		for (int i = 0; i < 2; i++) {
			call(SERVICE + "MeixinTxl.asmx/meixintxl", "me", me, "you", newNumber(), "yourname", "老王", "addordel",
					"add", "comefrom", "mob");
			call(SERVICE + "MobAddGroupName.asmx/mobaddgroupname", "sdepname", "组" + i, "sqm", "", "sdwid", dwid(),
					"addordel", "add");
		}
		book.txlmana_qixin(null);
		rows(groups, 2);
		// Two ticked groups and then two ticked contacts must all go; each tab's empty message
		// shows which list reloaded.
		check(groups, 0);
		check(groups, 1);
		expectToast("没有记录。", () -> press(book, "删除"));
		book.txlmana_meixin(null);
		rows(lv, 2);
		check(lv, 0);
		check(lv, 1);
		expectToast("没有记录。。", () -> press(book, "删除"));
	}

	/** Ticks the first and the last (scrolled to) of 30 rows, deletes, and finds neither in the reloaded list. */
	private static void deleteFirstAndLast(Activity a, ListView lv, int id) {
		// Waits until all 30 rows are loaded and at least one is laid out, idling 50 ms per try.
		waitFor(() -> {
			idle(50);
			return lv.getAdapter() != null && lv.getAdapter().getCount() == 30 && lv.getChildCount() > 0;
		});
		// Ids are kept comma-wrapped, so ,12, cannot match inside ,112,.
		String gone = "," + text(lv.getChildAt(0), id) + ",";
		click(lv.getChildAt(0).findViewById(R.id.cb));
		// last() brings the final row into view, so the first row's tick must survive its view
		// being scrolled away.
		View end = last(lv);
		gone += text(end, id) + ",";
		click(end.findViewById(R.id.cb));
		press(a, "删除");
		// Exactly two deletions leave 28; every remaining row is built fresh with getView and must
		// not be one of the ticked ids.
		waitFor(() -> lv.getAdapter().getCount() == 28);
		for (int i = 0; i < 28; i++) {
			String left = "," + text(lv.getAdapter().getView(i, null, lv), id) + ",";
			assertFalse(left, gone.contains(left));
		}
	}

	@Test
	public void checksScrolledAwayCount() throws Exception {
		String me = newNumber();
		// Thirty contacts and thirty groups are seeded for the scrolling checks.
		MeixinTxl book = openBook(me, true);
		for (int i = 0; i < 30; i++) {
			call(SERVICE + "MeixinTxl.asmx/meixintxl", "me", me, "you", newNumber(), "yourname", "友" + i, "addordel",
					"add", "comefrom", "mob");
			call(SERVICE + "MobAddGroupName.asmx/mobaddgroupname", "sdepname", "组" + i, "sqm", "", "sdwid", dwid(),
					"addordel", "add");
		}
		book.txlmana_qixin(null);
		ListView groups = book.findViewById(R.id.lv_qixintxl);
		deleteFirstAndLast(book, groups, R.id.qzid);
		// After the first round the new last group is ticked and the list is scrolled to the top
		// until position 27 is off screen; 群组成员 must still open that group.
		View end = last(groups);
		String qzid = text(end, R.id.qzid);
		click(end.findViewById(R.id.cb));
		groups.setSelection(0);
		waitFor(() -> {
			idle(50);
			return groups.getLastVisiblePosition() < 27;
		});
		press(book, "群组成员");
		Intent next = waitForStarted(book);
		assertEquals(qzid, next.getStringExtra("qzid"));
		// Thirty members for that group, then the same first-and-last check on members and on
		// contacts.
		for (int i = 0; i < 30; i++) {
			call(SERVICE + "QuzuAddNewPhonenumber.asmx/quzuaddnewphonenumber", "sphonenumber", newNumber(), "sname",
					"成员", "sqzid", qzid, "saddordel", "add");
		}
		AddqzNumber members = open(next);
		deleteFirstAndLast(members, members.findViewById(R.id.listView1), R.id.tv_phonenumber);
		book.txlmana_meixin(null);
		deleteFirstAndLast(book, book.findViewById(R.id.lv_meixintxl), R.id.tv_you);
	}
}
