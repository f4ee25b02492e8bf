/*
 * Entry screen with two buttons: login opens PALLogin and zhuce opens ZhuceActivity. Neither
 * finishes this screen, so back returns here.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.alrelio.xmkx.R;

/// 未登录时的首页：登录 / 注册
public class MyMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymain);
	}

	public void login(View v) {
		Intent intent = new Intent(MyMainActivity.this, PALLogin.class);
		startActivity(intent);
	}

	public void zhuce(View v) {
		Intent intent = new Intent(MyMainActivity.this, ZhuceActivity.class);
		startActivity(intent);
	}
}
