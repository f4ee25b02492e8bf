/*
 * Gives the job tests shared helpers that drive real activities under Robolectric and post
 * straight to the AppServer started once per class. A server call posts form fields and returns
 * what the app's own GetXmlValue extracts from the reply. whileFailing switches a per-path failure
 * in AppServer.failing on around a block of steps. The app answers through Handlers fed by worker
 * threads, so every wait pumps the main looper and sleeps in real time until its condition holds
 * or 15 s pass. Each test starts on a connected Wi-Fi, and `login` drives PALLogin's screen and
 * opens the activity it starts.
 */
package cn.alrelio.hushenbao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppServer;

/** Shared steps of the job tests: the server stand-in, waiting for the app's worker threads, logging in. */
public abstract class AppTestBase {
	private static final Random RANDOM = new Random();
	/**
	 * PW is the password every helper registers and logs in with; WS prefixes the service paths
	 * the helpers post to.
	 */
	static final String PW = "pw1234", WS = "http://service.example/WebService/";

	/**
	 * Depth-first search for the first TextView whose whole text equals the string; buttons match
	 * because they extend TextView. It returns null when nothing matches, which `click` turns into
	 * an assertion failure.
	 */
	static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	static void press(Activity a, String text) {
		click(byText(a.getWindow().getDecorView(), text));
	}

	static void offline() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	static String[] newmes(String n) throws Exception {
		// The reply value is split on semicolons; InboxTest reads element 0 as the unread count.
		return call(WS + "findnewmes_xmkx.asmx/findnewmes", "userid", n).split(";");
	}

	static void toast(String start) {
		// String.valueOf turns a missing toast into "null" instead of throwing, and startsWith
		// lets a caller match a toast whose tail varies.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
	}

	/** Waits for the AlertDialog (not a spinner) the action shows. */
	static AlertDialog dialogAfter(Runnable action) {
		// Recording the current latest dialog first keeps an older dialog from being taken for the
		// new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		AlertDialog[] d = new AlertDialog[1];
		// The assignment inside the lambda keeps the last dialog seen. ProgressDialog extends
		// AlertDialog, so spinners have to be excluded explicitly.
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && !(d[0] instanceof ProgressDialog));
		return d[0];
	}

	static String dialogText(AlertDialog d) {
		// Expects the dialog's view to be a ScrollView whose first child is the TextView holding
		// the message.
		return text(((ScrollView) shadowOf(d).getView()).getChildAt(0), 0);
	}

	/** 审 and 确定; returns the dialog's text. */
	static String audit(PALMainActivity m, String numbers, String text) {
		m.et_phonenumber.setText(numbers);
		m.et_neirong.setText(text);
		AlertDialog d = dialogAfter(() -> click(m.img_shen));
		// The positive button is clicked on the same dialog object whose text is read afterwards.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialogText(d);
	}

	/** Waits for n rows (a layout pass needs the clock to move). */
	static void rows(ListView lv, int n) {
		waitFor(() -> {
			// Each check advances the clock 50 ms so the list can lay out rows. getChildCount
			// counts laid-out rows, not the adapter's size.
			idle(50);
			return lv.getChildCount() == n;
		});
	}

	/** Scrolls to the list's last row and returns its view. */
	static View last(ListView lv) {
		// setSelection scrolls only on a later layout pass, hence the wait until the last position
		// is visible; the returned view is the last child laid out.
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> {
			idle(50);
			return lv.getLastVisiblePosition() == lv.getCount() - 1;
		});
		return lv.getChildAt(lv.getChildCount() - 1);
	}

	static String text(View v, int id) {
		// An id of 0 means the view itself is the TextView; any other id is looked up under it.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	static void idle(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static String qixin(String n) throws Exception {
		// The user is registered first; the second call then signs the same number up with userid
		// "q" plus the number.
		register(n, PW, "企信人");
		call(WS + "xmkx_zhuce_qixin.asmx/zhuce_qixin", "phonenumber", n, "userid", "q" + n, "password", PW);
		return n;
	}


	/**
	 * Runs the steps while calls whose path holds `call` answer that HTTP status (0: the connection drops, 200: the
	 * reply is cut off).
	 */
	static void whileFailing(String call, int status, Runnable steps) {
		// AppServer reads this map. Removing the entry in finally keeps a failing step from
		// leaving the failure on for later steps.
		AppServer.failing.put(call, status);
		try {
			steps.run();
		} finally {
			AppServer.failing.remove(call);
		}
	}

	@BeforeClass
	public static void startServer() {
		AppServer.start();
	}

	/** The host's network: a connected Wi-Fi, as a phone has. */
	@Before
	public void connectNetwork() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance leaves the type name unset, so it is set here for code that reads
		// getTypeName.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** A fresh 11-digit number nobody has used in this run. */
	protected static String newNumber() {
		// %08d pads to eight digits, so 42 gives "13900000042" and every number has 11 digits.
		// Uniqueness rests on drawing from 10^8 random values, not on any check.
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Posts form fields to a server call and returns the VALUE of its answer. */
	protected static String call(String url, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields come as name/value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
		// Only the values are URL-encoded.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput turns the request into a POST carrying the body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A 4xx or 5xx status makes getInputStream throw, so server failures reach the test as
		// exceptions.
		String xml = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return PALMainActivity.GetXmlValue(xml);
	}

	/** Registers a user through the server's registration call. */
	protected static String register(String number, String password, String nicheng) throws Exception {
		call("http://service.example/WebService/WriteUserinfo.asmx/writeuserinfo", "sphonenumber", number,
				"snicheng", nicheng, "spassword", password, "spic", "no");
		return number;
	}

	/** Runs the main looper until the condition holds (worker threads answer through Handlers). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Pumping before each check runs whatever the worker threads posted since the last
			// pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// The latest toast goes into the failure message because it often carries the app's error
		// text.
		fail("condition not reached in time; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Waits until the activity starts another one and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so each wait sees each start
		// once.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Builds, creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			// An intent without a component throws NullPointerException here.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup drives the activity through create, start, post-create, resume and visible, in
			// that order.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(View view) {
		assertNotNull(view);
		view.performClick();
	}

	/** Logs in through PALLogin's own screen and returns the main screen it opens. */
	protected static PALMainActivity login(String number, String password) {
		PALLogin login = Robolectric.buildActivity(PALLogin.class).setup().get();
		type(login, cn.alrelio.xmkx.R.id.login_user_edit, number);
		type(login, cn.alrelio.xmkx.R.id.login_passwd_edit, password);
		// login is called with a null View, the way an onClick handler receives its clicked view.
		login.login(null);
		return open(waitForStarted(login));
	}
}
