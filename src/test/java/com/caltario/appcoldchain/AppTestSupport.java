/*
 * Shared base for the Robolectric tests. Each test gets a fresh ColdChainServer on a free port and
 * the application object. The helpers set up login state, cut the network, drive the main looper
 * until background work lands, and find, pull and click list rows and labelled views. The
 * pull-to-refresh lists wrap their data adapter with header and footer rows, so the helpers
 * convert data indexes to list positions and unwrap the adapter.
 */
package com.caltario.appcoldchain;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;

import com.caltario.appcoldchain.util.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import coldchain.server.ColdChainServer;

/**
 * 测试公共部分：每个测试在127.0.0.1上启动一个新的替身服务
 */
public abstract class AppTestSupport {
	protected ColdChainServer server;
	protected MyApplication app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port; server.url() then gives the address to point
		// the app at.
		server = ColdChainServer.start(0);
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** 登录admin后留下的全局状态 */
	protected void loggedIn() {
		// Sets only the ids the screens under test read; username and unit name stay null.
		app.setWsdl(server.url());
		app.setUserid("1");
		app.setUnitid("1000");
	}

	protected void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes CheckNet report offline for the rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup drives the activity through create, start and resume, so whatever onCreate starts
		// has already begun when the activity is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 处理主线程消息，直到后台任务的结果满足条件 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20ms for up to 15 seconds, idling the main looper each time so results
		// posted from background threads get delivered before the condition is checked.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected static void later(long millis) {
		// Advances the paused looper's clock so delayed posts run; later(0) runs only work that is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** 列表数据行数（不含下拉刷新的头尾） */
	protected static int rows(ListView list) {
		// An adapter count of 22 with one header and one footer gives 20 data rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 列表当前的数据适配器（去掉下拉刷新头尾那一层） */
	protected static ListAdapter shown(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Returns the inner adapter so identity comparisons can tell when the activity installs a
		// new one.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** 在列表上手指拖动：dy为正是下拉，为负是上拉 */
	protected static void pull(Activity activity, int id, int dy) {
		View view = activity.findViewById(id);
		// 先滚到列表的一端，才能从这一端拉动
		ListView list = ((PullToRefreshListView) view).getRefreshableView();
		for (int i = 0; i < 10; i++) {
			// Ten full-height scrolls reach the top for a pull down and the bottom for a pull up,
			// as long as the list is at most about ten screens long.
			list.scrollListBy(dy < 0 ? list.getHeight() : -list.getHeight());
		}
		int y = view.getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Moves from the middle of the view in ten equal steps 10ms apart, then releases at
			// the full offset; with dy -600 and y 400 the steps go 340, 280, and so on down to
			// -200.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
		// Lets the release animation and the refresh callbacks run.
		later(1000);
	}

	/** 拉动列表并等到它换上新的适配器，返回原来显示的适配器 */
	protected static ListAdapter pullAndWait(Activity activity, int id, int dy) throws InterruptedException {
		ListView list = list(activity, id);
		ListAdapter before = shown(list);
		pull(activity, id, dy);
		// Completion is detected by adapter identity, so this returns only when the screen
		// installs a new adapter, not when it changes the old one.
		waitFor(() -> shown(list) != before);
		return before;
	}

	protected static Object row(ListView list, int i) {
		// Shifts data index i past the header rows.
		return list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/** 适配器为第i个数据行画出的视图 */
	protected static View rowView(ListView list, int i) {
		// Builds a fresh view with no convertView, so it reflects the data whatever is on screen.
		return shown(list).getView(i, null, list);
	}

	protected static void clickRow(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		// Goes through the list's item click listener with the list position as both position and
		// id.
		list.performItemClick(rowView(list, i), position, position);
	}

	/** 点击显示该文字的控件（或其可点击的上层） */
	protected static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// Climbs to the nearest clickable ancestor; if the text is not found, view is null and the
		// test fails with a NullPointerException.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	protected static View find(View view, String text) {
		// Depth-first search in child order that returns the first view whose whole text matches
		// exactly.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
