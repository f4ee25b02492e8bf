/*
 * Shows the username saved in shared preferences and, on next(), passes it as phonenumber to
 * ZhuceQinYzUserid and finishes. If no username was saved, an empty string is both shown and
 * forwarded.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

/// 注册我的企信：用本账号手机号注册
public class ZhuceQixinActivity extends Activity {
	private static final String FILE_NAME = "saveUserNamePwd_xmkx";
	private String sphonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_qixin);
		sphonenumber = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString("username", "");
		TextView tv = (TextView) findViewById(R.id.tv_phonenumber);
		tv.setText(sphonenumber);
	}

	public void next(View v) {
		Intent intent = new Intent(ZhuceQixinActivity.this, ZhuceQinYzUserid.class);
		Bundle bundle = new Bundle();
		bundle.putString("phonenumber", sphonenumber);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing keeps this screen off the back stack once the next one opens.
		finish();
	}
}
