/*
 * Shows the about screen with the app's version name in the title view, and closes it when the
 * back control is tapped.
 */
package com.caltario.appcoldchain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltario.appcoldchain.util.EquUtil;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);
		TextView version = (TextView) findViewById(R.id.title);
		// getVersion returns an empty string on failure, so the title then shows only the "版本："
		// prefix with no number after it.
		version.setText("版本：" + EquUtil.getVersion(this));
	}

	public void aboutbackOnClick(View v) {
		finish();
	}
}
