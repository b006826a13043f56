/*
 * Lists the watch points of one unit, loaded from the "watchDownLoad" web service a page at a
 * time. MainTask fetches on a background thread and reports to the UI through progress codes: 0
 * for no network, 1 to show the spinner before a full reload, and 2 to attach a new adapter.
 * Pull-down starts a full reload and pull-up appends the next page. isRefresh lets only one
 * pull-triggered load start until onPostExecute resets it. Tapping a row opens InTimeChart for
 * that watch.
 */
package com.caltario.appcoldchain;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltario.appcoldchain.util.CheckNet;
import com.caltario.appcoldchain.util.EquUtil;
import com.caltario.appcoldchain.util.InstitutionWatchAdapter;
import com.caltario.appcoldchain.util.MyApplication;
import com.caltario.appcoldchain.util.Watch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.serialization.SoapObject;

public class InTimeActivity extends Activity {

	private ListView list;
	/**
	 * Filled on the background thread and read by the adapter on the UI thread; MainTask swaps in
	 * a copy before loading.
	 */
	private List<Watch> watchs = new ArrayList<Watch>();
	private RelativeLayout layout;
	private PullToRefreshListView view;
	private MyApplication myApplication;
	/**
	 * Offset sent to the service, equal to the number of rows already held; MainTask also reads it
	 * to scroll after appending.
	 */
	private int page = 0;
	/**
	 * True while no pull-triggered load is pending.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intime);
		myApplication = (MyApplication) getApplicationContext();
		TextView title = (TextView) findViewById(R.id.intime_title);
		title.setText(getIntent().getStringExtra("Unitname"));
		layout = (RelativeLayout) findViewById(R.id.intime_progress);
		view = (PullToRefreshListView) findViewById(R.id.intime_list);
		list = view.getRefreshableView();
		view.setOnRefreshListener(new OnRefreshListener());
		view.setOnItemClickListener(new onInTimeListener());
		layout.setVisibility(View.VISIBLE);
		view.setVisibility(View.INVISIBLE);
		MainTask task = new MainTask();
		task.execute();
	}

	/**
	 * Appends the next page to watchs. If the reply is empty and no rows are held, a single empty
	 * Watch is added as a placeholder. Errors are only logged, and any rows parsed before the
	 * error stay in the list.
	 */
	public void getWatchsData() {

		try {
			// A lone placeholder row is dropped first, so it counts as no row.
			if (watchs.size() == 1 && watchs.get(0).getWatchid() == null) watchs.clear();
			// With 20 rows held, Page is 20 and the service is asked for the rows after them; with
			// none, or only the dropped placeholder, it is 0.
			page = (watchs != null && watchs.size() > 0) ? watchs.size() : 0;
			String method = "watchDownLoad";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Userid", myApplication.getUserid());
			params.put("Unitrid", getIntent().getStringExtra("Unitrid"));
			params.put("Page", page);
			SoapObject soap = EquUtil.getWebServiceResult(
					myApplication.getWsdl(), method, params);

			String xmlstr = soap.getProperty(0).toString();
			// An empty string or "anyType{}" reply is treated as no data.
			if (!"".equals(xmlstr) && !"anyType{}".equals(xmlstr)) {
				Document document = DocumentHelper.parseText(xmlstr);
				// The expected shape is root, then "watchs", then repeated "watch" elements; a
				// missing child makes elementText return null for that field.
				Iterator<?> p = document.getRootElement().element("watchs")
						.elementIterator("watch");
				while (p.hasNext()) {
					Element watchel = (Element) p.next();
					Watch watch = new Watch();
					watch.setWatchid(watchel.elementText("watchid"));
					watch.setEquname(watchel.elementText("equname"));
					watch.setStoragename(watchel.elementText("storagename"));
					watch.setWatchname(watchel.elementText("watchname"));
					watch.setData(watchel.elementText("data"));
					watch.setTempelower(watchel.elementText("tempelower"));
					watch.setTempeupper(watchel.elementText("tempeupper"));
					watch.setPerunit(watchel.elementText("perunit"));
					watch.setTime(watchel.elementText("time"));
					watch.setState(watchel.elementText("state"));
					watch.setIfstoppower(watchel.elementText("ifstoppower"));
					watch.setPurifuseable(watchel.elementText("purifuseable"));
					watchs.add(watch);
				}
			} else {
				// The placeholder is added only to an empty list, so an empty page during a
				// pull-up adds nothing.
				if (watchs == null || watchs.size() == 0) {
					Watch watch = new Watch();
					watchs.add(watch);
				}
			}
		} catch (Exception e) {
			Log.d("caltario", "得到数据出错，出错内容：" + e.getMessage());
		}
	}

	/**
	 * Called with -1 it clears the list and reloads from offset 0; called with no argument it
	 * appends.
	 */
	private class MainTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				if (!CheckNet.checkNet(InTimeActivity.this)) {
					publishProgress(0);
				} else {
					// 在副本上加载，正显示的适配器仍读原列表，直到新适配器设上
					watchs = new ArrayList<Watch>(watchs);
					// The clear acts only on the copy, so the shown rows stay until progress 2
					// sets the new adapter.
					if (params != null && params.length > 0
							&& params[0] == -1) {
						watchs.clear();
						// Hides the list and shows the spinner while the reload runs.
						publishProgress(1);
					}
					getWatchsData();
					// Code 2 is published even when the load failed, so the adapter is rebuilt
					// from whatever the copy holds.
					publishProgress(2);
				}

			} catch (Exception e) {
				Log.d("caltario", "doInBackground方法出错，错误内容：" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			try {
				switch (values[0]) {
				case 0:
					Toast toast = Toast.makeText(getBaseContext(), "网络不通，请检查",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;

				case 1:
					view.setVisibility(View.INVISIBLE);
					layout.setVisibility(View.VISIBLE);
					break;
				case 2:
					list.setAdapter(new InstitutionWatchAdapter(
							InTimeActivity.this, watchs));
					if (watchs != null && watchs.size() > 20)
						list.setSelection(page + 1);

					break;
				}
			} catch (Exception e) {
				Log.d("caltario", "onProgressUpdate方法出错，错误内容：" + e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				view.setVisibility(View.VISIBLE);
				layout.setVisibility(View.INVISIBLE);
				view.getLoadingLayoutProxy().setLastUpdatedLabel(
						EquUtil.getCurrentDateTime());
				view.onRefreshComplete();
				isRefresh = true;
			} catch (Exception e) {
				Log.d("caltario",
						"onPostExecute方法出错，错误内容：" + e.getMessage());
			}
		}
	}

	public void intimebackOnClick(View v) {
		finish();
	}

	// 返回此页面时显示列表并隐藏进度条
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			view.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			Log.d("caltario", "onRestart方法出错，错误内容：" + e.getMessage());
		}
	}

	// ListView item点击事件
	public class onInTimeListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				ListView listView = (ListView) parent;
				// The row object is passed on, and its id, time, limits and names become chart
				// extras.
				Watch watch = (Watch) listView.getItemAtPosition(position);
				if (watch != null) {
					Intent intent = new Intent(InTimeActivity.this,
							InTimeChart.class);
					intent.putExtra("watchid", watch.getWatchid());
					intent.putExtra("endtime", watch.getTime());
					intent.putExtra("tempeupper", watch.getTempeupper());
					intent.putExtra("tempelower", watch.getTempelower());
					intent.putExtra("chartTitle", watch.getStoragename()
							+ watch.getWatchname());
					startActivityForResult(intent, 1);
				}
			} catch (Exception e) {
				Log.d("caltario", "ListView点击事件出错，错误内容："
						+ e.getMessage());
			}
		}
	}

	/**
	 * Each pull starts a load 1000 ms later only while isRefresh is true, and sets it false so
	 * repeated pulls before onPostExecute are ignored.
	 */
	public class OnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {

				if (isRefresh) {
					isRefresh = false;
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							MainTask task = new MainTask();
							// -1 selects the full reload in MainTask.
							task.execute(-1);
						}
					}, 1000);

				}
			} catch (Exception e) {
				Log.d("caltario", "onPullDownToRefresh出错，错误内容："
						+ e.getMessage());
			}

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				if (isRefresh) {
					isRefresh = false;
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							MainTask task = new MainTask();
							// No argument selects appending from the current row count.
							task.execute();
						}
					}, 1000);
				}
			} catch (Exception e) {
				Log.d("caltario",
						"onPullUpToRefresh方法出错，错误内容：" + e.getMessage());
			}

		}

	}
}
