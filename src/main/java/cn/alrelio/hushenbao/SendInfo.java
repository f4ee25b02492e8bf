/*
 * Activity that only shows the sendsms layout; it holds no state or logic of its own.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.os.Bundle;

import cn.alrelio.xmkx.R;

public class SendInfo extends Activity {
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendsms);
		
	}
	
	
	

}
