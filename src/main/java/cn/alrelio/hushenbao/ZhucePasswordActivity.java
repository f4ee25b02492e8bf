/*
 * Password step of registration: it reads the phone number from the extras and asks for the
 * password twice. It moves on to ZhuceNichengActivity with the phone number and password only when
 * both entries match; otherwise a toast keeps the user on this screen.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

public class ZhucePasswordActivity extends Activity  {
	private EditText et,et2;
	private Button bt_next;
	private ImageView iv;
	private Boolean bl;
	private String sphonenumber,pass1,pass2,spassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_password);
		bt_next=(Button) findViewById(R.id.btn_next);
		bl=false;
		Bundle bundle = getIntent().getExtras();
		sphonenumber=bundle.getString("phonenumber");
		et=(EditText) findViewById(R.id.et_password);
		et2=(EditText) findViewById(R.id.et_password2);
		bt_next.setOnClickListener(new OnClickListener() {

	    	public void onClick(View v) {
	    		pass1=et.getText().toString();
	    		pass2=et2.getText().toString(); 
	            // Exact string comparison; two empty fields count as equal, so an empty password
	            // passes this check.
	            if (pass1.equals(pass2)==false) 
	            { 
	            	Toast.makeText(ZhucePasswordActivity.this,"亲，两次输入的密码不一致.", Toast.LENGTH_LONG).show();
	            } 
	            else
	            {          
		    		// Reads the first field again, which equals pass1 at this point because both
		    		// fields matched.
		    		spassword=et.getText().toString();
		    		Intent intent = new Intent(ZhucePasswordActivity.this,ZhuceNichengActivity.class);
		    		Bundle bundle = new Bundle();  
		    		bundle.putString("phonenumber", sphonenumber);
		    		bundle.putString("password", spassword);
		    		intent.putExtras(bundle);
		    		startActivity(intent);
		    		finish();
	            }
	            
	    	}
	    });
	}

}
