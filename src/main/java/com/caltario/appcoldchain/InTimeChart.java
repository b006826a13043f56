/*
 * Draws the temperature curve for one watch point. The title and the upper and lower limits come
 * from intent extras. ChartTask fetches the readings in the background through the
 * watchDataDownLoad service and then hands them to ChartView. ChartView first draws only the two
 * red limit lines from an empty list, then redraws with the blue data line once onPostExecute
 * assigns its values field. With no network, a toast appears and the chart keeps only its limits.
 */
package com.caltario.appcoldchain;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltario.appcoldchain.util.CheckNet;
import com.caltario.appcoldchain.util.EquUtil;
import com.caltario.appcoldchain.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 监控点温度曲线：截至endtime的监测数据折线，以及预警上下限两条线
 */
public class InTimeChart extends Activity {
	private MyApplication myApplication;
	private ChartView chart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		myApplication = (MyApplication) getApplicationContext();
		TextView title = (TextView) findViewById(R.id.chart_title);
		title.setText(getIntent().getStringExtra("chartTitle"));
		chart = new ChartView(this, parse(getIntent().getStringExtra("tempeupper")),
				parse(getIntent().getStringExtra("tempelower")));
		((FrameLayout) findViewById(R.id.chart)).addView(chart);
		ChartTask task = new ChartTask();
		task.execute();
	}

	/**
	 * Returns 0 for a null or non-numeric extra, so a missing limit is drawn as a line at 0.
	 */
	private static float parse(String str) {
		try {
			return Float.parseFloat(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 后台线程中获取监控点截至endtime的监测数据
	 */
	public List<Float> getChartData() {
		// Any failure, whether in the SOAP call, the XML parsing or a non-numeric data element, is
		// logged, and the method returns whatever readings were parsed before it, possibly none.
		List<Float> values = new ArrayList<Float>();
		try {
			String method = "watchDataDownLoad";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Watchid", getIntent().getStringExtra("watchid"));
			params.put("Endtime", getIntent().getStringExtra("endtime"));
			String xmlstr = EquUtil.getWebServiceResult(
					myApplication.getWsdl(), method, params).getProperty(0).toString();
			// 空串或anyType{}表示没有数据
			if (!"".equals(xmlstr) && !"anyType{}".equals(xmlstr)) {
				Document document = DocumentHelper.parseText(xmlstr);
				// Reads the data child of each watchdata element under the root in document order,
				// which becomes the left-to-right order on the chart.
				Iterator<?> p = document.getRootElement().elementIterator("watchdata");
				while (p.hasNext()) {
					values.add(Float.parseFloat(((Element) p.next()).elementText("data")));
				}
			}
		} catch (Exception e) {
			Log.d("caltario", "得到曲线数据出错，错误内容：" + e.getMessage());
		}
		return values;
	}

	private class ChartTask extends AsyncTask<Integer, Integer, List<Float>> {
		@Override
		protected List<Float> doInBackground(Integer... params) {
			// The connectivity check runs on the background thread; publishProgress moves the
			// toast to the UI thread, and the empty list still reaches onPostExecute so the chart
			// redraws with its limits only.
			if (!CheckNet.checkNet(InTimeChart.this)) {
				publishProgress(0);
				return new ArrayList<Float>();
			}
			return getChartData();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Every progress value shows the same message, because only the network check
			// publishes progress.
			Toast toast = Toast.makeText(getBaseContext(), "网络不通，请检查", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		@Override
		protected void onPostExecute(List<Float> result) {
			// Runs on the UI thread; replacing the list and invalidating here is what makes the
			// data line appear.
			chart.values = result;
			chart.invalidate();
		}
	}

	public void chartbackOnClick(View v) {
		finish();
	}

	/**
	 * 折线图：蓝色为监测数据，红色为上下限
	 */
	static class ChartView extends View {
		List<Float> values = new ArrayList<Float>();
		private float upper;
		private float lower;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ChartView(Context context, float upper, float lower) {
			super(context);
			this.upper = upper;
			this.lower = lower;
			paint.setTextSize(24);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The range covers both limits and every reading, so the limit lines stay on screen
			// even when the readings lie well inside them.
			float max = Math.max(upper, lower);
			float min = Math.min(upper, lower);
			for (Float value : values) {
				max = Math.max(max, value);
				min = Math.min(min, value);
			}
			float pad = 40;
			float w = getWidth() - 2 * pad;
			// Adds one degree of margin above and below, mapping max-min+2 onto the height minus
			// 40px of padding at top and bottom. For limits 8 and 2 on a 400px-tall view, scale =
			// 320/8 = 40, so the upper line sits at y = 360-(8-2+1)*40 = 80 and the lower at 320.
			// Equal max and min still give a range of 2, not 0.
			float scale = (getHeight() - 2 * pad) / (max - min + 2);
			float bottom = getHeight() - pad;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.RED);
			float[] limits = { upper, lower };
			for (float limit : limits) {
				float y = bottom - (limit - min + 1) * scale;
				canvas.drawLine(pad, y, pad + w, y, paint);
				// The label is drawn from x 0, inside the left padding strip, on the line's own y.
				canvas.drawText(String.valueOf(limit), 0, y, paint);
			}
			if (values.isEmpty()) {
				return;
			}
			Path path = new Path();
			for (int i = 0; i < values.size(); i++) {
				// Readings are spread evenly across the width, and a single reading sits at the
				// left edge to avoid dividing by zero; three readings on a 400px-wide view land at
				// x 40, 200 and 360.
				float x = pad + (values.size() == 1 ? 0 : w * i / (values.size() - 1));
				float y = bottom - (values.get(i) - min + 1) * scale;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// The colour and width change only after the limit lines are drawn, so the data line
			// is drawn thicker and in blue on top of them.
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(4);
			canvas.drawPath(path, paint);
		}
	}
}
