/*
 * A dialog that sets its own layout in the constructor and routes its two buttons to abstract
 * callbacks. Each caller subclasses it and supplies doGoToImg and doGoToPhone to handle the
 * choice.
 */
package cn.alrelio.hushenbao;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.alrelio.xmkx.R;

/// 修改头像：相册 / 拍照
public abstract class ModifyAvatarDialog extends Dialog {

	public ModifyAvatarDialog(Context context) {
		super(context);
		setContentView(R.layout.modify_avatar_dialog);
		findViewById(R.id.btn_xiangce).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doGoToImg();
			}
		});
		findViewById(R.id.btn_paizhao).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doGoToPhone();
			}
		});
	}

	public abstract void doGoToImg();

	public abstract void doGoToPhone();
}
