/*
 * Exercises the main screen against the fake server. The tests cover the unit list with its badge
 * counts, paging on pull up and reset on pull down, and the warning tab with its reload after
 * handling. They also cover the settings items, the back and menu keys, the exit dialog, and the
 * empty and offline cases. Each test logs in through loggedIn, then main() waits until the first
 * load hides the progress indicator.
 */
package com.caltario.appcoldchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltario.appcoldchain.util.EquUtil;
import com.caltario.appcoldchain.util.Unit;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	private MainActivity main() throws Exception {
		// Window focus is delivered as on a device, then the helper waits for the first background
		// load to hide the progress indicator.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		waitFor(() -> main.findViewById(R.id.intime_progress).getVisibility() == View.INVISIBLE);
		return main;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void unitsWithBadgesPageOnPullUpResetOnPullDownAndOpenWatchPoints() throws Exception {
		loggedIn();
		MainActivity main = main();
		ListView units = list(main, R.id.intime_list);
		// The first page holds 20 units for unit 1000, in server order.
		assertEquals(20, rows(units));
		assertEquals("东城区疾控中心", ((Unit) row(units, 0)).getUnitname());
		waitFor(() -> main.findViewById(R.id.dealnum_txt).getVisibility() == View.VISIBLE);
		// The badge counts come from the fake server's data for this login.
		assertEquals("4", text(main, R.id.ununum_txt));
		assertEquals("7", text(main, R.id.dealnum_txt));

		// The adapter that was showing before the pull still has 20 rows, so loading more builds a
		// new adapter instead of appending to the one on screen; the new one holds 23 rows.
		assertEquals(20, pullAndWait(main, R.id.intime_list, -600).getCount()); // 后台加载不改动正显示的列表
		assertEquals(23, rows(units));
		// A pull down reloads from the start and brings the list back to 20 rows.
		pull(main, R.id.intime_list, 600);
		waitFor(() -> rows(units) == 20);

		clickRow(units, 0);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(InTimeActivity.class.getName(), next.intent.getComponent().getClassName());
		// The unit's rid is passed as Unitrid, and the screen is started for a result with request
		// code 1.
		assertEquals("1001", next.intent.getStringExtra("Unitrid"));
		assertEquals(1, next.requestCode);
	}

	@Test
	public void warnTabLoadsOnFirstVisitAndReloadsWithBadgesAfterHandling() throws Exception {
		loggedIn();
		MainActivity main = main();
		// Switching to the warn tab swaps the tab icons and loads that list on the first visit.
		main.findViewById(R.id.layout_warn).performClick();
		assertEquals(R.drawable.tab_warn_pressed, icon(main, R.id.img_warn));
		assertEquals(R.drawable.tab_intime_normal, icon(main, R.id.img_intime));
		ListView units = list(main, R.id.warn_list);
		// Three units have warnings; the hospital at index 2 has 3 of them.
		waitFor(() -> rows(units) == 3);
		Unit hospital = (Unit) row(units, 2);
		assertEquals("市人民医院", hospital.getUnitname());
		assertEquals("3", hospital.getUnunum());

		clickRow(units, 2);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WarnActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("1018", next.intent.getStringExtra("Unitrid"));
		// Once all three of the hospital's warnings are handled through the service and RESULT_OK
		// comes back, main reloads: the hospital drops out of the list and the handled badge goes
		// from 7 to 4.
		for (String warning : new String[] { "WD03", "WD04", "WD05" }) {
			treat(warning);
		}
		ListAdapter before = shown(units);
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> rows(units) == 2 && "4".equals(text(main, R.id.dealnum_txt)));
		// The old adapter keeps its 3 rows, which shows that a new adapter was installed.
		assertEquals(3, before.getCount());
	}

	private void treat(String warndataid) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Warndataid", warndataid);
		params.put("Userid", "1");
		params.put("Treatdate", "2024-05-21");
		params.put("Warncause", "停电");
		params.put("Treatstep", "转移");
		// The fake server's treatWatch returns "1" on success.
		assertEquals("1", EquUtil.getWebServiceResult(server.url(), "treatWatch", params)
				.getProperty(0).toString());
	}

	private static int icon(Activity activity, int id) {
		// Tells which drawable resource the tab icon was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsItemsAndKeysOpenTheirScreens() throws Exception {
		loggedIn();
		MainActivity main = main();
		main.findViewById(R.id.layout_config).performClick();
		// Settings items are found by their visible label.
		clickText(main, "关于");
		Intent about = shadowOf(main).getNextStartedActivity();
		// The captured about intent is started to check the version line; the test build's version
		// name is 1.0.
		assertEquals("版本：1.0", text(start(AboutActivity.class, about), R.id.title));
		clickText(main, "联系我们");
		Intent contact = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertEquals("http://www.vendor.example", contact.getDataString());
		clickText(main, "版本信息");
		// The version item shows the bare version name as a toast.
		assertEquals("1.0", ShadowToast.getTextOfLatestToast());
		clickText(main, "退出登录");
		assertEquals(ExitFromSettings.class.getName(), nextClass(main));

		// The back key on the main screen opens the exit dialog instead of finishing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ExitFromSettings.class.getName(), nextClass(main));
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The menu's close item also opens the exit dialog, and it dismisses the menu.
		menu.getContentView().findViewById(R.id.menu_close_btn).performClick();
		assertEquals(ExitFromSettings.class.getName(), nextClass(main));
		assertFalse(menu.isShowing());
	}

	private static String nextClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void exitFinishesMainScreenAndCancelDoesNot() throws Exception {
		loggedIn();
		MainActivity main = main();
		// Exiting must finish the main screen built above, which ExitFromSettings reaches through
		// MainActivity.instance.
		ExitFromSettings exit = start(ExitFromSettings.class, null);
		clickText(exit, "取消");
		assertTrue(exit.isFinishing());
		assertFalse(main.isFinishing());
		exit = start(ExitFromSettings.class, null);
		clickText(exit, "退出");
		assertTrue(exit.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void noUnitsShowPlaceholderAndNoNetworkShowsToast() throws Exception {
		loggedIn();
		// Unit 1020 has no units, so the list shows one placeholder Unit with a null rid, drawn as
		// the no-data row.
		app.setUnitid("1020");
		MainActivity main = main();
		ListView units = list(main, R.id.intime_list);
		assertEquals(1, rows(units));
		assertEquals(null, ((Unit) row(units, 0)).getUnitrid());
		assertNotNull(find(rowView(units, 0), "暂无数据"));
		// 占位行不算偏移：有了数据后上拉从第一行取起
		app.setUnitid("1000");
		// With the unit id switched back, a pull up loads page one from offset zero.
		pullAndWait(main, R.id.intime_list, -600);
		assertEquals(20, rows(units));
		assertEquals("东城区疾控中心", ((Unit) row(units, 0)).getUnitname());

		// An offline pull down shows the network toast and leaves the list visible.
		networkOff();
		pull(main, R.id.intime_list, 600);
		waitFor(() -> "网络不通，请检查".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.intime_list).getVisibility());
	}
}
