/*
 * Shows the cover layout. Its button opens PALLogin and finishes this activity, so back does not
 * return to the cover.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.alrelio.xmkx.R;

/// 引导图页面，点击进入登录
public class MyCover extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycover);
	}

	public void cover_next(View v) {
		Intent intent = new Intent(MyCover.this, PALLogin.class);
		startActivity(intent);
		finish();
	}
}
