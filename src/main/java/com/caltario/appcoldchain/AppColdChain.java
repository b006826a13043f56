/*
 * Shows a splash layout, then after two seconds picks the next screen and closes itself. It
 * compares the version stored under "guide" in the private "userinfo" preferences with this
 * package's versionName from getVersion. When they match, the user goes to the login page;
 * otherwise the guide page is shown. onDestroy drops the pending jump.
 */
package com.caltario.appcoldchain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

public class AppColdChain extends Activity {
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appcoldchain);

		// The jump runs on the main thread through this handler, so onDestroy can cancel it before
		// the 2000 ms elapse.
		handler.postDelayed(new Runnable() {
			public void run() {
				SharedPreferences sp = getSharedPreferences("userinfo",
						MODE_PRIVATE);
				String guidestr = sp.getString("guide", "");
				Intent intent = null;
				// 本地记录的已引导版本与当前版本一致时直接进入登录页
				if (guidestr.equals(getVersion())) {
					intent = new Intent(AppColdChain.this,
							LoginCopyActivity.class);
				} else// 否则就跳转到引导页进行版本信息引导
				{
					intent = new Intent(AppColdChain.this, GuideActivity.class);
				}
				startActivity(intent);
				// Finishing keeps the splash out of the back stack, so back from the next page
				// does not return here.
				finish();
			}
		}, 2000);
	}

	// 闪屏关闭（如按返回键）后不再跳转
	@Override
	protected void onDestroy() {
		// A null token removes every callback and message queued on this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Returns this package's versionName, or the initial "" when the package lookup throws; the
	 * exception is only printed.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager;
			PackageInfo info;
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
