/*
 * Robolectric tests that walk the account screens end to end: the welcome start and its routing,
 * login, auto-login, password change and reset, nickname change, exit, registration with and
 * without a head picture, and 企信 registration. Screens are either built directly with screen() or
 * opened from the intent an earlier screen started, which next() checks against the expected
 * class. Tests share the saved-account preferences and static PalData values, so each one sets or
 * clears the fields it asserts on. Failure paths run twice, with whileFailing given status 500 and
 * then 0, and ShadowToast is reset so each round waits for its own toast.
 */
package cn.alrelio.hushenbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.time.Duration;
import java.util.Timer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: the account jobs, each from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	/**
	 * The preferences the account screens save into (username, password, nicheng, palversion,
	 * autologin and more); mode 0 is MODE_PRIVATE. Tests write it to steer routing and read it to
	 * check saved answers.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("saveUserNamePwd_xmkx", 0);
	}

	/** The next screen an activity opens, checked to be cls. */
	private static Intent next(Activity from, Class<?> cls) {
		// Fails unless the started intent names cls explicitly; the intent is returned so the
		// caller can open() that screen with its extras.
		Intent i = waitForStarted(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T screen(Class<T> cls) {
		// setup() takes the activity through create, start and resume with a default intent, so it
		// is ready for typing and clicks but gets no extras.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The launcher screen after its 2 s welcome. */
	private static WelcomActivity start() {
		WelcomActivity w = screen(WelcomActivity.class);
		// The main looper is advanced two seconds so the welcome's delayed step runs and starts
		// the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return w;
	}

	@Test
	public void startFetchesBaseInfoThenLandingOpensLoginAndRegistration() {
		// Cleared first so the key asserted below can only come from this start's base-info fetch,
		// not from static state an earlier test left.
		PalData.SET_Bestpay_key("");
		MyMainActivity landing = open(next(start(), MyMainActivity.class));
		assertEquals("STUBBESTPAYKEY0123456789ABCDEF", PalData.GET_Bestpay_key());
		assertEquals("seller@stub.example1.2", PalData.GET_Alipay_seller() + PalData.GET_palversion());
		assertEquals("1.0.1", prefs().getString("palversion", ""));
		// Layout click handlers are called directly with a null View; each must open its screen.
		landing.login(null);
		next(landing, PALLogin.class);
		landing.zhuce(null);
		next(landing, ZhuceActivity.class);
	}

	@Test
	public void startGoesOnWhenBaseInfoCannotBeHad() {
		// Base info failing with 500 or with 0 must not stop the welcome from reaching the landing
		// screen.
		whileFailing("get_sysbaseinfo", 500, () -> next(start(), MyMainActivity.class));
		whileFailing("get_sysbaseinfo", 0, () -> next(start(), MyMainActivity.class));
	}

	@Test
	public void startRoutesBySavedAccountAndVersionCoverAndNetwork() {
		// isrunning is cleared so each start's route shows: a saved version 1.0.1 gives RUNNING,
		// while the older 0.9 gives SHENGJI and is rewritten to 1.0.1; the saved username sends
		// both starts to login.
		PalData.SET_isrunning("");
		prefs().edit().putString("palversion", "1.0.1").putString("username", newNumber()).commit();
		next(start(), PALLogin.class); // insert_cover is "no" in the stand-in's settings
		assertEquals("RUNNING", PalData.GET_isrunning());
		prefs().edit().putString("palversion", "0.9").commit();
		next(start(), PALLogin.class);
		assertEquals("SHENGJI", PalData.GET_isrunning());
		assertEquals("1.0.1", prefs().getString("palversion", ""));
		MyCover cover = screen(MyCover.class); // what insert_cover "yes" opens
		cover.cover_next(null);
		next(cover, PALLogin.class);
		// Opening login must also finish the cover, so back does not return to it.
		assertTrue(cover.isFinishing());
		// With the network off, start() only has to give the no-network toast; no next screen is
		// checked.
		offline();
		start();
		waitForToast("亲，没联网哟~");
	}

	@Test
	public void loginSavesAnswerAndShowsNickname() throws Exception {
		String n = register(newNumber(), PW, "小登");
		PALMainActivity main = login(n, PW);
		assertEquals("小登", main.tv_nc.getText().toString());
		SharedPreferences p = prefs();
		// One concatenated string checks all eight saved fields in the order they are read, from
		// username and password through dqts.
		assertEquals(n + PW + "小登0" + "2999999999" + "0", p.getString("username", "") + p.getString("password", "")
				+ p.getString("nicheng", "") + p.getString("yue", "") + p.getString("state", "")
				+ p.getString("dwid", "") + p.getString("xuniname", "") + p.getString("dqts", ""));
		// No service starts here; in the ask-loc test, OPEN makes login start
		// Askloc_lunxun_SERVICE.
		assertNull(shadowOf(main.getApplication()).getNextStartedService());
	}

	@Test
	public void loginChecksFieldsNumberPasswordAndAskLoc() throws Exception {
		PALLogin l = screen(PALLogin.class);
		// Refusals in order: empty fields, an unregistered number, then a wrong password for a
		// registered one.
		tryLogin(l, "", "", "亲，请输入用户名或密码.");
		tryLogin(l, newNumber(), PW, "亲，这个手机号码还不是小美快信成员，请先注册.");
		String n = register(newNumber(), PW, "小问");
		tryLogin(l, n, "wrong", "亲，密码写错了.");
		// Ask-loc is set to OPEN at the server before logging in, so the login carries OPEN into
		// PalData and Askloc_lunxun_SERVICE is started.
		call("http://service.example/WebService/pal_set_askloc.asmx/set_askloc", "userid", n, "askloc", "OPEN");
		login(n, PW);
		assertEquals(Askloc_lunxun_SERVICE.class.getName(),
				shadowOf(l.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("OPEN", PalData.GET_Ask_loc());
		l.login_back(null);
		next(l, MyMainActivity.class);
		l.login_forgetpassword(null);
		next(l, ForgetPassword.class);
	}

	@Test
	public void loginServerFailureToldAndLoginStillWorks() throws Exception {
		String n = register(newNumber(), PW, "小断");
		PALLogin l = screen(PALLogin.class);
		for (int status : new int[] { 500, 0 }) {
			// Reset per round so waitForToast cannot pass on the toast the previous status left.
			ShadowToast.reset();
			whileFailing("login_xmkx", status, () -> tryLogin(l, n, PW, "亲，网络异常，请稍后再试"));
		}
		// After both failures the screen is still open and a real login goes through.
		assertFalse(l.isFinishing());
		login(n, PW);
	}

	private static void tryLogin(PALLogin l, String number, String password, String toast) {
		type(l, R.id.login_user_edit, number);
		type(l, R.id.login_passwd_edit, password);
		l.login(null);
		waitForToast(toast);
	}

	@Test
	public void autoLoginAtNextStart() throws Exception {
		String n = register(newNumber(), PW, "小自");
		// Nothing is saved yet, so this start reaches the landing screen.
		next(start(), MyMainActivity.class);
		PALMainActivity main = login(n, PW);
		main.settings_autolog(null);
		SetAutoLogin set = open(next(main, SetAutoLogin.class));
		set.Set_Open(null);
		// With auto-login on, the next start goes to login, which opens the main screen by itself
		// with the saved account; the nickname shows which account was used.
		PALLogin l = open(next(start(), PALLogin.class));
		assertEquals("小自", ((PALMainActivity) open(next(l, PALMainActivity.class))).tv_nc.getText().toString());
	}

	@Test
	public void autoLoginSwitchSavesSwapsAndNeedsNetwork() {
		SetAutoLogin set = screen(SetAutoLogin.class);
		View on = set.findViewById(R.id.seton), off = set.findViewById(R.id.setoff);
		// Title and both visibilities in one string: on a fresh screen the on view is GONE (8) and
		// off is VISIBLE (0), giving 自动登录80.
		assertEquals("自动登录" + View.GONE + View.VISIBLE, set.getTitle() + "" + on.getVisibility() + off.getVisibility());
		set.Set_Close(null);
		assertEquals("NO" + View.GONE + View.VISIBLE, prefs().getString("autologin", "") + on.getVisibility() + off.getVisibility());
		set.Set_Open(null);
		assertEquals("YES" + View.VISIBLE + View.GONE, prefs().getString("autologin", "") + on.getVisibility() + off.getVisibility());
		// Offline, Set_Close is refused with a toast and the saved YES stays.
		offline();
		set.Set_Close(null);
		waitForToast("没有网络连接");
		assertEquals("YES", prefs().getString("autologin", ""));
	}

	@Test
	public void changePassword() throws Exception {
		String n = register(newNumber(), PW, "小改");
		PALMainActivity main = login(n, PW);
		main.xiugai_mima(null);
		WangJiMiMa w = open(next(main, WangJiMiMa.class));
		// Wrong current password, then a repeat that differs, then success, which saves np1 to the
		// preferences and lets np1 log in.
		change(w, "wrong", "np1", "亲，当前的密码输入不正确");
		change(w, PW, "np2", "亲，两次输入的密码不一致");
		change(w, PW, "np1", "亲，密码修改成功");
		assertEquals("np1", prefs().getString("password", ""));
		login(n, "np1");
	}

	@Test
	public void changePasswordServerFailureToldAndKept() throws Exception {
		// The screen is built directly, so the account and password a login would have saved are
		// put in the preferences first.
		prefs().edit().putString("username", register(newNumber(), PW, "小留")).putString("password", PW).commit();
		WangJiMiMa w = screen(WangJiMiMa.class);
		for (int status : new int[] { 500, 0 }) {
			ShadowToast.reset();
			whileFailing("XiugaiMima", status, () -> {
				// A null toast makes change() return without waiting; the failure toast is checked
				// through toast() instead.
				change(w, PW, "np1", null);
				toast("亲，密码修改失败");
			});
		}
		// The saved password is unchanged and the screen stays open for another try.
		assertEquals(PW, prefs().getString("password", ""));
		assertFalse(w.isFinishing());
	}

	/**
	 * The new-password field always gets np1 and again goes in the repeat field, so any again
	 * other than np1 is a mismatch.
	 */
	private static void change(WangJiMiMa w, String current, String again, String toast) {
		type(w, R.id.et_dqmm, current);
		type(w, R.id.et_phonenumbers, "np1");
		type(w, R.id.et_neirong, again);
		click(w.findViewById(R.id.button2));
		if (toast != null) waitForToast(toast);
	}

	@Test
	public void changeNicknameShownInSettingsAndPayWay() throws Exception {
		String n = register(newNumber(), PW, "旧名");
		PALMainActivity main = login(n, PW);
		main.xiugai_nicheng(null);
		// main is paused before the nickname screen and resumed after it finishes, so the new name
		// on tv_nc must come from main's resume.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		XiugaiNichengActivity x = open(next(main, XiugaiNichengActivity.class));
		assertEquals("旧名", text(x, R.id.et_nicheng));
		type(x, R.id.et_nicheng, "新名");
		x.done(null);
		waitFor(x::isFinishing);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertEquals("新名", main.tv_nc.getText().toString());
		// PayWay looks the number up at the server; showing the number, a line break and 新名 shows
		// the change was stored there, not only on screen.
		PayWay pay = screen(PayWay.class);
		type(pay, R.id.et_phonenumber, n);
		pay.chazhao(null);
		waitFor(() -> (n + "\n新名").equals(text(pay, R.id.nicheng)));
	}

	@Test
	public void exitAsksAndOnlyConfirmFinishesMain() throws Exception {
		PALMainActivity main = login(register(newNumber(), PW, "小退"), PW);
		// Back on the main screen asks through ExitActivity; cancel finishes only the question,
		// while ok finishes both and stops Askloc_lunxun_SERVICE.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExitActivity ask = open(next(main, ExitActivity.class));
		ask.exitbutton_cancel(null);
		assertTrue(ask.isFinishing());
		assertFalse(main.isFinishing());
		main.exit_sys(null);
		ask = open(next(main, ExitActivity.class));
		ask.exitbutton_ok(null);
		assertTrue(ask.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(Askloc_lunxun_SERVICE.class.getName(),
				shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	private static byte[] headPicture(String number) throws Exception {
		// The stored head picture for a number; when there is none, opening the stream throws
		// FileNotFoundException, which the no-picture test expects.
		return new URL("http://service.example/WebService/images/" + number + ".jpg").openStream().readAllBytes();
	}

	/** Steps 2 to 4 from the password screen; returns the summary screen's intent. */
	private static Intent passwordNicknamePicture(ZhucePasswordActivity p, String nicheng, Uri picture) {
		type(p, R.id.et_password, PW);
		type(p, R.id.et_password2, PW);
		click(p.findViewById(R.id.btn_next));
		ZhuceNichengActivity nc = open(next(p, ZhuceNichengActivity.class));
		type(nc, R.id.et_nicheng, nicheng);
		click(nc.findViewById(R.id.btn_next));
		ZhuceHeadpicActivity h = open(next(nc, ZhuceHeadpicActivity.class));
		// sel_pic must ask with ACTION_GET_CONTENT; the shadow hands the picked Uri back as the
		// result. With a null picture the picker is skipped, and picfile becomes no.
		if (picture != null) {
			h.sel_pic(null);
			Intent pick = waitForStarted(h);
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(h).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
			Bitmap shown = ((BitmapDrawable) ((ImageView) h.findViewById(R.id.img_headpic)).getDrawable()).getBitmap();
			assertEquals("7x5", shown.getWidth() + "x" + shown.getHeight()); // the picked picture, not the layout's
		}
		h.next(null);
		return next(h, ZhuceInfoShowActivity.class);
	}

	@Test
	public void registerWithPictureThenLogIn() throws Exception {
		String n = newNumber();
		PALLogin l = screen(PALLogin.class);
		l.zhuce(null);
		ZhuceActivity z = open(next(l, ZhuceActivity.class));
		type(z, R.id.et_phonenumber, n);
		z.next(null);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// A 7x5 PNG is registered on the shadow content resolver under the content Uri before the
		// picker result arrives, so the app reads these bytes when it opens that Uri.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(z.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		Intent show = passwordNicknamePicture(open(next(z, ZhucePasswordActivity.class)), "新人", picture);
		// picfile carries the picture as Base64; decoded, it must match the bytes the server then
		// serves for the number.
		String pic = show.getStringExtra("picfile");
		ZhuceInfoShowActivity s = open(show);
		assertEquals(n + "新人" + PW, text(s, R.id.phonenumber) + text(s, R.id.tv_nc) + text(s, R.id.tv_mm));
		// The agreement text opens a dialog; bt_next then submits and returns to login with the
		// success toast.
		click(s.findViewById(R.id.tv_xieyi));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(s.findViewById(R.id.bt_next));
		next(s, PALLogin.class);
		waitForToast("注册信息提交成功.");
		assertEquals("新人", login(n, PW).tv_nc.getText().toString());
		assertArrayEquals(Base64.decode(pic, Base64.DEFAULT), headPicture(n));
	}

	@Test
	public void registrationRulesAndNoPicture() throws Exception {
		ZhuceActivity z = screen(ZhuceActivity.class);
		// Ten digits are refused, then a registered number; the password screen is then opened
		// directly with a phonenumber extra.
		type(z, R.id.et_phonenumber, "1390000000");
		z.next(null);
		waitForToast("亲，请输入11位手机号码.");
		type(z, R.id.et_phonenumber, register(newNumber(), PW, "占用"));
		z.next(null);
		waitForToast("亲，此号码已经注册，请直接登录.");
		String n = newNumber();
		ZhucePasswordActivity p = open(new Intent(z, ZhucePasswordActivity.class).putExtra("phonenumber", n));
		type(p, R.id.et_password, "a1");
		type(p, R.id.et_password2, "a2");
		click(p.findViewById(R.id.btn_next));
		waitForToast("亲，两次输入的密码不一致.");
		Intent show = passwordNicknamePicture(p, "无图", null);
		assertEquals("no", show.getStringExtra("picfile"));
		ZhuceInfoShowActivity s = open(show);
		click(s.findViewById(R.id.bt_next));
		next(s, PALLogin.class);
		waitForToast("注册信息提交成功.");
		assertThrows(FileNotFoundException.class, () -> headPicture(n));
	}

	@Test
	public void forgottenPasswordByCode() throws Exception {
		String n = register(newNumber(), PW, "小忘");
		PALLogin l = screen(PALLogin.class);
		l.login_forgetpassword(null);
		ForgetPassword f = open(next(l, ForgetPassword.class));
		assertTrue(f.findViewById(R.id.get_yzm_bt).getWidth() > 0); // laid out beside the code field
		type(f, R.id.et_phonenumbers, n);
		type(f, R.id.et_neirong, "123456"); // 确定 before any code was asked for
		click(f.findViewById(R.id.btn_next));
		waitForToast("验证码不正确.");
		type(f, R.id.et_phonenumbers, newNumber());
		// An unregistered number gets no code.
		click(f.findViewById(R.id.get_yzm_bt));
		waitForToast("此号码还不是注册用户，请先注册。");
		type(f, R.id.et_phonenumbers, n);
		click(f.findViewById(R.id.get_yzm_bt));
		// Asking for the registered number starts the 60-second count-down on the button; its
		// Timer is cancelled by reflection so ticks stop rewriting the text during the next steps.
		waitFor(() -> "60秒后再次获取验证码".equals(text(f, R.id.get_yzm_bt)));
		((Timer) ReflectionHelpers.getField(f, "timer")).cancel();
		String code = ReflectionHelpers.getField(f, "sverycode"); // the code the app sent
		// A code with an extra leading character is refused before the correct one resets the
		// password to np1.
		type(f, R.id.et_neirong, "x" + code);
		type(f, R.id.et_password, "np1");
		type(f, R.id.et_password2, "np1");
		click(f.findViewById(R.id.btn_next));
		waitForToast("验证码不正确.");
		type(f, R.id.et_neirong, code);
		click(f.findViewById(R.id.btn_next));
		waitForToast("密码重置成功，请登录使用.");
		login(n, "np1");
	}

	@Test
	public void forgottenPasswordTwoEntriesMustMatchAndServerFailuresTold() throws Exception {
		String n = register(newNumber(), PW, "小对");
		ForgetPassword f = screen(ForgetPassword.class);
		type(f, R.id.et_phonenumbers, n);
		for (int status : new int[] { 500, 0 }) {
			ShadowToast.reset();
			// When the number check fails with 500 or 0, no code is sent and the timer field stays
			// null.
			whileFailing("phonenumber_ifhas", status, () -> {
				click(f.findViewById(R.id.get_yzm_bt));
				waitForToast("验证码发送失败");
			});
		}
		assertNull(ReflectionHelpers.getField(f, "timer")); // no count-down, no code sent
		click(f.findViewById(R.id.get_yzm_bt));
		waitFor(() -> "60秒后再次获取验证码".equals(text(f, R.id.get_yzm_bt)));
		((Timer) ReflectionHelpers.getField(f, "timer")).cancel();
		type(f, R.id.et_neirong, ReflectionHelpers.getField(f, "sverycode"));
		type(f, R.id.et_password, "np1");
		type(f, R.id.et_password2, "np2");
		click(f.findViewById(R.id.btn_next));
		waitForToast("亲，两次输入的密码不一致");
		type(f, R.id.et_password2, "np1");
		for (int status : new int[] { 500, 0 }) {
			ShadowToast.reset();
			// A failing XiugaiMima keeps the screen open and the old password valid, as the last
			// two lines check.
			whileFailing("XiugaiMima", status, () -> {
				click(f.findViewById(R.id.btn_next));
				waitForToast("网络错误，密码没有设置成功.");
			});
		}
		assertFalse(f.isFinishing());
		login(n, PW);
	}

	@Test
	public void registrationChecksFailureIsNotTaken() {
		ZhuceActivity z = screen(ZhuceActivity.class);
		type(z, R.id.et_phonenumber, newNumber());
		ZhuceQinYzUserid u = open(new Intent(RuntimeEnvironment.getApplication(), ZhuceQinYzUserid.class)
				.putExtra("phonenumber", newNumber()));
		type(u, R.id.et_userid, "qx" + newNumber().substring(3));
		for (int status : new int[] { 500, 0 }) {
			whileFailing("_ifhas", status, () -> {
				ShadowToast.reset();
				z.next(null);
				waitForToast("亲，网络异常，请稍后再试");
				ShadowToast.reset();
				click(u.findViewById(R.id.btn_next));
				waitForToast("亲，网络异常，请稍后再试");
			});
		}
		z.next(null);
		next(z, ZhucePasswordActivity.class);
		click(u.findViewById(R.id.btn_next));
		ZhuceQixinPassword p = open(next(u, ZhuceQixinPassword.class));
		type(p, R.id.et_password, PW);
		type(p, R.id.et_password2, PW);
		whileFailing("zhuce_qixin", 0, () -> {
			p.submit(null);
			waitForToast("企信注册失败.");
		});
		// The progress dialog must be gone after the failed 企信 submit.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void qixinRegistration() throws Exception {
		String n = register(newNumber(), PW, "小企");
		PALMainActivity main = login(n, PW);
		main.zhuceqixin(null);
		ZhuceQixinActivity q = open(next(main, ZhuceQixinActivity.class));
		assertEquals(n, text(q, R.id.tv_phonenumber));
		q.next(null);
		ZhuceQinYzUserid u = open(next(q, ZhuceQinYzUserid.class));
		click(u.findViewById(R.id.btn_next));
		waitForToast("请输入平台登录账号，数字或字母组合，长度大于6小于10。");
		// The account is qx plus the number after its first three digits, so 13912345678 gives
		// qx12345678.
		String account = "qx" + n.substring(3);
		type(u, R.id.et_userid, account);
		click(u.findViewById(R.id.btn_next));
		ZhuceQixinPassword p = open(next(u, ZhuceQixinPassword.class));
		type(p, R.id.et_password, "a1");
		type(p, R.id.et_password2, "a2");
		p.submit(null);
		waitForToast("亲，两次输入的密码不一致.");
		type(p, R.id.et_password2, "a1");
		p.submit(null);
		waitForToast("企信注册成功.");
		// Success finishes the password screen; logging in again shows the 企信 signature, a dwid
		// other than 999999999 and 3 in tv_jine.
		assertTrue(p.isFinishing());
		main = login(n, PW);
		assertNotEquals("999999999", prefs().getString("dwid", ""));
		assertEquals("企信签名:\r\n【" + account + "】", main.tvstate.getText().toString());
		assertEquals("3", main.tv_jine.getText().toString());
		// A second user trying the same account is refused.
		u = open(new Intent(main, ZhuceQinYzUserid.class).putExtra("phonenumber", register(newNumber(), PW, "晚到")));
		type(u, R.id.et_userid, account);
		click(u.findViewById(R.id.btn_next));
		waitForToast("亲，此账号已经注册，请重新输入。");
	}
}
