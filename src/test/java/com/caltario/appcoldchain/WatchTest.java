/*
 * Tests the monitoring point list (InTimeActivity) and the reading chart (InTimeChart). Unit
 * "1001" should show three watch points. A normal point has black state text and the yjzctb icon;
 * an alarmed one has red text and yjyctb. Clicking a row passes the watch id, its latest reading
 * time as "endtime", its limits and its title to the chart. The chart loads only readings up to
 * that time. Unit "1002" starts with a placeholder row.
 */
package com.caltario.appcoldchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchTest extends AppTestSupport {

	/**
	 * Loading is taken as finished when the progress bar becomes INVISIBLE (not GONE). The title
	 * must come from the "Unitname" extra.
	 */
	private ListView watchPoints(String unitrid) throws Exception {
		Intent intent = new Intent(app, InTimeActivity.class).putExtra("Unitrid", unitrid).putExtra("Unitname", "东城区疾控中心");
		InTimeActivity activity = start(InTimeActivity.class, intent);
		waitFor(() -> activity.findViewById(R.id.intime_progress).getVisibility() == View.INVISIBLE);
		assertEquals("东城区疾控中心", ((TextView) activity.findViewById(R.id.intime_title)).getText().toString());
		return list(activity, R.id.intime_list);
	}

	@Test
	public void watchPointsShowStateIconAndColourAndOpenChart() throws Exception {
		loggedIn();
		ListView watches = watchPoints("1001");
		assertEquals(3, rows(watches));
		View normal = rowView(watches, 0);
		TextView state = (TextView) normal.findViewById(R.id.instituion_title2);
		assertEquals("正常", state.getText().toString());
		assertEquals(Color.BLACK, state.getCurrentTextColor());
		assertEquals(R.drawable.yjzctb, shadowOf(normal.findViewById(R.id.institution_img).getBackground()).getCreatedFromResId());
		assertEquals("一楼冷藏室冷藏柜01探头", ((TextView) normal.findViewById(R.id.instituion_title)).getText().toString());
		View alert = rowView(watches, 1);
		assertEquals(Color.RED, ((TextView) alert.findViewById(R.id.instituion_title2)).getCurrentTextColor());
		assertEquals(R.drawable.yjyctb, shadowOf(alert.findViewById(R.id.institution_img).getBackground()).getCreatedFromResId());

		clickRow(watches, 0);
		Intent chart = shadowOf((Activity) watches.getContext()).getNextStartedActivity();
		assertEquals(InTimeChart.class.getName(), chart.getComponent().getClassName());
		assertEquals("W03", chart.getStringExtra("watchid"));
		// The time of W03's latest reading, which caps the chart's range.
		assertEquals("2024-05-20 12:00:00", chart.getStringExtra("endtime"));
		// The limits travel as strings, not numbers.
		assertEquals("8", chart.getStringExtra("tempeupper"));
		assertEquals("2", chart.getStringExtra("tempelower"));
		assertEquals("一楼冷藏室冷藏柜01探头", chart.getStringExtra("chartTitle"));
	}

	@Test
	public void noDataRowGivesWayToWatchPointsOnPullUp() throws Exception {
		loggedIn();
		ListView watches = watchPoints("1002");
		assertEquals(1, rows(watches));
		View nodata = rowView(watches, 0);
		assertNotNull(find(nodata, "暂无数据"));
		// 有了监控点后上拉：占位行不算偏移，正显示的列表不被后台改动
		Activity activity = (Activity) watches.getContext();
		activity.getIntent().putExtra("Unitrid", "1001");
		// The adapter pullAndWait returns still counts only the placeholder row, while the list
		// now has three. The reload installs a new adapter instead of filling the shown one.
		assertEquals(1, pullAndWait(activity, R.id.intime_list, -600).getCount());
		assertEquals(3, rows(watches));
		// 列表把无数据行的视图交回来复用
		View recycled = shown(watches).getView(0, nodata, watches);
		assertEquals("一楼冷藏室冷藏柜01探头", ((TextView) recycled.findViewById(R.id.instituion_title)).getText().toString());
	}

	/**
	 * Opens the chart with fixed limits 8 and 2, checks the title, and returns the ChartView
	 * placed as the first child of R.id.chart.
	 */
	private InTimeChart.ChartView chart(String watchid, String endtime) {
		Intent intent = new Intent(app, InTimeChart.class).putExtra("watchid", watchid).putExtra("endtime", endtime)
				.putExtra("tempeupper", "8").putExtra("tempelower", "2").putExtra("chartTitle", "一楼冷藏室冷藏柜01探头");
		InTimeChart activity = start(InTimeChart.class, intent);
		assertEquals("一楼冷藏室冷藏柜01探头", ((TextView) activity.findViewById(R.id.chart_title)).getText().toString());
		return (InTimeChart.ChartView) ((FrameLayout) activity.findViewById(R.id.chart)).getChildAt(0);
	}

	@Test
	public void chartLoadsThatWatchPointsReadingsUpToEndtime() throws Exception {
		loggedIn();
		// 任务依次执行：第二张图有数据时，第一张图的空回复也已处理
		InTimeChart.ChartView none = chart("W03", "2024-01-01 00:00:00");
		InTimeChart.ChartView chart = chart("W03", "2024-05-20 11:00:00");
		waitFor(() -> !chart.values.isEmpty());
		assertEquals(Arrays.asList(3.8f, 4.0f, 4.2f), chart.values);
		assertTrue(none.values.isEmpty());
	}

	@Test
	public void chartWithoutNetworkShowsToast() throws Exception {
		loggedIn();
		// The network is off before the chart opens. The failure toast appears only after the
		// background load, so it is awaited.
		networkOff();
		chart("W03", "2024-05-20 11:00:00");
		waitFor(() -> "网络不通，请检查".equals(ShadowToast.getTextOfLatestToast()));
	}
}
