/*
 * Lets the user optionally pick a picture, then forwards phonenumber, password and nicheng from
 * the previous screen, together with the picture, to ZhuceInfoShowActivity. sel_pic() opens a
 * system image chooser. onActivityResult decodes the chosen image, shows it and replaces
 * uploadBuffer with PALMainActivity.bitmaptoString of it. next() sends whatever uploadBuffer holds
 * at that moment.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.alrelio.xmkx.R;

import java.io.FileNotFoundException;

/// 注册第四步：头像（可不选）
public class ZhuceHeadpicActivity extends Activity {
	private static final int SELECT_PIC = 1;
	private ImageView img;
	private String sphonenumber, spassword, snicheng;
	/**
	 * Stays "no" when no picture was chosen or decoding failed, so the next screen always receives
	 * a picfile value.
	 */
	private String uploadBuffer = "no";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_headpic);
		// onCreate expects the previous screen to have supplied these extras; getExtras() gives
		// null when none were set.
		Bundle bundle = getIntent().getExtras();
		sphonenumber = bundle.getString("phonenumber");
		spassword = bundle.getString("password");
		snicheng = bundle.getString("nicheng");
		img = (ImageView) findViewById(R.id.img_headpic);
	}

	public void sel_pic(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_PIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, cancelled picks and results without a Uri are ignored, which keeps
		// any earlier choice in place.
		if (requestCode == SELECT_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				// decodeStream returns null for data it cannot decode; in that case neither the
				// image nor uploadBuffer changes.
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
					uploadBuffer = PALMainActivity.bitmaptoString(bitmap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void next(View v) {
		Intent intent = new Intent(ZhuceHeadpicActivity.this, ZhuceInfoShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("phonenumber", sphonenumber);
		bundle.putString("password", spassword);
		bundle.putString("nicheng", snicheng);
		bundle.putString("picfile", uploadBuffer);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
