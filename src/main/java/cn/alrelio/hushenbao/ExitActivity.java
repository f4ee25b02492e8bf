/*
 * Confirms exit. The OK button stops Askloc_lunxun_SERVICE, finishes the main screen held in
 * PALMainActivity.instance if it is set, and then closes this screen; cancel only closes this
 * screen.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.alrelio.xmkx.R;

/// 退出确认
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
	}

	public void exitbutton_ok(View v) {
		stopService(new Intent(ExitActivity.this, Askloc_lunxun_SERVICE.class));
		if (PALMainActivity.instance != null) {
			PALMainActivity.instance.finish();
		}
		finish();
	}

	public void exitbutton_cancel(View v) {
		finish();
	}
}
