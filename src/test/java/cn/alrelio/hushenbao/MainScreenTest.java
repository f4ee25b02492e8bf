/*
 * Runs the app's main screen after a login under Robolectric and checks each job started from it
 * against the web service the tests call through WS: new messages, tab paging, the circle menu,
 * the three contact pickers, sending 美信, 企信 and phone SMS, pieces and balance, updates, sharing
 * and how failed calls are shown. Most tests log in a fresh number, drive views directly with
 * click() or a handler method, then wait for a toast, dialog or started screen. A picker is opened
 * with opened() and its result is handed back to the main activity with back(). That pair shares
 * the static request, so the two must alternate.
 */
package cn.alrelio.hushenbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.*;
import android.widget.*;
import cn.alrelio.xmkx.R;
import com.android.internal.telephony.ISms;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

/** The main screen after a login and the jobs run from it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
	/**
	 * Toast the main screen shows when a 企信 group has been picked and another message type is
	 * tapped.
	 */
	static final String ALONE = "企信独占模式开启";
	/**
	 * Intent of the screen the last opened() started; back() answers exactly this request.
	 */
	static Intent request;

	/**
	 * The credit goes to the unit m.sdwid and comes from number n, so a new 企信 user's balance of 3
	 * becomes 3 + 10 = 13.
	 */
	static void recharge(PALMainActivity m, String n) throws Exception { // 0.8 yuan: 10 messages
		call(WS + "xmkx_chongzhi.asmx/insert_chongzhi", "tophonenumber", m.sdwid, "jine", "0.8", "fromphonenumber", n);
	}

	/** Opens the screen the handler starts; back() returns its result. */
	static <T extends Activity> T opened(PALMainActivity m, Runnable handler) {
		handler.run();
		// Waits for the started intent, keeps it for back(), then brings the screen up; a second
		// opened() before back() overwrites request.
		return open(request = waitForStarted(m));
	}

	static void back(PALMainActivity m, Activity picker) {
		// Feeds the picker's result code and data to the main activity as if the picker had
		// finished, so its onActivityResult runs.
		shadowOf(m).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static boolean shows(Activity a, int text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
		// this is true for a longer text too.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void mainScreenShowsTheAccountAndNewMessages() throws Exception {
		String n = qixin(newNumber());
		// Uploads a head picture for the number before login, so the main screen has one to load.
		call(WS + "Xmkx_receive_pics.asmx/receivepics", "ImagefileName", n, "image",
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
		// One message from another number, which the screen must count as one new message.
		call(WS + "writemessage_xmkx.asmx/writemessage", "userid_from", "13800000009", "userid_to", n, "message", "你好");
		PALMainActivity m = login(n, PW);
		// Count and picture both arrive after login on their own, so the test waits for both
		// before asserting.
		waitFor(() -> "1".equals(text(m.tv_newmessage, 0)) && m.mMeHeadPic.getDrawable() instanceof BitmapDrawable);
		assertEquals("1", text(m.tv_tip, 0));
		assertEquals(View.VISIBLE, m.fl_showmessage.getVisibility());
		assertNotNull(((BitmapDrawable) m.mMeHeadPic.getDrawable()).getBitmap());
		Notification note = shadowOf((NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("美信", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The four views are joined with nothing between them; the trailing 3 is tv_jine, the
		// starting balance of a 企信 user.
		assertEquals(n + "企信人企信签名:\r\n【q" + n + "】3", "" + m.tv_phonenumber.getText() + m.tv_nc.getText()
				+ m.tvstate.getText() + m.tv_jine.getText());
		// mTab3 selects page index 2 and mTab1 page 0.
		click(m.mTab3);
		assertEquals(2, m.mTabPager.getCurrentItem());
		click(m.mTab1);
		assertEquals(0, m.mTabPager.getCurrentItem());
		long t = SystemClock.uptimeMillis();
		// A leftward drag at y 100 from x 300 to x 20, each event 20 ms after the last.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250},
				{MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 20}}) {
			m.mTabPager.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, e[0], e[1], 100, 0));
		}
		// Gives any settle animation a second before the page is read.
		idle(1000);
		assertEquals(0, m.mTabPager.getCurrentItem()); // a swipe does not page
		recharge(m, n);
		// Called directly so the screen reloads the balance after the recharge.
		m.onResume();
		// 3 + 10 messages bought for 0.8 yuan = 13.
		waitFor(() -> "13".equals(text(m.tv_jine, 0)));
		assertEquals("0 2", PALMainActivity.s_get_yue + " " + m.sstate); // yue, state
	}

	@Test
	public void circleMenuRotatesInAndOut() throws Exception {
		PALMainActivity m = login(register(newNumber(), PW, "x"), PW);
		click(m.menu);
		// Each menu or home tap animates, so the test idles before reading visibility.
		idle(1000);
		assertEquals(View.GONE, m.level3.getVisibility());
		click(m.home);
		idle(1000);
		assertEquals(View.GONE, m.level2.getVisibility());
		click(m.home);
		click(m.menu);
		// VISIBLE is 0 and visibility values are never negative, so a sum of 0 means both levels
		// show.
		assertEquals(View.VISIBLE, m.level2.getVisibility() + m.level3.getVisibility()); // both
		click(m.home);
		idle(2000);
		// GONE is 8 and INVISIBLE 4, so 16 is reached only when both are GONE.
		assertEquals(View.GONE * 2, m.level2.getVisibility() + m.level3.getVisibility()); // both
	}

	@Test
	public void picksFromThePhonesContacts() throws Exception {
		RoboCursor c = new RoboCursor(); // what the phone's contacts provider answers
		c.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER));
		c.setResults(new Object[][] {{"张三", "zhang san", 1, "13811110001"}, {"李四", "li si", 2, "13811110002"}});
		// Every query of Phone.CONTENT_URI now gets this cursor of two contacts.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, c);
		PALMainActivity m = login(register(newNumber(), PW, "x"), PW);
		ShowMobTxl t = opened(m, () -> m.showtxl(null));
		ListView lv = (ListView) t.findViewById(R.id.listView1);
		rows(lv, 2);
		click(t.findViewById(R.id.bt_selectall));
		// Select all marks both rows and cancel clears them, as the counter text shows.
		assertEquals("已选中2项", text(lv.getRootView(), R.id.tv));
		click(t.findViewById(R.id.bt_cancle));
		assertEquals("已选中0项", text(lv.getRootView(), R.id.tv));
		rows(lv, 2);
		// Only the second row, 李四, is picked, so only its number comes back.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		t.ok(null);
		back(m, t);
		assertEquals("13811110002", text(m.et_phonenumber, 0));
		m.et_phonenumber.setText("13811110002,13900000000");
		// A number found in the contacts is shown by name and an unknown one as the number, each
		// ended by \r\n.
		assertEquals("李四\r\n13900000000\r\n", dialogText(dialogAfter(() -> m.showallphonenumbers(null))));
	}

	@Test
	public void picksFromMeixinContacts() throws Exception {
		String n = register(newNumber(), PW, "x");
		// 王五 is put in the user's 美信 address book on the server before login so the picker lists
		// him.
		call(WS + "MeixinTxl.asmx/meixintxl", "me", n, "you", "13822220001", "yourname", "王五", "addordel", "add");
		PALMainActivity m = login(n, PW);
		ShowMexinTxl t = opened(m, () -> m.btn_txl(null));
		ListView lv = (ListView) t.findViewById(R.id.lv_meixintxl);
		rows(lv, 1);
		click(lv.getChildAt(0).findViewById(R.id.cb));
		t.ok(null);
		back(m, t);
		assertEquals("13822220001", text(m.et_phonenumber, 0));
		// The picker also returns the picked names, kept in s_names.
		assertEquals("王五", m.s_names);
	}

	@Test
	public void sendsMeixinAndListsTheSendRecords() throws Exception {
		String to = register(newNumber(), PW, "x");
		PALMainActivity m = login(register(newNumber(), PW, "记录人"), PW);
		opened(m, () -> m.ShowSendRecords(null));
		// With nothing sent yet the records screen only answers with this toast.
		waitForToast("没有发送记录。");
		// Img_ck_mx makes the send a 美信.
		click(m.Img_ck_mx);
		audit(m, to, "记得带伞");
		click(m.img_tijiao);
		waitForToast("发送成功.");
		// Index 0 of newmes(to) is the receiver's new-message count.
		assertEquals("1", newmes(to)[0]);
		ShowSendRecords r = opened(m, () -> m.ShowSendRecords(null));
		ListView lv = (ListView) r.findViewById(R.id.lv_showsendrecrods);
		rows(lv, 1);
		View row = lv.getChildAt(0);
		// The record row shows type, text, receiver, the sender's nickname as signature and a
		// piece count of 1.
		assertEquals("类型：美信 记得带伞 发送给：" + to + " 签名：记录人 条数：1", text(row, R.id.tv_infotype) + " "
				+ text(row, R.id.tv_message) + " " + text(row, R.id.tv_tophonenumbers) + " "
				+ text(row, R.id.tv_qianming) + " " + text(row, R.id.tv_tiaoshu));
	}

	@Test
	public void checksForUpdates() throws Exception {
		PalData.SET_palversion("1.2"); // as WelcomActivity stores it
		PALMainActivity m = login(register(newNumber(), PW, "x"), PW);
		// A login at the stored version shows no update dialog.
		assertFalse(updateShown());
		m.btn_update(null);
		waitForToast("亲，已经是最新版本了.");
		PalData.SET_palversion("1.3");
		// With 1.3 stored the button opens the update dialog instead of the toast.
		dialogAfter(() -> m.btn_update(null));
		assertTrue(updateShown());
		// Clears the dialog list so the next check sees only what the next login shows.
		ShadowDialog.reset();
		login(register(newNumber(), PW, "x"), PW);
		// Login checks for updates by itself, without the button.
		assertTrue(updateShown());
		// PalData is static, so the stored version is reset to keep it out of later tests.
		PalData.SET_palversion("");
	}

	static boolean updateShown() {
		// Looks at every dialog shown so far, not just the latest.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& "软件版本更新".equals("" + shadowOf((AlertDialog) d).getTitle()));
	}

	@Test
	public void sharesTheApp() throws Exception {
		String n = register(newNumber(), PW, "x");
		PALMainActivity m = login(n, PW);
		m.btn_fenxiang(null);
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent chooser = waitForStarted(m), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("小美快信"));
		waitFor(() -> !m.pd_tuijian.isShowing()); // the server took the code
		// The recommend code is the number and four digits, for example n followed by 1234.
		assertTrue(m.stuijianma.matches(n + "\\d{4}"));
	}

	@Test
	public void opensAboutAndForYou() throws Exception {
		PALMainActivity m = login(register(newNumber(), PW, "x"), PW);
		assertTrue(shows(opened(m, () -> m.btn_aboutlufei(null)), R.string.about_text));
		assertTrue(shows(opened(m, () -> m.btn_foruservice(null)), R.string.foruservice_text));
	}

	@Test
	public void sendsPhoneSms() throws Exception {
		// Registers a do-nothing ISms binder under "isms", where SmsManager looks for the phone's
		// service; ShadowSmsManager then records the sends.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() { // the phone's SMS service
			public IBinder asBinder() {
				return new Binder();
			}
		});
		PALMainActivity m = login(register(newNumber(), PW, "x"), PW);
		click(m.Img_ck_dx);
		// The audit runs even with no number and counts one piece.
		assertTrue(audit(m, "", "明早八点集合").contains("合计为1条"));
		click(m.img_tijiao);
		waitForToast("亲，请输入手机号码.");
		m.et_phonenumber.setText("13800000001,13800000002");
		click(m.img_tijiao);
		waitForToast("短信发送完毕！");
		ShadowSmsManager.TextMultipartParams sent =
				shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// The shadow keeps only the last send, which went to the second number of the list.
		assertEquals("13800000002", sent.getDestinationAddress());
		// Joined parts equal the text alone, so no signature is added to a phone SMS.
		assertEquals("明早八点集合", String.join("", sent.getParts()));
	}

	@Test
	public void sendsQixinToNumbersAfterTheAudit() throws Exception {
		String n = qixin(newNumber());
		PALMainActivity m = login(n, PW);
		click(m.Img_ck_qx);
		m.et_neirong.setText("代开发票");
		// img_shen runs the audit, which names the forbidden word in a dialog.
		assertTrue(dialogText(dialogAfter(() -> click(m.img_shen))).contains("违禁词“发票”"));
		// 18 characters fit one piece, so two numbers cost 2 pieces.
		assertTrue(audit(m, "13800000003,13800000004", "周五开会").contains("】\r\n审核通过。共18字。此次发送计费条数合计为2条"));
		click(m.img_tijiao);
		waitForToast("发送成功.");
		// Index 3 of newmes(n) is the balance: 3 − 2 = 1.
		assertEquals("1", newmes(n)[3]);
		audit(m, "13800000003,13800000004", "周六加班");
		click(m.img_tijiao);
		// The second send also needs 2 pieces with 1 left, so it is refused and the balance stays
		// 1.
		waitForToast("余额不足，请充值。");
		assertEquals("1", newmes(n)[3]);
	}

	@Test
	public void sendsQixinToGroups() throws Exception {
		String n = qixin(newNumber());
		PALMainActivity m = login(n, PW);
		call(WS + "MobAddGroupName.asmx/mobaddgroupname", "sdepname", "销售部", "sdwid", m.sdwid, "addordel", "add");
		ShowQzTxl qz = opened(m, () -> m.get_qxtxl(null));
		ListView lv = (ListView) qz.findViewById(R.id.listView1);
		rows(lv, 1);
		View row = lv.getChildAt(0);
		assertEquals("销售部", text(row, R.id.qzname));
		// Members are added to the group whose id the row shows in qzid.
		for (String p : new String[] {"13800000005", "13800000006"}) {
			call(WS + "QuzuAddNewPhonenumber.asmx/quzuaddnewphonenumber", "sphonenumber", p, "sname", "员工",
					"sqzid", text(row, R.id.qzid), "saddordel", "add");
		}
		click(row.findViewById(R.id.cb));
		qz.ok(null);
		back(m, qz);
		assertEquals("销售部", text(m.et_phonenumber, 0));
		// A picked group fills the field with its name and locks it.
		assertFalse(m.et_phonenumber.isEnabled());
		click(m.Img_ck_dx);
		// Both other types are refused with the same toast; the reset makes the second toast a
		// fresh one.
		toast(ALONE);
		ShadowToast.reset();
		click(m.Img_ck_mx);
		toast(ALONE);
		audit(m, "销售部", "周五开会");
		click(m.img_tijiao);
		waitFor(() -> ShadowToast.showedToast("亲,企信组发提交发送成功。"));
		assertEquals("1", newmes(n)[3]); // 3 - 2 members × 1 piece
	}

	@Test
	public void piecesAreCountedAsTheServerCharges() throws Exception {
		String n = qixin(newNumber());
		PALMainActivity m = login(n, PW);
		click(m.Img_ck_qx);
		// text + signature (12) + 2: 70 is one piece a number, 71 two
		assertTrue(audit(m, "13800000011,13800000012", "字".repeat(56)).endsWith("共70字。此次发送计费条数合计为2条."));
		click(m.img_tijiao);
		waitForToast("发送成功."); // a send opens 审 again
		// 57 characters reach 71, so each of the two numbers costs 2 pieces: 2 × 2 = 4.
		assertTrue(audit(m, "13800000011,13800000012", "字".repeat(57)).endsWith("共71字。此次发送计费条数合计为4条."));
	}

	@Test
	public void qixinNeedsAUnitAndGroupsAreExclusive() throws Exception {
		PALMainActivity m = login(register(newNumber(), PW, "x"), PW);
		click(m.Img_ck_qx);
		waitForToast("您没有授权企业信息，请联系贵单位企信平台管理员从平台开通子账号并授权您的手机号码。");
		// The 企信 box stays unchecked for a user without a unit.
		assertFalse(m.bl_ck_qx);
		press(m, "企信通讯录");
		waitForToast("您没有授权企业信息，请先注册我的企信，如果已经注册企信，请联系企信平台管理员从平台开通子账号并授权您的手机号码。");
		// The 企信 address book is not opened either.
		assertNull(shadowOf(m).getNextStartedActivity());
		PALMainActivity q = login(qixin(newNumber()), PW);
		ShowQzTxl qz = opened(q, () -> q.get_qxtxl(null));
		waitForToast("没有新消息。"); // a unit without groups
		// Picking nothing from the group screen still leaves the exclusive mode on, as the toast
		// after it shows.
		qz.ok(null);
		back(q, qz);
		click(q.Img_ck_dx);
		toast(ALONE);
		ShowMobTxl t = opened(q, () -> q.showtxl(null)); // the phone's contacts end the exclusive mode
		t.ok(null);
		back(q, t);
		click(q.Img_ck_dx);
		// After the phone contacts picker returns, SMS can be chosen and the number field is
		// editable again.
		assertTrue(q.bl_ck_dx && q.et_phonenumber.isEnabled());
	}

	@Test
	public void pickersKeepChecksScrolledAway() throws Exception {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER));
		Object[][] rows = new Object[30][];
		// 30 contacts, numbers 13811110010 up to 13811110039.
		for (int i = 0; i < 30; i++) rows[i] = new Object[] {"人" + i, "r" + i, i, "138111100" + (10 + i)};
		c.setResults(rows);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, c);
		String n = qixin(newNumber());
		PALMainActivity m = login(n, PW);
		// 30 美信 contacts and 30 groups, so each picker has more rows than fit on screen.
		for (int i = 0; i < 30; i++) {
			call(WS + "MeixinTxl.asmx/meixintxl", "me", n, "you", "138222200" + (10 + i), "yourname", "友" + i,
					"addordel", "add");
			call(WS + "MobAddGroupName.asmx/mobaddgroupname", "sdepname", "组" + i, "sdwid", m.sdwid, "addordel", "add");
		}
		ShowMobTxl t = opened(m, () -> m.showtxl(null));
		ListView lv = (ListView) t.findViewById(R.id.listView1);
		waitFor(() -> lv.getChildCount() > 0);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Picks row 0 and row 29, the two ends of the list; both numbers must come back.
		lv.performItemClick(last(lv), 29, 29);
		t.ok(null);
		back(m, t);
		assertEquals("13811110010,13811110039", text(m.et_phonenumber, 0));
		ShowMexinTxl x = opened(m, () -> m.btn_txl(null));
		ListView xl = (ListView) x.findViewById(R.id.lv_meixintxl);
		waitFor(() -> xl.getChildCount() > 0);
		String first = text(xl.getChildAt(0), R.id.tv_you);
		click(xl.getChildAt(0).findViewById(R.id.cb));
		View end = last(xl);
		click(end.findViewById(R.id.cb));
		// Leaving with back also hands the checked rows to the main screen, as the assertion below
		// shows.
		x.onBackPressed();
		back(m, x);
		assertEquals(first + "," + text(end, R.id.tv_you), text(m.et_phonenumber, 0));
		ShowQzTxl qz = opened(m, () -> m.get_qxtxl(null));
		ListView ql = (ListView) qz.findViewById(R.id.listView1);
		waitFor(() -> ql.getChildCount() > 0);
		first = text(ql.getChildAt(0), R.id.qzname);
		click(ql.getChildAt(0).findViewById(R.id.cb));
		end = last(ql);
		click(end.findViewById(R.id.cb));
		qz.ok(null);
		back(m, qz);
		assertEquals(first + "," + text(end, R.id.qzname), text(m.et_phonenumber, 0));
		m.showtxl(null);
		// A cancelled result with no data must be handled; the short idle lets it run without a
		// crash.
		shadowOf(m).receiveResult(waitForStarted(m), Activity.RESULT_CANCELED, null); // closed by the system
		idle(100);
	}

	@Test
	public void listScreensEndAFailedLoad() throws Exception {
		PALMainActivity m = login(qixin(newNumber()), PW);
		// Each list call is failed with each of these statuses in turn.
		for (int status : new int[] {500, 0, 200}) {
			for (String call : new String[] {"Getqunzu", "GetMeixinTxl", "GetSendRecords"}) {
				whileFailing(call, status, () -> {
					opened(m, call.equals("Getqunzu") ? () -> m.get_qxtxl(null)
							: call.equals("GetMeixinTxl") ? () -> m.btn_txl(null) : () -> m.ShowSendRecords(null));
					waitForToast("亲，网络异常，请稍后再试");
					// The loading dialog must be closed once the failure is told.
					assertFalse(ShadowDialog.getLatestDialog().isShowing());
				});
				ShadowToast.reset();
			}
		}
	}

	@Test
	public void sendingAndNewMessageFailuresAreShown() throws Exception {
		String n = qixin(newNumber());
		whileFailing("findnewmes", 500, () -> {
			// The login must survive a failing new-message check; the test only waits a second of
			// real time for it.
			login(n, PW);
			long end = System.currentTimeMillis() + 1000; // the check runs in the background
			waitFor(() -> System.currentTimeMillis() > end);
		});
		PALMainActivity m = login(n, PW);
		click(m.Img_ck_qx);
		audit(m, "13800000013", "周五开会");
		for (int status : new int[] {500, 0}) {
			whileFailing("SendInfo", status, () -> {
				click(m.img_tijiao);
				waitForToast("服务器繁忙，请稍后重新操作.");
				// The send's progress dialog must be closed after the failure toast.
				assertFalse(m.pd.isShowing());
			});
			ShadowToast.reset();
		}
	}
}
