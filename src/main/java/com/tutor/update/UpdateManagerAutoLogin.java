/*
 * Runs the same update check as its parent, but toastIfNewest returns false, so nothing is shown
 * when the app is already current.
 */
package com.tutor.update;

import android.content.Context;

/// 主界面启动时的版本检查：没有新版本时不提示
public class UpdateManagerAutoLogin extends UpdateManager {

	public UpdateManagerAutoLogin(Context context) {
		super(context);
	}

	@Override
	protected boolean toastIfNewest() {
		return false;
	}
}
