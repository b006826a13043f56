/*
 * Runs under JUnit but is used as a launcher, not as a check: it has no assertions. The server is
 * bound to a free port, and the launch intent comes from the package manager, not a named class.
 * The main looper is idled two seconds so the splash's delayed start fires. Then the started
 * activity is built and its visible texts and a PNG rendering are reported. The server is stopped
 * in the finally block, whatever fails in between.
 */
package com.caltario.appcoldchain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import coldchain.server.ColdChainServer;

/**
 * 启动程序（README 的启动命令 mvn -B test -Dtest=StartApp）：在127.0.0.1上启动替身服务，
 * 像手机桌面一样启动清单中的 MAIN/LAUNCHER 界面，报告闪屏之后到达的界面和可见文字，截图 target/screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; url() reports the port actually bound.
		ColdChainServer server = ColdChainServer.start(0);
		System.out.println("替身服务地址（登录页的服务器地址对话框中输入）：" + server.url());
		try {
			Context app = RuntimeEnvironment.getApplication();
			// Resolving the launch intent means the manifest's MAIN/LAUNCHER entry decides which
			// activity starts, as on a device.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity splash = Robolectric.buildActivity(activity(launch), launch).setup().get();
			System.out.println("启动界面：" + splash.getClass().getSimpleName());
			// If the splash has not started anything within these two seconds,
			// getNextStartedActivity gives null and activity(next) throws NullPointerException.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(activity(next), next).setup().get();
			System.out.println("闪屏之后的界面：" + screen.getClass().getName());
			View root = screen.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collect(root, texts);
			System.out.println("可见文字：" + texts);
			try {
				// A zero-sized decor view makes createBitmap throw, and rendering may fail in
				// other ways. Catching Throwable turns any such failure into a printed note rather
				// than a test failure.
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				FileOutputStream out = new FileOutputStream("target/screen.png");
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("截图：target/screen.png");
			} catch (Throwable e) {
				System.out.println("截图不可用：" + e);
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Loads the class named by the intent's explicit component; asSubclass throws
	 * ClassCastException when it is not an Activity.
	 */
	private static Class<? extends Activity> activity(Intent intent) throws Exception {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/**
	 * Depth-first in child order: every TextView subclass (Button and EditText included) that is
	 * shown, has a visible on-screen rectangle and non-empty text is appended as [text].
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
				&& ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
