package cn.alrelio.hushenbao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppServer;

/** Shared steps of the job tests: the server stand-in, waiting for the app's worker threads, logging in. */
public abstract class AppTestBase {
	private static final Random RANDOM = new Random();

	@BeforeClass
	public static void startServer() {
		AppServer.start();
	}

	/** The host's network: a connected Wi-Fi, as a phone has. */
	@Before
	public void connectNetwork() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** A fresh 11-digit number nobody has used in this run. */
	protected static String newNumber() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Posts form fields to a server call and returns the VALUE of its answer. */
	protected static String call(String url, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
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
		fail("condition not reached in time; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Waits until the activity starts another one and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Builds, creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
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
		login.login(null);
		return open(waitForStarted(login));
	}
}
