/*
 * Exercises the inbox end to end against AppServer. Messages are sent either through the main
 * screen's audit-and-submit flow or posted straight to the server. They are read back through
 * DealMessage's list, ReadMeixin's detail screen and the polling service's notifications. Unread
 * counts come from the server's newmes reply, so waits key on server state rather than on UI
 * timing. Failure tests make a single path answer 500, drop the connection or cut the reply short,
 * then expect a toast with the spinner dismissed.
 */
package cn.alrelio.hushenbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import cn.alrelio.xmkx.R;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 美信: the inbox, reading a message, and the service that notifies new ones. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest extends AppTestBase {

	/** The sender logs in and sends a 美信 from the main screen, as a user does. */
	static void send(String from, String to, String text) throws Exception {
		// The count taken before sending lets the final wait tell this message apart from earlier
		// ones to the same user.
		int before = Integer.parseInt(newmes(to)[0]);
		PALMainActivity m = login(from, PW);
		audit(m, to, text);
		click(m.img_tijiao);
		waitFor(() -> unread(to) > before);
	}

	static int unread(String n) {
		return Integer.parseInt(get(() -> newmes(n)[0]));
	}

	/**
	 * Wraps checked exceptions in AssertionError so server calls can run inside BooleanSupplier
	 * lambdas.
	 */
	static <T> T get(Callable<T> c) {
		try {
			return c.call();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The inbox the main screen's 美信收件箱 opens, once its list has come. */
	static DealMessage inbox(String n, int rows) {
		PALMainActivity m = login(n, PW);
		m.dealmessage(null);
		DealMessage d = open(waitForStarted(m));
		// `rows` waits for exactly this many laid-out rows, so a wrong count times out instead of
		// passing early.
		rows(list(d), rows);
		return d;
	}

	static ListView list(DealMessage d) {
		return d.findViewById(R.id.lv_dealmessage);
	}

	static String row(DealMessage d, int i) {
		View v = list(d).getChildAt(i);
		// The time cell is reduced to whether it is empty, so a row reads like
		// "13900000042|text【nick】|false".
		return text(v, R.id.tv_from) + "|" + text(v, R.id.tv_message) + "|" + text(v, R.id.tv_time).isEmpty();
	}

	@Test
	public void inboxListsMessagesNewestFirst() throws Exception {
		String r = register(newNumber(), PW, "收信人"), s = register(newNumber(), PW, "发信人");
		inbox(r, 0);
		waitForToast("没有美信。");
		// The angle brackets and ampersand check that the text survives the XML round trip through
		// the server.
		send(s, r, "明早 <8点> & 集合");
		send(s, r, "改到九点");
		DealMessage d = inbox(r, 2);
		// The second message sent is row 0, and the listing appends the sender's nickname in 【】.
		assertEquals(s + "|改到九点【发信人】|false", row(d, 0));
		assertEquals(s + "|明早 <8点> & 集合【发信人】|false", row(d, 1));
	}

	@Test
	public void readingMarksReadDialsAndReturnsToReloadedInbox() throws Exception {
		String r = register(newNumber(), PW, "收信人"), s = register(newNumber(), PW, "发信人");
		send(s, r, "回电话");
		DealMessage d = inbox(r, 1);
		// With a null view and position 0, performItemClick fires the item-click listener for the
		// first row.
		list(d).performItemClick(null, 0, 0);
		Intent read = waitForStarted(d);
		ReadMeixin rm = open(read);
		assertEquals(s, text(rm.findViewById(R.id.tfrom), 0));
		assertEquals("回电话【发信人】", text(rm.findViewById(R.id.tmessage), 0));
		assertFalse(text(rm.findViewById(R.id.ttime), 0).isEmpty());
		// Opening the message marks it read on the server, so the unread count drops to 0.
		waitFor(() -> unread(r) == 0);

		rm.DialCall(null);
		Intent dial = shadowOf(rm).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + s, dial.getDataString());

		// A message written after reading shows that returning reloads the list from the server.
		call(WS + "writemessage_xmkx.asmx/writemessage", "staskidm", "MXMOB",
				"userid_from", s, "userid_to", r, "message", "再说一句", "messagetype", "手机美信", "nicheng", "发信人");
		rm.fanhui(null);
		assertTrue(rm.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(rm).getResultCode());
		// The finished activity's result is not routed back automatically; receiveResult delivers
		// it to DealMessage.
		shadowOf(d).receiveResult(read, Activity.RESULT_CANCELED, shadowOf(rm).getResultIntent());
		rows(list(d), 2);
		assertTrue(row(d, 0).startsWith(s + "|再说一句|"));

		ReadMeixin back = open(read);
		// The back key must finish the screen with the same canceled result as the return button.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	/** Logs in on PALLogin without opening the main screen (whose own unread notice would mix in). */
	static void signIn(String n) {
		PALLogin login = Robolectric.buildActivity(PALLogin.class).setup().get();
		type(login, R.id.login_user_edit, n);
		type(login, R.id.login_passwd_edit, PW);
		login.login(null);
		// Checking the started component confirms the login succeeded without opening the main
		// activity.
		assertEquals(PALMainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	static String prenotify(String n) throws Exception {
		return call(WS + "FindNewMesPreNotify.asmx/findnewmesprenotify", "userid", n);
	}

	@Test
	public void notifierPostsEachNewMessageOnce() throws Exception {
		String r = register(newNumber(), PW, "收信人"), s = register(newNumber(), PW, "发信人");
		call(WS + "writemessage_xmkx.asmx/writemessage", "staskidm", "MXMOB", "userid_from", s, "userid_to", r,
				"message", "有空吗", "messagetype", "手机美信", "nicheng", "发信人");
		signIn(r); // the notifier polls for the signed-in user
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		ServiceController<Askloc_lunxun_SERVICE> service = Robolectric.buildService(Askloc_lunxun_SERVICE.class)
				.create().startCommand(0, 1);
		try {
			waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("美信", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("新美信", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			waitFor(() -> "0".equals(get(() -> prenotify(r))));
			// The extra polls give the service the chance to post again. assertSame then confirms
			// the first notification is still the one at index 0.
			long quiet = System.currentTimeMillis() + 2500; // two more polls
			waitFor(() -> System.currentTimeMillis() > quiet);
			assertSame(n, shadowOf(nm).getAllNotifications().get(0));

			// The saved intent of the pending intent is what a tap starts, and it must open the
			// inbox showing the message.
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			DealMessage d = open(tap);
			rows(list(d), 1);
			assertEquals(s + "|有空吗|false", row(d, 0));
		} finally {
			service.destroy();
		}
	}

	@Test
	public void inboxFailureIsTold() throws Exception {
		PALMainActivity m = login(register(newNumber(), PW, "收信人"), PW);
		// Per whileFailing, 500 is a server error, 0 a dropped connection and 200 a reply cut
		// short.
		for (int status : new int[] { 500, 0, 200 }) {
			whileFailing("findmes_xmkx", status, () -> {
				ShadowToast.reset();
				m.dealmessage(null);
				open(waitForStarted(m));
				waitForToast("亲，网络异常，请稍后再试");
				// The loading dialog must be closed after the failure.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			});
		}
	}

	@Test
	public void readingSurvivesFailedMarkAsRead() throws Exception {
		String r = register(newNumber(), PW, "收信人"), s = register(newNumber(), PW, "发信人");
		call(WS + "writemessage_xmkx.asmx/writemessage", "staskidm", "MXMOB", "userid_from", s, "userid_to", r,
				"message", "回电话", "messagetype", "手机美信", "nicheng", "发信人");
		DealMessage d = inbox(r, 1);
		list(d).performItemClick(null, 0, 0);
		Intent read = waitForStarted(d);
		// Only the mark-as-read call fails; the screen must still show the message, toast, and
		// stay open.
		whileFailing("update_message", 500, () -> {
			ShadowToast.reset();
			ReadMeixin rm = open(read);
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertFalse(rm.isFinishing());
			assertEquals("回电话", text(rm.findViewById(R.id.tmessage), 0));
		});
	}
}
