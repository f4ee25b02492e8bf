/*
 * Lets the user turn automatic login on or off, stored as YES or NO under autologin in the
 * saveUserNamePwd_xmkx preferences file. onCreate shows the on or off icon to match the stored
 * value, and Set_Open and Set_Close write the new value and swap the icons.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.test.IfHasNet;

public class SetAutoLogin extends Activity {
	private AlarmManager am;
	private AlarmManager am2;
	PendingIntent sender;
	PendingIntent sender2;
	PendingIntent sendersos;
	private ImageView ivon;
	private ImageView ivoff;

	private ProgressDialog pd;
	private String sreturn;
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";
	private String snettype;
	private String sifhas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_auto_log);
		ivoff = (ImageView) findViewById(R.id.setoff);
		ivon = (ImageView) findViewById(R.id.seton);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Activity.MODE_PRIVATE);
		sifhas = sharedPreferences.getString("autologin", "");
		// A missing key reads as the empty string, which matches neither branch and leaves both
		// icons as the layout defines them.
		if (sifhas.equals("NO")) {
			ivon.setVisibility(View.GONE);
			ivoff.setVisibility(View.VISIBLE);
		} else if (sifhas.equals("YES")) {
			ivon.setVisibility(View.VISIBLE);
			ivoff.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public void Set_Open(View v) {
		IfHasNet ifhasnet = new IfHasNet();
		snettype = ifhasnet.getCurrentNetType(getApplicationContext());
		// Only a connection check guards the change; the value itself is saved locally.
		if (snettype.equals("null")) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();
		} else {
			// The dialog is shown and dismissed within the same main-thread call, so it does not
			// stay on screen while the value is saved.
			pd = ProgressDialog.show(SetAutoLogin.this, "", "加载中……");
			SharedPreferences sharedPreferences = getSharedPreferences(
					FILE_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("autologin", "YES");
			// commit writes synchronously, so the new value is stored before onCreate next reads
			// it.
			editor.commit();
			ivon.setVisibility(View.VISIBLE);
			ivoff.setVisibility(View.GONE);
			pd.dismiss();
			Toast.makeText(this, "设置完成.", Toast.LENGTH_LONG).show();
		}
	}

	public void Set_Close(View v) {
		IfHasNet ifhasnet = new IfHasNet();
		snettype = ifhasnet.getCurrentNetType(getApplicationContext());
		if (snettype.equals("null")) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_LONG).show();
		} else {
			pd = ProgressDialog.show(SetAutoLogin.this, "", "加载中……");
			SharedPreferences sharedPreferences = getSharedPreferences(
					FILE_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Mirror of Set_Open with NO, which onCreate maps to the off icon.
			editor.putString("autologin", "NO");
			editor.commit();
			ivon.setVisibility(View.GONE);
			ivoff.setVisibility(View.VISIBLE);
			pd.dismiss();
			Toast.makeText(this, "设置完成.", Toast.LENGTH_LONG).show();
		}
	}

}
