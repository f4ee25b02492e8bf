/*
 * Drives recharging end to end under Robolectric: the app starts, a 企信 user logs in, 充值 opens
 * PayWay, a number is looked up, and paying through Alipay or BestPay must credit the unit and add
 * a record. Payment is answered by the PayTask and Plugin classes, which pay only while a test
 * sets them to. Results are checked against the server itself through loginAnswer() and records(),
 * the same data the app reads. Failure tests make one server call fail at a time and expect a
 * toast and a closed spinner. The records screen is checked for each pay way's text and icon.
 */
package cn.alrelio.hushenbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

import com.alipay.sdk.app.PayTask;
import com.bestpay.plugin.Plugin;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics gives bitmaps real pixels, which compress(), getPixel() and sameAs() below need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeTest extends AppTestBase {
	private static final String NO_QIXIN = "您没有授权企业信息，请先注册我的企信，如果已经注册企信，请联系企信平台管理员从平台开通子账号并授权您的手机号码。";
	/**
	 * Number of the 企信 user logged in by qixinUserLogsIn(); loginAnswer() and records() read it.
	 */
	private String user;

	@After
	public void unpaid() {
		// The paid answers are static flags, so each test ends unpaid and cannot leak a payment
		// into the next.
		PayTask.setAnswerPaidForTest(false);
		Plugin.setAnswerPaidForTest(false);
	}

	/** The app starts (WelcomActivity fetches the payment keys), a user with 企信 logs in. */
	private PALMainActivity qixinUserLogsIn() throws Exception {
		user = qixin(newNumber());
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// Lets the welcome screen's delayed work run before waiting for the screen it starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitForStarted(welcome);
		return login(user, PW);
	}

	/** 充值 on the settings tab → PayWay. */
	private PayWay payWay() throws Exception {
		PALMainActivity main = qixinUserLogsIn();
		press(main, "充值");
		return open(waitForStarted(main));
	}

	private String[] loginAnswer() throws Exception {
		// The answer is fields split on ";"; the tests read index 5 as the unit id and 7 as the
		// balance.
		return call("http://pinganlu.example/WebService/login_xmkx.asmx/login", "userid", user, "password", PW,
				"version", "1.2").split(";");
	}

	/** The user's recharges as get_chongzhirecords lists them (the file the records screen reads). */
	private String records() throws Exception {
		// The call answers a file name; the records are read from that XML file, then the file is
		// deleted.
		String name = call("http://service.example/WebService/xmkx_get_chongzhirecords.asmx/get_chongzhirecords",
				"suserid", user);
		URL xml = new URL("http://service.example/WebService/xmls/" + name + ".xml");
		String text = new String(xml.openStream().readAllBytes(), StandardCharsets.UTF_8);
		call("http://service.example/WebService/pal_delete_xmlfile.asmx/delete_xmlfile", "xmlfilename", name);
		return text;
	}

	private static Bitmap bitmapOf(ImageView v) {
		// Null when the view holds no bitmap yet, so waits can poll it.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	@Test
	public void enterpriseCheckStopsUserWithoutQixin() throws Exception {
		PALMainActivity main = login(register(newNumber(), PW, "无企信"), PW);
		for (String button : new String[] { "充值", "充值记录" }) {
			ShadowToast.reset();
			press(main, button);
			waitForToast(NO_QIXIN);
		}
		// Neither button starts a screen for a user without 企信.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void payWayLookupShowsRegisteredUserAndHeadPicture() throws Exception {
		// A 7 × 5 red picture is stored as the friend's head picture, base64 PNG.
		Bitmap head = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.PNG, 100, png);
		String friend = newNumber();
		call("http://service.example/WebService/WriteUserinfo.asmx/writeuserinfo", "sphonenumber", friend,
				"snicheng", "好友", "spassword", "pw", "spic", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		PayWay pay = payWay();
		type(pay, R.id.et_phonenumber, friend);
		press(pay, "查找");
		TextView nicheng = pay.findViewById(R.id.nicheng);
		ImageView img = pay.findViewById(R.id.img);
		// The lookup shows number and nickname on two lines and the decoded picture.
		waitFor(() -> text(nicheng, 0).equals(friend + "\n好友") && bitmapOf(img) != null);
		// Pixel (3, 2) lies inside the 7 × 5 picture, so it must be red.
		assertEquals(Color.RED, bitmapOf(img).getPixel(3, 2));
		// A found user enables paying.
		assertTrue(pay.findViewById(R.id.im_alipay).isEnabled());
	}

	@Test
	public void payWayRules() throws Exception {
		PayWay pay = payWay();
		// Offline, the lookup only answers that there is no network.
		offline();
		type(pay, R.id.et_phonenumber, newNumber());
		press(pay, "查找");
		waitForToast("亲，没有联网哟.");
		connectNetwork();
		// Ten digits are not taken as a phone number.
		type(pay, R.id.et_phonenumber, "1390000000");
		press(pay, "查找");
		waitForToast("亲，请输入手机号码.");
		// Both pay ways refuse an empty amount.
		click(pay.findViewById(R.id.im_alipay)); // amount left empty
		waitForToast("亲，请输入充值金额.");
		ShadowToast.reset();
		press(pay, "翼支付");
		waitForToast("亲，请输入充值金额.");
		type(pay, R.id.et_phonenumber, newNumber());
		press(pay, "查找");
		TextView nicheng = pay.findViewById(R.id.nicheng);
		// An unregistered number is told and paying is disabled, so nothing is started.
		waitFor(() -> text(nicheng, 0).equals("该手机号码还没有注册平安鹿，请分享平安鹿下载地址并注册"));
		assertFalse(pay.findViewById(R.id.im_alipay).isEnabled());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void alipayPaidRechargeIsRecorded() throws Exception {
		PayWay pay = payWay();
		type(pay, R.id.et_phonenumber, user);
		type(pay, R.id.et_jine, "8");
		// et_jlm is added after the pay way in the record, here 支付宝A1.
		type(pay, R.id.et_jlm, "A1");
		click(pay.findViewById(R.id.im_alipay));
		Intent next = waitForStarted(pay);
		assertEquals(PayDemoActivity.class.getName(), next.getComponent().getClassName());
		PayDemoActivity demo = open(next);
		// The amount is passed to the Alipay screen.
		assertEquals("8", text(demo.findViewById(R.id.amount), 0));
		PayTask.setAnswerPaidForTest(true);
		press(demo, "支付");
		waitForToast("支付成功");
		waitFor(demo::isFinishing); // after insert_chongzhi and the SMS notice both answered "0"
		// 8 yuan / 0.08 = 100 pieces, plus the 3 a new 企信 user has.
		assertEquals("103", loginAnswer()[7]); // 3 free + 8 yuan / 0.08
		assertTrue(records().contains("<jine>8</jine><tophonenumber>" + loginAnswer()[5] + "</tophonenumber><payway>支付宝A1<"));
	}

	@Test
	public void bestPayPaidRechargeIsRecorded() throws Exception {
		PayWay pay = payWay();
		type(pay, R.id.et_phonenumber, user);
		// 0.8 yuan / 0.08 = 10 pieces, so the balance becomes 13.
		type(pay, R.id.et_jine, "0.8");
		type(pay, R.id.et_jlm, "B2");
		press(pay, "翼支付");
		Intent next = waitForStarted(pay);
		assertEquals(com.example.bestpaytest.MainActivity.class.getName(), next.getComponent().getClassName());
		Activity best = open(next);
		Plugin.setAnswerPaidForTest(true);
		click(best.findViewById(R.id.button));
		AlertDialog dialog = paymentResult();
		assertEquals("支付成功", shadowOf(dialog).getMessage().toString());
		// OK on the result dialog records the payment and closes the BestPay screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(best::isFinishing);
		assertEquals("13", loginAnswer()[7]); // 3 free + 0.8 yuan / 0.08
		assertTrue(records().contains("<jine>0.8</jine><tophonenumber>" + loginAnswer()[5] + "</tophonenumber><payway>翼支付B2<"));
	}

	@Test
	public void payWayLookupFailureIsTold() throws Exception {
		PayWay pay = payWay();
		type(pay, R.id.et_phonenumber, user);
		// The lookup failure must be told for both statuses.
		for (int status : new int[] { 500, 0 }) {
			whileFailing("get_nicheng", status, () -> {
				ShadowToast.reset();
				press(pay, "查找");
				waitForToast("亲，网络异常，请稍后再试");
			});
		}
	}

	@Test
	public void paidRecordingFailuresAreToldAndStopTheSpinner() throws Exception {
		PayWay pay = payWay();
		type(pay, R.id.et_phonenumber, user);
		type(pay, R.id.et_jine, "0.8");
		press(pay, "翼支付");
		Activity best = open(waitForStarted(pay));
		// Both pay screens are opened once and reused for every failure below.
		click(pay.findViewById(R.id.im_alipay));
		PayDemoActivity demo = open(waitForStarted(pay));
		Plugin.setAnswerPaidForTest(true);
		PayTask.setAnswerPaidForTest(true);
		// A BestPay payment is the button, then OK on the result dialog that opens.
		Runnable bestPays = () -> dialogAfter(() -> click(best.findViewById(R.id.button)))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each row names the failing call, its status and the toast expected; the SMS notice runs
		// after the record.
		for (String[] f : new String[][] { { "insert_chongzhi", "500", "亲，充值记录失败." },
				{ "insert_chongzhi", "0", "亲，充值记录失败." }, { "insert_sendsms", "0", "亲，充值短信通知失败." } }) {
			whileFailing(f[0], Integer.parseInt(f[1]), () -> {
				paidAndTold(bestPays, f[2]);
				paidAndTold(() -> press(demo, "支付"), f[2]);
			});
		}
	}

	/** Pays and waits for the toast; the spinner of the recording is gone by then. */
	private static void paidAndTold(Runnable pays, String toast) {
		ShadowToast.reset();
		// The dialog shown before paying, so an older spinner is not taken for the recording's.
		Dialog before = ShadowDialog.getLatestDialog();
		pays.run();
		// Waits until a new progress dialog, the recording's spinner, is the latest one.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog spinner = ShadowDialog.getLatestDialog();
		waitForToast(toast);
		// By the time the toast shows the spinner must be closed.
		assertFalse(spinner.isShowing());
	}

	private static AlertDialog paymentResult() {
		// Waits for the alert titled 支付结果, since other dialogs may be latest first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "支付结果".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void unpaidOrRefusedPaymentsRecordNothing() throws Exception {
		PayWay pay = payWay();
		type(pay, R.id.et_phonenumber, user);
		type(pay, R.id.et_jine, "8");
		click(pay.findViewById(R.id.im_alipay));
		PayDemoActivity demo = open(waitForStarted(pay));
		// Unpaid, PayTask answers 4000, which the screen tells as failed.
		press(demo, "支付");
		waitForToast("支付失败");

		// BestPay is opened straight from PayWay's context with the extras PayWay would pass.
		Intent toBestPay = new Intent(pay, com.example.bestpaytest.MainActivity.class).putExtra("jine", "8")
				.putExtra("phonenumber", user).putExtra("jilima", "");
		Activity best = open(toBestPay);
		String key = PalData.GET_Bestpay_key();
		PalData.SET_Bestpay_key("not-the-merchant-key"); // the order's MAC no longer matches
		click(best.findViewById(R.id.button));
		waitForToast("下单失败");
		// The key is put back so the second order is accepted and later tests use it.
		PalData.SET_Bestpay_key(key);
		click(best.findViewById(R.id.button));
		AlertDialog dialog = paymentResult();
		assertEquals("支付失败", shadowOf(dialog).getMessage().toString());
		// An unpaid result keeps the BestPay screen open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(best.isFinishing());
		// Neither attempt changed the balance of 3.
		assertEquals("3", loginAnswer()[7]);
	}

	@Test
	public void rechargeRecordsShowEachWayWithItsIcon() throws Exception {
		PALMainActivity main = qixinUserLogsIn();
		String dwid = loginAnswer()[5];
		for (String way : new String[] { "支付宝A1", "翼支付" }) {
			// Two 8 yuan recharges are written straight to the server, one for each way.
			call("http://service.example/WebService/xmkx_chongzhi.asmx/insert_chongzhi", "tophonenumber", dwid,
					"jine", "8", "payway", way, "tradeno", "t" + way, "fromphonenumber", user, "jilima", "",
					"qianming", "q" + user);
		}
		press(main, "充值记录");
		Activity records = open(waitForStarted(main));
		ListView list = records.findViewById(R.id.chongzhirecords);
		rows(list, 2);
		// Icons load after the rows, so both are waited for.
		waitFor(() -> bitmapOf((ImageView) list.getChildAt(0).findViewById(R.id.iv_payway)) != null
				&& bitmapOf((ImageView) list.getChildAt(1).findViewById(R.id.iv_payway)) != null);
		String[] icons = { "bestpay", "alipay" };
		// The BestPay recharge was written last and so lists first.
		String[] ways = { "翼支付", "支付宝A1" }; // newest first
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			assertEquals("支付者:" + user, text(row, R.id.tv_suserid));
			assertEquals("支付给:" + dwid, text(row, R.id.tv_szhifugei));
			assertEquals("￥8", text(row, R.id.tv_sjine));
			assertEquals(ways[i], text(row, R.id.tv_spayway));
			assertFalse(text(row, R.id.tv_stime).isEmpty());
			// Each row's icon must match the server's image file for its way, pixel for pixel.
			byte[] jpg = Files.readAllBytes(Paths.get("stubs/server/stubserver/images/" + icons[i] + ".jpg"));
			Bitmap icon = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
			assertTrue(ways[i], icon.sameAs(bitmapOf((ImageView) row.findViewById(R.id.iv_payway))));
		}
	}

	@Test
	public void rechargeRecordsFailuresAreToldAndStopTheSpinner() throws Exception {
		PALMainActivity main = qixinUserLogsIn();
		String[][] fails = { { "get_chongzhirecords", "500", "亲，网络异常" }, { "get_chongzhirecords", "0", "亲，网络异常" },
				{ "/xmls/", "500", "err is :" }, { "delete_xmlfile", "0", null } };
		for (String[] f : fails) {
			whileFailing(f[0], Integer.parseInt(f[1]), () -> {
				ShadowToast.reset();
				press(main, "充值记录");
				open(waitForStarted(main));
				Dialog spinner = ShadowDialog.getLatestDialog();
				// The spinner must close on every failure.
				waitFor(() -> !spinner.isShowing());
				if (f[2] != null) toast(f[2]);
			});
		}
	}
}
