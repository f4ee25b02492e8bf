/*
 * Shows a static service-description screen from the foruservice layout and has no logic of its
 * own.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.os.Bundle;

import cn.alrelio.xmkx.R;

/// 服务说明
public class ForUService extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foruservice);
	}
}
