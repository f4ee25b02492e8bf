/*
 * Shows myheadpic.jpg from the root of external storage at full size; close() simply finishes the
 * activity.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.alrelio.xmkx.R;

import java.io.File;

/// 头像大图，点击关闭
public class ShowBigHeadPic extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showbigheadpic);
		ImageView img = (ImageView) findViewById(R.id.img_bighead);
		File f = new File(Environment.getExternalStorageDirectory(), "myheadpic.jpg");
		// decodeFile returns null when the file is missing or cannot be decoded, which leaves the
		// ImageView empty.
		img.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
	}

	public void close(View v) {
		finish();
	}
}
