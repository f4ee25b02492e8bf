/*
 * Shows the notice layout. The relogin button opens PALLogin and finishes this screen so that back
 * does not return to the notice.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.alrelio.xmkx.R;

/// 账号在别处登录的提示页面
public class LoginYichangActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_yichang);
	}

	public void relogin(View v) {
		Intent intent = new Intent(LoginYichangActivity.this, PALLogin.class);
		startActivity(intent);
		finish();
	}
}
