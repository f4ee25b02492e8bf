package cn.alrelio.hushenbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.alrelio.xmkx.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen after a login: tabs, settings tab, circle menu, address books, records, update, share, about. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
	static final String PW = "pw1234", WS = "http://service.example/WebService/";

	/** A user with 企信: a unit with 3 messages, signature "q" + number. */
	static String qixin(String n, String nicheng) throws Exception {
		register(n, PW, nicheng);
		call(WS + "xmkx_zhuce_qixin.asmx/zhuce_qixin", "phonenumber", n, "userid", "q" + n, "password", PW);
		return n;
	}

	/** findnewmes for a user: unread;yue;state;dqts. */
	static String[] newmes(String n) throws Exception {
		return call(WS + "findnewmes_xmkx.asmx/findnewmes", "userid", n).split(";");
	}

	/** Runs the action and waits for the AlertDialog (not a spinner) it brings up. */
	static AlertDialog dialogAfter(Runnable action) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		AlertDialog[] d = new AlertDialog[1];
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && !(d[0] instanceof ProgressDialog));
		return d[0];
	}

	static String dialogText(AlertDialog d) {
		return ((TextView) ((ScrollView) shadowOf(d).getView()).getChildAt(0)).getText().toString();
	}

	/** Clicks the view, confirms the dialog it brings up and returns the dialog's text. */
	static String confirm(PALMainActivity m, View v) {
		AlertDialog d = dialogAfter(() -> click(v));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		return dialogText(d);
	}

	@Test
	public void explore() throws Exception {
		String n = qixin(newNumber(), "小张");
		PALMainActivity main = login(n, PW);
		System.out.println("tab " + main.mTabPager.getCurrentItem() + " jine=" + main.tv_jine.getText() + " state=" + main.tvstate.getText() + " nc=" + main.tv_nc.getText() + " dwid=" + main.sdwid);
	}
}
