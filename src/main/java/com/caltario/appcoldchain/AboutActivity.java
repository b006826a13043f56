package com.caltario.appcoldchain;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);
		try {
			TextView version = (TextView) findViewById(R.id.title);
			version.setText("版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			Log.d("caltario", "获取版本出错，错误内容：" + e.getMessage());
		}
	}

	public void aboutbackOnClick(View v) {
		finish();
	}
}
