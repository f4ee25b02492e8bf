/*
 * Nickname step of registration: it takes the phone number and password from the extras, adds the
 * nickname typed here, and passes all three to ZhuceHeadpicActivity. The nickname is not checked,
 * so an empty string is passed on as well.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.alrelio.xmkx.R;

public class ZhuceNichengActivity extends Activity  {
	private EditText et;
	private Button bt_next;
	private String sphonenumber,spassword,snicheng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_nicheng);
		Bundle bundle = getIntent().getExtras();
		sphonenumber=bundle.getString("phonenumber");
		spassword=bundle.getString("password");
		   
		et=(EditText) findViewById(R.id.et_nicheng);
		bt_next=(Button) findViewById(R.id.btn_next);
		
		bt_next.setOnClickListener(new OnClickListener() {

	    	public void onClick(View v) {
	    		snicheng=et.getText().toString();
	    		Intent intent = new Intent(ZhuceNichengActivity.this,ZhuceHeadpicActivity.class);
	    		Bundle bundle = new Bundle();  
	    		bundle.putString("phonenumber", sphonenumber);
	    		bundle.putString("password", spassword);
	    		bundle.putString("nicheng", snicheng);
	    		intent.putExtras(bundle);
	    		startActivity(intent);
	    		// Finishing removes this step from the back stack, so each screen in the chain
	    		// replaces the one before it.
	    		finish();
	    	}
	    });
	}

}
