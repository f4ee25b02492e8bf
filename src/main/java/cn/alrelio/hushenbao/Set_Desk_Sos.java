/*
 * Serves two roles, chosen by the "sos" extra on the starting Intent. Opened normally, it shows
 * the saved sosnumbers for editing; save() stores them, passes them to PalData and broadcasts a
 * launcher request for a desktop shortcut that reopens this same activity with sos=true. Opened
 * through that shortcut, it hands the stored numbers and username to SosLocationService and
 * finishes without building any UI.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

/// 设置桌面SOS：接收求救短信的号码（用;隔开），并在桌面放一个SOS快捷方式
public class Set_Desk_Sos extends Activity {
	private EditText et;
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Activity.MODE_PRIVATE);
		String snumbers = sharedPreferences.getString("sosnumbers", "");
		// 从桌面SOS快捷方式打开：发出求救
		if (getIntent().getBooleanExtra("sos", false)) {
			PalData.setJkwnumbers(snumbers);
			Intent serviceIntent = new Intent(this, SosLocationService.class);
			serviceIntent.putExtra("userid", sharedPreferences.getString("username", ""));
			startService(serviceIntent);
			Toast.makeText(this, "SOS已发出.", Toast.LENGTH_LONG).show();
			// finish() does not leave onCreate by itself; the return is what skips setContentView
			// and the EditText setup.
			finish();
			return;
		}
		setContentView(R.layout.set_desk_sos);
		et = (EditText) findViewById(R.id.et_sosnumbers);
		et.setText(snumbers);
	}

	public void save(View v) {
		// Because of trim(), input made only of spaces is rejected as empty.
		String snumbers = et.getText().toString().trim();
		if (snumbers.length() == 0) {
			Toast.makeText(this, "亲，请输入手机号码.", Toast.LENGTH_LONG).show();
			return;
		}
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("sosnumbers", snumbers);
		// commit() writes synchronously, so the numbers are on disk before the shortcut is
		// requested.
		editor.commit();
		PalData.setJkwnumbers(snumbers);

		// The shortcut's Intent targets this class with sos=true, which is what sends onCreate
		// down the SOS branch.
		Intent sosIntent = new Intent(this, Set_Desk_Sos.class);
		sosIntent.putExtra("sos", true);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "SOS");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sosIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, R.drawable.zxj));
		sendBroadcast(shortcut);
		Toast.makeText(this, "设置完成，桌面已添加SOS.", Toast.LENGTH_LONG).show();
		finish();
	}
}
