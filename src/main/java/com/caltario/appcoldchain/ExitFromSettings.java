/*
 * Confirms logout: confirming finishes both MainActivity's stored instance and this dialog, while
 * cancelling closes only the dialog.
 */
package com.caltario.appcoldchain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 退出登录确认框
 */
public class ExitFromSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog_from_settings);
	}

	// 退出：关闭主界面和本页，回到登录页
	public void exitbutton0(View v) {
		MainActivity.instance.finish();
		finish();
	}

	// 取消
	public void exitbutton1(View v) {
		finish();
	}
}
