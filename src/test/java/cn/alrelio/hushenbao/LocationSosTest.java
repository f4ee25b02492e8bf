/*
 * Drives location asks, the ask switch, the desktop SOS shortcut, nickname changes and the head
 * picture from the screens a user taps. Each test checks both the UI and what AppServer recorded.
 * Users are prepared on the server with register and place, logged in, and moved to the settings
 * tab. Asks run from AskLocActivity to ShowAskLocResult, whose map overlays carry the returned
 * place. Services are built with Robolectric and destroyed in finally blocks so their worker
 * threads end with the test. Pictures are written at the activity's photoUri before the result is
 * delivered with an empty intent.
 */
package cn.alrelio.hushenbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Location asks, the ask switch, desktop SOS and the head picture, each from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationSosTest extends AppTestBase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen of a fresh user, on its settings tab. */
	static PALMainActivity settingsTab(String n) throws Exception {
		PALMainActivity main = login(register(n, PW, "小位"), PW);
		// Clicking img_friends switches to the settings tab, where the buttons pressed by their
		// text are.
		click(main.findViewById(R.id.img_friends));
		return main;
	}

	/** A picture of that size where the app expects the picked or taken one. */
	static void writePng(Uri uri, int w, int h) throws Exception {
		// uri.getPath is opened as a file path, so the URI has to be a file URI.
		try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The main screen on its settings tab once its own head picture fetch (none yet) has answered. */
	static PALMainActivity headReady(String n) throws Exception {
		PALMainActivity main = settingsTab(n);
		// The fetch has answered once a BitmapDrawable is set; only then is the change dialog
		// opened.
		waitFor(() -> main.mMeHeadPic.getDrawable() instanceof BitmapDrawable);
		press(main, "修改头像");
		return main;
	}

	/** The server's askloc switch and last place of a user (null: none). */
	static String place(String user, String askloc, String la, String lo, String r) throws Exception {
		call(WS + "pal_set_askloc.asmx/set_askloc", "userid", user, "askloc", askloc);
		// The switch is always set; a place is written only when la is given, with a fixed time
		// and routine id 0.
		if (la != null) call("http://location.example/WebService/writedata.asmx/WriteLocation", "sla", la, "slo", lo,
				"sdt", "2024-01-01 10:00:00", "slocation", "x", "suserid", user, "sroutineid", "0", "sr", r);
		return user;
	}

	/** Logs in again and returns the switch the login brought back. */
	static String relogin(String n) {
		// Clearing the stored switch first shows that the value read afterwards came from this
		// login.
		PalData.SET_Ask_loc("");
		login(n, PW);
		return PalData.GET_Ask_loc();
	}

	@Test
	public void askSwitchTellsServerStartsOrStopsPollingAndLoginReturnsIt() throws Exception {
		String n = newNumber();
		PALMainActivity main = settingsTab(n);
		press(main, "位置询问");
		Set_Ask_loc set = open(waitForStarted(main));
		assertEquals("位置询问", set.getTitle().toString());
		// Clearing earlier service starts means getNextStartedService sees only the one the switch
		// causes.
		shadowOf(app()).clearStartedServices();
		press(set, "开");
		waitForToast("设置完成.");
		assertEquals("OPEN", PalData.GET_Ask_loc());
		assertEquals(View.VISIBLE, set.findViewById(R.id.seton).getVisibility());
		assertEquals(Askloc_lunxun_SERVICE.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// relogin runs while the switch screen stays open, and the next press acts on that same
		// Set_Ask_loc.
		assertEquals("OPEN", relogin(n));
		press(set, "关");
		waitFor(() -> "CLOSE".equals(PalData.GET_Ask_loc()));
		assertEquals(View.VISIBLE, set.findViewById(R.id.setoff).getVisibility());
		assertEquals(Askloc_lunxun_SERVICE.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals("CLOSE", relogin(n));
	}

	/** Asks the target's place from the main screen and returns the result screen it opens. */
	static AskLocActivity asking(PALMainActivity main, String target) {
		// img_weixin switches to the tab that holds the ask button.
		click(main.findViewById(R.id.img_weixin));
		press(main, "询问位置");
		AskLocActivity ask = open(waitForStarted(main));
		type(ask, R.id.et_target_userid, target);
		press(ask, "询问");
		return ask;
	}

	static ShowAskLocResult ask(PALMainActivity main, String target) {
		// The wait is on the ask screen, which is the activity that starts the result screen.
		Intent result = waitForStarted(asking(main, target));
		assertEquals(ShowAskLocResult.class.getName(), result.getComponent().getClassName());
		return open(result);
	}

	@Test
	public void askAndSwitchFailuresAreTold() throws Exception {
		PALMainActivity main = settingsTab(newNumber());
		String target = register(newNumber(), PW, "小目");
		for (int status : new int[] { 500, 0 }) {
			whileFailing("insert_askloc", status, () -> {
				ShadowToast.reset();
				AskLocActivity ask = asking(main, target);
				waitForToast("亲，网络异常，请稍后再试");
				// After a failed insert, no result screen is started.
				assertNull(shadowOf(ask).getNextStartedActivity());
			});
		}
		click(main.findViewById(R.id.img_friends));
		press(main, "位置询问");
		Set_Ask_loc set = open(waitForStarted(main));
		whileFailing("set_askloc", 0, () -> {
			press(set, "开");
			toast("设置失败.");
		});
		// The spinner shown while setting the switch is dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void askShowsTheTargetsPlaceOnTheMap() throws Exception {
		String target = place(register(newNumber(), PW, "小目"), "OPEN", "30.5", "114.25", "45");
		PALMainActivity main = settingsTab(newNumber());
		ShowAskLocResult result = ask(main, target);
		BaiduMap map = ((MapView) result.findViewById(R.id.mapView1)).getMap();
		waitFor(() -> map.getOverlays().size() == 2); // the screen waits 3 s (a worker's sleep) before asking
		// The overlays come as the marker and then the circle. The r given to place becomes the
		// circle's radius, so "45" gives 45.
		MarkerOptions marker = (MarkerOptions) map.getOverlays().get(0);
		CircleOptions circle = (CircleOptions) map.getOverlays().get(1);
		assertEquals(30.5, marker.getPosition().latitude, 1e-9);
		assertEquals(114.25, marker.getPosition().longitude, 1e-9);
		assertEquals(45, circle.getRadius());
		// The map is centred on the target's latitude.
		assertEquals(30.5, map.getMapStatus().target.latitude, 1e-9);
		assertFalse(result.isFinishing());
	}

	@Test
	public void askRefusesNonUserAndTimesOutWhenClosed() throws Exception {
		PALMainActivity main = settingsTab(newNumber());
		// A fresh random number is not registered, so the ask is refused before any result screen
		// opens.
		AskLocActivity ask = asking(main, newNumber());
		waitForToast("亲，该号码还不是小美快信用户.");
		assertNull(shadowOf(ask).getNextStartedActivity());
		// A target whose switch is CLOSE never answers, so the result screen finishes itself after
		// its timeout toast.
		ShowAskLocResult result = ask(main, place(register(newNumber(), PW, "关"), "CLOSE", "1", "2", "3"));
		waitFor(result::isFinishing);
		assertEquals("请求超时，请重新定位。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void askResultFailureIsToldAndStopsTheSpinner() throws Exception {
		String target = place(register(newNumber(), PW, "小目"), "OPEN", "30.5", "114.25", "45");
		PALMainActivity main = settingsTab(newNumber());
		for (int status : new int[] { 500, 0 }) {
			whileFailing("getre_askloc", status, () -> {
				ShadowToast.reset();
				ask(main, target);
				// Taken right after the ask, so this is the result screen's spinner, before the
				// toast wait.
				Dialog spinner = ShadowDialog.getLatestDialog();
				toast("请求超时。");
				assertFalse(spinner.isShowing());
			});
		}
	}

	@Test
	public void askPollingKeepsGoingThroughFailingReplies() throws Exception {
		String n = newNumber();
		settingsTab(n); // the service polls for the user logged in
		ServiceController<Askloc_lunxun_SERVICE> polling = Robolectric.buildService(Askloc_lunxun_SERVICE.class).create()
				.startCommand(0, 1);
		try {
			for (int status : new int[] { 500, 0 }) {
				long end = System.currentTimeMillis() + 2500; // two polls or more
				// Real time passes because the service polls on its own timer, not on the looper
				// clock.
				whileFailing("findnewmesprenotify", status, () -> waitFor(() -> System.currentTimeMillis() > end));
			}
			// A message posted after the failures shows that polling survived them and now
			// notifies.
			call(WS + "writemessage_xmkx.asmx/writemessage", "staskidm", "MXMOB", "userid_from", newNumber(),
					"userid_to", n, "message", "在吗", "messagetype", "手机美信", "nicheng", "发信人");
			waitFor(() -> shadowOf(polling.get().getSystemService(NotificationManager.class)).size() == 1);
		} finally {
			polling.destroy();
		}
	}

	@Test
	public void nicknameFailureIsToldAndStopsTheSpinner() throws Exception {
		PALMainActivity main = settingsTab(newNumber());
		main.xiugai_nicheng(null);
		XiugaiNichengActivity x = open(waitForStarted(main));
		type(x, R.id.et_nicheng, "新名");
		for (int status : new int[] { 500, 0 }) {
			whileFailing("xiugai_nicheng", status, () -> {
				ShadowToast.reset();
				press(x, "确定");
				Dialog spinner = ShadowDialog.getLatestDialog();
				toast("亲，修改昵称error.");
				// The spinner must be gone and the screen must stay open for another try.
				assertFalse(spinner.isShowing() || x.isFinishing());
			});
		}
	}

	@Test
	public void desktopSosStopsOnLowBalanceSavesNumbersAndShortcutSendsPlace() throws Exception {
		String n = newNumber();
		PALMainActivity main = settingsTab(n);
		press(main, "桌面SOS");
		// A fresh user gets the low-balance refusal, so no setting screen opens.
		waitForToast("亲，鹿费不足15元了，请充值。");
		assertNull(shadowOf(main).getNextStartedActivity());

		// Building Set_Desk_Sos directly reaches the setting screen without the balance check in
		// front of it.
		Set_Desk_Sos set = Robolectric.buildActivity(Set_Desk_Sos.class).setup().get();
		press(set, "保存"); // nothing typed: refused, nothing saved
		waitForToast("亲，请输入手机号码.");
		assertFalse(set.isFinishing() || app().getSharedPreferences("saveUserNamePwd_xmkx", 0).contains("sosnumbers"));
		// The numbers are separated by ';', and each gets its own SMS later.
		type(set, R.id.et_sosnumbers, "13800000001;13800000002");
		press(set, "保存");
		assertTrue(set.isFinishing());
		Intent shortcut = null;
		// If several INSTALL_SHORTCUT broadcasts were sent, the last one is kept.
		for (Intent b : shadowOf(app()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) shortcut = b;
		}
		assertEquals("SOS", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent sos = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertTrue(app().getPackageManager().getActivityInfo(sos.getComponent(), 0).exported); // the launcher opens it
		PalData.setJkwnumbers(""); // the shortcut reads them back from the preferences
		shadowOf(app()).clearStartedServices();
		// Started with the shortcut's intent, the activity starts SosLocationService and finishes
		// instead of staying open as a form.
		Set_Desk_Sos fromDesk = Robolectric.buildActivity(Set_Desk_Sos.class, sos).setup().get();
		assertTrue(fromDesk.isFinishing());
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(SosLocationService.class.getName(), service.getComponent().getClassName());
		assertEquals(n, service.getStringExtra("userid"));

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		ServiceController<SosLocationService> running = Robolectric.buildService(SosLocationService.class, service).create()
				.startCommand(0, 1);
		Set<String> to = new HashSet<>();
		// Only the last SMS parameters are kept, so the wait gathers destinations across passes
		// until both numbers are seen. Every message must carry the same place text.
		waitFor(() -> {
			if (sms.getLastSentTextMessageParams() != null) {
				assertEquals("基站定位上海市黄浦区人民大道200号", sms.getLastSentTextMessageParams().getText());
				to.add(sms.getLastSentTextMessageParams().getDestinationAddress());
			}
			return to.size() == 2;
		});
		assertTrue(to.contains("13800000001") && to.contains("13800000002"));
		// Opening the user's own switch lets the running service answer an ask the user makes
		// about themselves.
		place(n, "OPEN", null, null, null);
		String askid = call(WS + "pal_insert_askloc.asmx/insert_askloc", "suserid", n, "s_target_userid", n);
		String[] place = new String[1];
		waitFor(() -> {
			try {
				// Polling continues while the reply is "1"; the first other reply is taken as the
				// place.
				return !"1".equals(place[0] = call(WS + "pal_getre_askloc.asmx/getre_askloc", "askid", askid));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The place arrives as latitude;longitude;radius.
		assertEquals("31.2304;121.4737;30", place[0]);
		// The service's private looper field yields its worker thread. The handler records any
		// exception the worker throws during shutdown.
		Thread worker = ReflectionHelpers.<Looper>getField(running.get(), "looper").getThread();
		Throwable[] died = new Throwable[1];
		worker.setUncaughtExceptionHandler((t, e) -> died[0] = e);
		running.destroy(); // the worker stops itself
		// join waits at most 5 s for the worker to end.
		worker.join(5000);
		assertNull(died[0]);
		assertFalse(worker.isAlive());
	}

	@Test
	public void headPictureFromAlbumShowsSavesUploadsAndShowsLarge() throws Exception {
		String n = newNumber();
		PALMainActivity main = headReady(n);
		ModifyAvatarDialog dialog = (ModifyAvatarDialog) ShadowDialog.getLatestDialog();
		assertNotNull(byText(dialog.getWindow().getDecorView(), "拍照"));
		click(byText(dialog.getWindow().getDecorView(), "相册"));
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The pick asks for output at photoUri, where writePng then puts a 9×7 picture.
		assertEquals(main.photoUri, pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writePng(main.photoUri, 9, 7);
		// The result intent is empty, so the picture has to come from the file at photoUri.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(9, ((BitmapDrawable) main.mMeHeadPic.getDrawable()).getBitmap().getWidth());
		URL served = new URL("http://smsservice.example/SmsWebService/images/" + n + ".jpg");
		Bitmap[] up = new Bitmap[1];
		// The upload runs on a worker, so the served URL is polled until it decodes as an image.
		waitFor(() -> {
			try {
				return (up[0] = BitmapFactory.decodeStream(served.openStream())) != null;
			} catch (Exception e) {
				return false;
			}
		});
		// A height of 7 shows the uploaded file is the 9×7 picture that was picked.
		assertEquals(7, up[0].getHeight());
		click(main.findViewById(R.id.me_head));
		ShowBigHeadPic big = open(waitForStarted(main));
		Bitmap shown = ((BitmapDrawable) ((ImageView) big.findViewById(R.id.img_bighead)).getDrawable()).getBitmap();
		assertEquals(9, shown.getWidth());
		// Tapping the content root closes the large view.
		click(((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(big.isFinishing());
	}

	@Test
	public void cameraPictureGoesThroughCropAndOfflineIsKeptButNotUploaded() throws Exception {
		String n = newNumber();
		PALMainActivity main = headReady(n);
		ModifyAvatarDialog dialog = (ModifyAvatarDialog) ShadowDialog.getLatestDialog();
		click(byText(dialog.getWindow().getDecorView(), "拍照"));
		assertFalse(dialog.isShowing());
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(main.photoUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A camera result starts a crop of the same URI instead of using the picture straight
		// away.
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(main.photoUri, crop.getData());
		writePng(main.photoUri, 5, 3);
		// The network is cut only after the crop starts, so only the upload that follows the crop
		// sees it offline.
		offline();
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForToast("亲，没联网哟.");
		assertEquals(5, ((BitmapDrawable) main.mMeHeadPic.getDrawable()).getBitmap().getWidth());
		File saved = new File(Environment.getExternalStorageDirectory(), "myheadpic.jpg");
		// Even offline, the picture is saved to external storage; its height of 3 matches the 5×3
		// written.
		assertEquals(3, BitmapFactory.decodeStream(new FileInputStream(saved)).getHeight());
		URL served = new URL("http://smsservice.example/SmsWebService/images/" + n + ".jpg");
		// A 404 for the user's picture shows nothing was uploaded.
		assertEquals(404, ((HttpURLConnection) served.openConnection()).getResponseCode());
	}
}
