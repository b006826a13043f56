/*
 * Main screen of a cold-chain monitoring app, with three swipeable tabs: a live list of
 * temperature units, a warning list and a settings page. Tab taps and swipes both go through the
 * ViewPager. Its change listener slides the indicator image, swaps the tab icons, and loads the
 * warning tab the first time it is shown; the live tab loads on the first window focus. Each list
 * is filled by an AsyncTask that calls a web service on a background thread, parses the XML reply
 * into Unit objects, and binds a new UnitAdapter on the UI thread. A third task fetches the
 * offline and unhandled-warning counts shown as badges on the bottom tabs, and an OK result from a
 * detail screen reloads the warning list and the badges.
 */
package com.caltario.appcoldchain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltario.appcoldchain.util.CheckNet;
import com.caltario.appcoldchain.util.EquUtil;
import com.caltario.appcoldchain.util.MyApplication;
import com.caltario.appcoldchain.util.MyPagerAdapter;
import com.caltario.appcoldchain.util.Unit;
import com.caltario.appcoldchain.util.UnitAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Each list keeps its own state: a Unit list, a paging offset, a first-load flag and a
 * refresh-idle flag that gates pull gestures.
 */
@SuppressLint("InflateParams")
public class MainActivity extends Activity {
	/*
	属性声明部分
	 */
	private MyApplication myApplication;// 创建自定义类对象
	/*
	底部选项卡定义
	 */
	// LinearLayout选项卡
	private LinearLayout tab3;
	// 2个FrameLayout
	private FrameLayout tab1;
	private FrameLayout tab2;
	// 3个ImageView以及1个当前所处位置的ImageView
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	/**
	 * Indicator image that slides under the selected tab; its left padding centres it within one
	 * third of the screen width.
	 */
	private ImageView imgNow;
	/*
	底部选项卡消息记录
	 */
	// 底部选项卡消息记录
	private TextView ununumTxt; // 掉线
	private TextView dealnumTxt; // 未处理预警
	/**
	 * Badge texts filled by getCount on the background thread and shown by setCount on the UI
	 * thread; null, empty or "0" hides the badge.
	 */
	private String ununum; // 掉线
	private String dealnum; // 预警

	/*
	菜单
	 */
	private PopupWindow menuWindow;
	/**
	 * Tracks whether the popup menu is showing, so the menu key toggles it and the back key closes
	 * it instead of opening the exit screen.
	 */
	private boolean menu_display = false;
	private View layout;
	private LayoutInflater inflater;
	private LinearLayout mCloseBtn;

	/*
	 ViewPager定义
	 */
	private ViewPager tabPager; // 页卡内容
	/*
	页卡切换变量
	*/
	private int currIndex = 0; // 当前页卡编号
	/**
	 * Pixel offsets of the indicator for the second and third tab, set in init from the screen
	 * width; a 1080-pixel screen gives one = 360 and two = 720.
	 */
	private int one; // 单个水平偏移量
	private int two; // 两个水平偏移量
	/**
	 * Start offset of the indicator for the first tab, used as the animation origin when leaving
	 * page 0.
	 */
	private int zero = 0;
	/**
	 * One-based copy of the selected page (1 live, 2 warning, 3 settings), used to decide when the
	 * warning tab loads for the first time.
	 */
	private int pageIndex = 1;

	/*
	Tab1变量
	 */
	private int page = 0;// 页标
	// ListView和对应的下拉刷新对象
	private PullToRefreshListView view1;
	private ListView list1;
	// 全区域下拉刷新进度条
	private RelativeLayout progress1;
	// 全区域列表对象
	private List<Unit> intimeunits = new ArrayList<>();
	/**
	 * Guards the one-time first load, because onWindowFocusChanged fires on every focus gain.
	 */
	private boolean iniTab1 = false; // 当前进度是否第一次启动
	/**
	 * True while no live-list task is pending; pull handlers clear it and IntimeTask.onPostExecute
	 * sets it back, so pulls made during a load are ignored.
	 */
	private boolean isRefresh1 = true; // 实时页面是否已刷新完成
	/*
	Tab2变量
	 */
	// ListView和对应的下拉刷新对象
	private PullToRefreshListView view2;
	private ListView list2;
	// 预警下拉刷新进度条
	private RelativeLayout progress2;
	// 预警列表对象
	private List<Unit> warnunits = new ArrayList<>();
	/**
	 * Offset sent with the warning request and later used to position the warning list.
	 */
	private int page2 = 0;// 预警列表页标
	/**
	 * Set on the first selection of the warning tab so its views are looked up and loaded only
	 * once.
	 */
	private boolean iniTab2 = false;
	/**
	 * Same gate as isRefresh1, cleared by the warning pull handlers and reset by
	 * WarnTask.onPostExecute.
	 */
	private boolean isRefresh2 = true; // 预警页面是否已刷新完成

    /*
     Activity生命周期
	  */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_coldchain);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 赋值Activity实例
		instance = this;
		// 初始化自定义对象
		myApplication = (MyApplication) this.getApplicationContext();
		// 初始化
		init();
	}
	/**
	 * Set in onCreate to the most recently created instance of this activity.
	 */
	public static MainActivity instance = null;

	/**
	 * The live tab's views are looked up and its first load is started here rather than in
	 * onCreate, on the first focus gain only; the badge count task runs alongside it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && !iniTab1){
			iniTab1 = true;
			try {
				// 初始化UI
				initView(1);
				// The progress overlay stays visible and the list hidden until
				// IntimeTask.onPostExecute reverses this.
				progress1.setVisibility(View.VISIBLE);
				view1.setVisibility(View.INVISIBLE);
				// 获取实时冷链数据
				IntimeTask task = new IntimeTask();
				task.execute();
				// 底部消息数字
				CountTask counttask = new CountTask();
				counttask.execute();
			} catch (Exception e) {
				Log.d("ColdChain", "onWindowFocusChanged出错，内容：" + e.getMessage());
			}
		}
	}

	/**
	 * 初始化方法
	 */
	public void init() {
		// Wires taps to page indices 0 to 2, computes the indicator offsets and inflates the three
		// page layouts for the ViewPager; the list views inside those pages are looked up later by
		// initView.
		try {
			tabPager = (ViewPager) findViewById(R.id.tabpager);

			tab1 = (FrameLayout) findViewById(R.id.layout_intime);
			tab2 = (FrameLayout) findViewById(R.id.layout_warn);
			tab3 = (LinearLayout) findViewById(R.id.layout_config);

			img1 = (ImageView) findViewById(R.id.img_intime);
			img2 = (ImageView) findViewById(R.id.img_warn);
			img3 = (ImageView) findViewById(R.id.img_config);
			imgNow = (ImageView) findViewById(R.id.img_tab_now);
			ununumTxt = (TextView) findViewById(R.id.ununum_txt);
			dealnumTxt = (TextView) findViewById(R.id.dealnum_txt);

			tabPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化监听

			tab1.setOnClickListener(new MyOnClickListener(0));
			tab2.setOnClickListener(new MyOnClickListener(1));
			tab3.setOnClickListener(new MyOnClickListener(2));

			//实现导航窗口的点击事件
			img1.setOnClickListener(new MyOnClickListener(0));
			img2.setOnClickListener(new MyOnClickListener(1));
			img3.setOnClickListener(new MyOnClickListener(2));

			Display currDisplay = getWindowManager().getDefaultDisplay(); // 获取屏幕当前分辨率
			final int displayWidth = currDisplay.getWidth();
			// Each tab takes one third of the width; integer division drops the remainder.
			one = displayWidth / 3; // 设置水平动画平移大小
			two = one * 2;
			final int imgNowWight = 140; // 图片大小
			// Left padding centres the 140-pixel indicator in the first third; a width of 1080
			// gives one = 360 and a padding of (360 - 140) / 2 = 110.
			imgNow.setPadding((one - imgNowWight) / 2, 0, 0, 0);

			LayoutInflater mLi = LayoutInflater.from(this);
			// Pages are inflated without a parent, and their order in the views list sets page
			// indices 0, 1 and 2, matching the MyOnClickListener indices above.
			View view1 = mLi.inflate(R.layout.main_tab_intime, null);
			View view2 = mLi.inflate(R.layout.main_tab_warn, null);
			View view3 = mLi.inflate(R.layout.main_tab_config, null);

			final ArrayList<View> views = new ArrayList<>();
			views.add(view1);
			views.add(view2);
			views.add(view3);

			tabPager.setAdapter(new MyPagerAdapter(views));
		} catch (Exception e) {
			Log.d("ColdChain", "init出错，内容：" + e.getMessage());
		}
	}

	/**
	 * 初始化视图
	 * @param index 1. 全区域 2.预警
	 */
	public void initView(int index){
		// Index 1 is the live tab, 2 the warning tab, and any other value does nothing. It must
		// run before that tab's task, whose callbacks use these fields.
		try {
			switch (index){
				case 1:
					// 实时Tab
					progress1 = (RelativeLayout) findViewById(R.id.intime_progress);
					view1 = (PullToRefreshListView) findViewById(R.id.intime_list);
					// Item clicks go on the inner ListView, while refresh gestures go on the
					// PullToRefreshListView that wraps it.
					list1 = view1.getRefreshableView();
					list1.setOnItemClickListener(new onInTimeActivityListener());
					view1.setOnRefreshListener(new OnView1RefreshListener());
					break;
				case 2:
					// 预警Tab
					progress2 = (RelativeLayout) findViewById(R.id.warn_progress);
					view2 = (PullToRefreshListView) findViewById(R.id.warn_list);
					list2 = view2.getRefreshableView();
					list2.setOnItemClickListener(new onWarnListener());
					view2.setOnRefreshListener(new OnView2RefreshListener());
					break;
			}
		} catch (Exception e) {
			Log.d("ColdChain", "initView出错，错误内容：" + e.getMessage());
		}
	}

	/**
	 * 将字符串解析为XML，不解析外部实体
	 */
	private static Document parseXml(String xmlstr) throws Exception {
		// External general and parameter entities are turned off before reading, so entity
		// references in the service reply are not fetched; a reader that lacks a feature skips it.
		SAXReader reader = new SAXReader();
		String[] features = {"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities"};
		for (String feature : features) {
			try {
				reader.setFeature(feature, false);
			} catch (Exception ignored) {
				// 解析器不支持该特性时忽略
			}
		}
		return reader.read(new StringReader(xmlstr));
	}

	/**
	 * 1、获取全区域数据
	 */
	public void getInTimeData() {
		// Runs on the background thread. It sends unitDownLoadV2 with the user id, unit id and
		// offset, and appends the parsed units to intimeunits rather than replacing it. Errors are
		// logged, and any units appended before the error stay in the list.
		try {
			// The paging offset is the number of rows already held. With 20 loaded the request
			// asks for Page = 20, and after a pull-down clear it asks for Page = 0. The same field
			// is also read later to position the list. A lone placeholder row is dropped first, so it
			// counts as no row.
			if (intimeunits.size() == 1 && intimeunits.get(0).getUnitrid() == null) intimeunits.clear();
			if(intimeunits != null && intimeunits.size() > 0) page = intimeunits.size();
			else page = 0;
			String method = "unitDownLoadV2";// 查询方法的名字
			Map<String, Object> params = new HashMap<>();// 查询方法的参数
			params.put("Userid", myApplication.getUserid());
			params.put("Unitrid", myApplication.getUnitid());
			params.put("Page", page);
			// The first property of the reply is read as the XML text.
			String xmlstr = EquUtil.getWebServiceResult(
					myApplication.getWsdl(), method, params).getProperty(0).toString();
			// An empty or "-1" reply means no more rows. If nothing is loaded, one Unit with no id
			// is added as a placeholder so the list shows a row; item clicks ignore it and the
			// next fetch drops it.
			if("".equals(xmlstr) || "-1".equals(xmlstr)) {
				if (intimeunits == null || intimeunits.size() == 0) {
					Unit unit = new Unit();
					intimeunits.add(unit);
				}
				return;
			}

			Document document = parseXml(xmlstr); // 将字符串转为XML
			Element rootel = document.getRootElement(); // 获取根节点

			// Only direct unit children of the root are read; a missing child element leaves that
			// field null, because elementText returns null.
			Iterator<?> p = rootel.elementIterator("unit"); // 直接迭代unit
			while (p.hasNext()) {
				Element unitel = (Element) p.next();

				Unit unit = new Unit();
				unit.setUnitrid(unitel.elementText("unitrid")); // 温度单元ID
				unit.setUnitname(unitel.elementText("unitname")); // 温度单元名称
				unit.setUnunum(unitel.elementText("ununum")); // 掉线数量
				unit.setSumununum(unitel.elementText("sumununum"));

				intimeunits.add(unit);
			}
		} catch (Exception e) {
			Log.d("ColdChain", "得到实时冷链数据出错，错误内容：" + e.getMessage());
		}
	}

	/**
	 * 2、获取预警数据
	 */
	public void getWarnData() {
		// Same flow as getInTimeData, but against watchUnitDownLoadV2, appending into warnunits
		// with the same empty-reply placeholder.
		try {
			// The same offset rule as the live list, kept in the warning list's own page2 field,
			// which WarnTask later reads for list positioning.
			if (warnunits.size() == 1 && warnunits.get(0).getUnitrid() == null) warnunits.clear();
			if(warnunits != null && warnunits.size() > 0) page2 = warnunits.size();
			else page2 = 0;
			String method = "watchUnitDownLoadV2";// 查询方法的名字
			Map<String, Object> params = new HashMap<>();// 查询方法的参数
			params.put("Userid", myApplication.getUserid());
			params.put("Unitrid", myApplication.getUnitid());
			params.put("Page", page2);
			String xmlstr = EquUtil.getWebServiceResult(
					myApplication.getWsdl(), method, params).getProperty(0).toString();
			if("".equals(xmlstr) || "-1".equals(xmlstr)){
				if (warnunits == null || warnunits.size() == 0) {
					Unit unit = new Unit();
					warnunits.add(unit);
				}
				return;
			}
			Document document = parseXml(xmlstr); // 将字符串转为XML
			Element rootel = document.getRootElement(); // 获取根节点

			Iterator<?> p = rootel.elementIterator("unit"); // 直接迭代unit
			while (p.hasNext()) {
				Element unitel = (Element) p.next();

				Unit unit = new Unit();
				unit.setUnitrid(unitel.elementText("unitrid")); // 温度单元ID
				unit.setUnitname(unitel.elementText("unitname")); // 温度单元名称
				unit.setUnunum(unitel.elementText("ununum")); // 掉线数量
				unit.setSumununum(unitel.elementText("sumununum"));

				warnunits.add(unit);
			}
		} catch (Exception e) {
			Log.d("ColdChain", "得到预警数据出错，错误内容：" + e.getMessage());
		}
	}

	/**
	 * 3、获取预警和掉线个数
	 */
	public boolean getCount() {
		// Returns true only when the numsDownLoadV2 reply was parsed and both counts were stored.
		// With no network or an empty or "-1" reply it returns false and keeps the old counts; a
		// missing element throws, is logged, and also returns false.
		boolean status = false;
		try {
			if (CheckNet.checkNet(this)) {
				String method = "numsDownLoadV2";// 查询方法的名字
				Map<String, Object> params = new HashMap<>();// 查询方法的参数
				params.put("Userid", myApplication.getUserid());
				params.put("Unitrid", myApplication.getUnitid());
				String xmlstr = EquUtil.getWebServiceResult(
						myApplication.getWsdl(), method, params).getProperty(0).toString();
				if (!"".equals(xmlstr) && !"-1".equals(xmlstr)) {
					Document document = parseXml(xmlstr); // 将字符串转为XML
					Element el = document.getRootElement(); // 获取根节点
					ununum = el.element("ununum").getText();
					dealnum = el.element("dealnum").getText();
					status = true;
				}
			}
		} catch (Exception e) {
			Log.d("ColdChain", "得到底部数字出错，错误内容：" + e.getMessage());
		}
		return status;
	}

	/**
	 * 4、设置页面元素
	 */
	public void setCount() {
		// Touches views, so it must run on the UI thread; CountTask calls it from
		// onProgressUpdate. Any count other than null, empty or "0" is shown as given.
		try {
			if (ununum == null || "".equals(ununum) || "0".equals(ununum)) {
				ununumTxt.setVisibility(View.INVISIBLE);
			} else {
				ununumTxt.setVisibility(View.VISIBLE);
				ununumTxt.setText(ununum); //掉线
			}

			if (dealnum == null || "".equals(dealnum) || "0".equals(dealnum)) {
				dealnumTxt.setVisibility(View.INVISIBLE);
			} else {
				dealnumTxt.setVisibility(View.VISIBLE);
				dealnumTxt.setText(dealnum); //未处理预警
			}
		} catch (Exception e) {
			Log.d("ColdChain", "设置底部数字出错，错误内容：" + e.getMessage());
		}

	}

	/**
	 * 点击底部标签
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this tab selects; setCurrentItem then triggers onPageSelected, which does the
		 * icon and indicator work.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			tabPager.setCurrentItem(index);
		}
	}

	/**
	 * 页面切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Sets the chosen tab's pressed icon, resets the previous tab's icon, and slides the
		 * indicator from the old offset to the new one; going from page 2 to page 0 moves it from
		 * two back to 0. currIndex is updated only after the switch, because each case reads the
		 * old value.
		 */
		public void onPageSelected(int arg0) {
			Animation animation = null;
			try {
				switch (arg0) {
					case 0:
						img1.setImageDrawable(getResources().getDrawable(R.drawable.tab_intime_pressed));
						if (currIndex == 1) { // 1 -> 0
							animation = new TranslateAnimation(one, 0, 0, 0);
							img2.setImageDrawable(getResources().getDrawable(R.drawable.tab_warn_normal));
						} else if (currIndex == 2) { // 2 ->0
							animation = new TranslateAnimation(two, 0, 0, 0);
							img3.setImageDrawable(getResources().getDrawable(R.drawable.tab_settings_normal));
						}
						pageIndex = 1;
						break;
					case 1:
						img2.setImageDrawable(getResources().getDrawable(R.drawable.tab_warn_pressed));
						if (currIndex == 0) { // 0 -> 1
							animation = new TranslateAnimation(zero, one, 0, 0);
							img1.setImageDrawable(getResources().getDrawable(R.drawable.tab_intime_normal));
						} else if (currIndex == 2) { // 2 -> 1
							animation = new TranslateAnimation(two, one, 0, 0);
							img3.setImageDrawable(getResources().getDrawable(R.drawable.tab_settings_normal));
						}
						pageIndex = 2;
						break;
					case 2:
						img3.setImageDrawable(getResources().getDrawable(R.drawable.tab_settings_pressed));
						if (currIndex == 0) { // 0 -> 2
							animation = new TranslateAnimation(zero, two, 0, 0);
							img1.setImageDrawable(getResources().getDrawable(R.drawable.tab_intime_normal));
						} else if (currIndex == 1) { // 1 -> 2
							animation = new TranslateAnimation(one, two, 0, 0);
							img2.setImageDrawable(getResources().getDrawable(R.drawable.tab_warn_normal));
						}
						pageIndex = 3;
						break;
				}
				currIndex = arg0;
				// Fill-after keeps the indicator at the end offset, since a TranslateAnimation
				// does not move the view's layout position.
				animation.setFillAfter(true);// true表示图片停在动画结束位置
				animation.setDuration(150);
				imgNow.startAnimation(animation);
				// The warning tab's views and data load only on its first selection; later visits
				// reuse the list until a pull or a detail-screen result reloads it.
				if(pageIndex == 2 && !iniTab2){
					iniTab2 = true;
					// 预警进度条
					initView(2);
					progress2.setVisibility(View.VISIBLE);
					view2.setVisibility(View.INVISIBLE);
					// 获取预警冷链数据
					WarnTask warntask = new WarnTask();
					warntask.execute();
				}
			} catch (Exception e) {
				Log.d("ColdChain", "MyOnPageChangeListener出错，内容：" + e.getMessage());
			}
		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * 1、实时页面上拉下拉设置
	 */
	public class OnView1RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * A pull-down schedules a full reload: the argument -1 makes the task clear the list
		 * first. The task starts one second later through a post on the list view, and only if no
		 * earlier task is pending.
		 */
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				if(isRefresh1){
					isRefresh1 = false;
					view1.postDelayed(new Runnable() {
						public void run() {
							IntimeTask task = new IntimeTask();
							task.execute(-1);
						}
					}, 1000);
				}
			} catch (Exception e) {
				Log.d("ColdChain", "onPullDownToRefresh出错，错误内容：" + e.getMessage());
			}
		}

		/**
		 * A pull-up runs the task with no argument, so the list is kept and the next page is
		 * appended, starting from the current size.
		 */
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				if(isRefresh1){
					isRefresh1 = false;
					view1.postDelayed(new Runnable() {
						public void run() {
							IntimeTask task = new IntimeTask();
							task.execute();
						}
					}, 1000);
				}
			} catch (Exception e) {
				Log.d("ColdChain", "onPullUpToRefresh出错，错误内容：" + e.getMessage());
			}
		}
	}

	/**
	 * 2、预警上拉下拉设置
	 */
	public class OnView2RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * Same as the live pull-down, reloading the warning list from offset 0 through WarnTask.
		 */
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				if(isRefresh2){
					isRefresh2 = false;
					view2.postDelayed(new Runnable() {
						public void run() {
							WarnTask task = new WarnTask();
							task.execute(-1);
						}
					}, 1000);
				}
			} catch (Exception e) {
				Log.d("ColdChain", "onPullDownToRefresh出错，错误内容：" + e.getMessage());
			}
		}

		/**
		 * Appends the next warning page, guarded by isRefresh2.
		 */
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				if(isRefresh2){
					isRefresh2 = false;
					view2.postDelayed(new Runnable() {
						public void run() {
							WarnTask task = new WarnTask();
							task.execute();
						}
					}, 1000);
				}
			} catch (Exception e) {
				Log.d("ColdChain", "onPullUpToRefresh出错，错误内容：" + e.getMessage());
			}
		}
	}

	/**
	 * 用于实时分页的异步任务
	 */
	private class IntimeTask extends AsyncTask<Integer, Integer, String> {
		/*
		其它方法不能直接调用
		*/
		@Override
		protected String doInBackground(Integer... update) {
			// Progress codes drive the UI thread: 0 means no network, 1 means the list was cleared
			// so the overlay should show, and 2 means the data is ready to bind. With no network
			// the list is left as it is.
			try {
				Log.d("ColdChain", "1");
				if (!CheckNet.checkNet(MainActivity.this)) {
					publishProgress(0);
				} else {
					// 在副本上加载，正显示的适配器仍读原列表，直到新适配器设上
					intimeunits = new ArrayList<>(intimeunits);
					if (update != null && update.length > 0) {
						// Only -1 clears the list; an empty argument list, as on a first load or a
						// pull-up, appends.
						if (update[0] == -1) {
							intimeunits.clear(); // 清空内容
							publishProgress(1);
						}
					}
					Log.d("ColdChain", "2");
					getInTimeData();
					Log.d("ColdChain", "3");
					publishProgress(2);
				}
			} catch (Exception e) {
				Log.d("ColdChain", "doInBackground方法出错，错误内容：" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			try {
				switch (values[0]) {
					case 0:
						Toast toast0 = Toast.makeText(getBaseContext(), "网络不通，请检查", Toast.LENGTH_LONG);
						toast0.setGravity(Gravity.CENTER, 0, 0);
						toast0.show();
						break;
					case 1:
						view1.setVisibility(View.INVISIBLE);
						progress1.setVisibility(View.VISIBLE); //更新中，显示进度条
						break;
					case 2:
						Log.d("ColdChain", "4");
						// A new adapter is built from the current list each time, so the copy made
						// in doInBackground becomes what the view reads.
						list1.setAdapter(new UnitAdapter(MainActivity.this, intimeunits));
						// Past 20 rows the view jumps to the offset used for this fetch plus one;
						// with 20 rows held, page is 20, and after 15 more arrive it selects
						// position 21, near the start of the new rows.
						if(intimeunits != null && intimeunits.size() > 20)
							list1.setSelection(page + 1);
						Log.d("ColdChain", "5");
						break;
				}
			} catch (Exception e) {
				Log.d("ColdChain", "onProgressUpdate方法出错，错误内容：" + e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs after every task, the no-network case included, so the overlay is hidden, the
			// pull gesture is finished and isRefresh1 is reset to allow the next pull.
			try {
				view1.setVisibility(View.VISIBLE);
				progress1.setVisibility(View.INVISIBLE); //更新完毕，隐藏进度条
				view1.getLoadingLayoutProxy().setLastUpdatedLabel(EquUtil.getCurrentDateTime());
				view1.onRefreshComplete();
				isRefresh1 = true;
			} catch (Exception e) {
				Log.d("ColdChain", "onPostExecute方法出错，错误内容：" + e.getMessage());
			}
		}
	}

	/**
	 * 用于预警分页的异步任务
	 */
	private class WarnTask extends AsyncTask<Integer, Integer, String> {
		/*
		其它方法不能直接调用
		*/
		@Override
		protected String doInBackground(Integer... update) {
			// Mirrors IntimeTask for the warning list, using warnunits, page2, view2, list2,
			// progress2 and isRefresh2 with the same progress codes.
			try {
				Log.d("ColdChain", "1");
				if (!CheckNet.checkNet(MainActivity.this)) {
					publishProgress(0);
				} else {
					// 在副本上加载，正显示的适配器仍读原列表，直到新适配器设上
					warnunits = new ArrayList<>(warnunits);
					if (update != null && update.length > 0) {
						if (update[0] == -1) {
							warnunits.clear(); // 清空内容
							publishProgress(1);
						}
					}
					Log.d("ColdChain", "2");
					getWarnData();
					Log.d("ColdChain", "3");
					publishProgress(2);
				}
			} catch (Exception e) {
				Log.d("ColdChain", "doInBackground方法出错，错误内容：" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			try {
				switch (values[0]) {
					case 0:
						Toast toast0 = Toast.makeText(getBaseContext(), "网络不通，请检查", Toast.LENGTH_LONG);
						toast0.setGravity(Gravity.CENTER, 0, 0);
						toast0.show();
						break;
					case 1:
						view2.setVisibility(View.INVISIBLE);
						progress2.setVisibility(View.VISIBLE); //更新中，显示进度条
						break;
					case 2:
						Log.d("ColdChain", "4");
						list2.setAdapter(new UnitAdapter(MainActivity.this, warnunits));
						// Same positioning rule as the live list, using the warning offset page2.
						if(warnunits != null && warnunits.size() > 20)
							list2.setSelection(page2 + 1);
						Log.d("ColdChain", "5");
						break;
				}
			} catch (Exception e) {
				Log.d("ColdChain", "onProgressUpdate方法出错，错误内容：" + e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Ends every warning load the way IntimeTask does, re-enabling warning pulls.
			try {
				view2.setVisibility(View.VISIBLE);
				progress2.setVisibility(View.INVISIBLE); //更新完毕，隐藏进度条
				view2.getLoadingLayoutProxy().setLastUpdatedLabel(EquUtil.getCurrentDateTime());
				view2.onRefreshComplete();
				isRefresh2 = true;
			} catch (Exception e) {
				Log.d("ColdChain", "onPostExecute方法出错，错误内容：" + e.getMessage());
			}
		}
	}

	/**
	 * 底部数字异步任务
	 */
	private class CountTask extends AsyncTask<String, Integer, String> {

		/*
		其它方法不能直接调用
		*/
		@Override
		protected String doInBackground(String... update) {
			// Code 0 marks no network and is not acted on. Code 1 is published after getCount
			// whatever it returned, so setCount redraws from the stored counts, which may be the
			// earlier ones.
			try {
				if (!CheckNet.checkNet(MainActivity.this)) {
					publishProgress(0);
				} else {
					getCount();
					publishProgress(1);
				}
			} catch (Exception e) {
				Log.d("ColdChain", "doInBackground方法出错，错误内容：" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			try {
				if (values[0] == 1) {
					setCount();
				}
			} catch (Exception e) {
				Log.d("ColdChain", "onProgressUpdate方法出错，错误内容：" + e.getMessage());
			}
		}
	}

	/**
	 * 全区域列表点击事件
	 */
	public class onInTimeActivityListener implements AdapterView.OnItemClickListener {

		/**
		 * Opens the detail screen for a tapped live unit, passing its id and name; request code 1
		 * is what onActivityResult checks before reloading.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				ListView listView = (ListView) parent;
				// 获取所点击的Unit对象
				Unit unit = (Unit) listView.getItemAtPosition(position);
				// 创建一个Intent对象为下一个Activity做参数传递。
				if (unit.getUnitrid() == null) return; // 无数据占位行不打开
				Intent intent = new Intent(MainActivity.this, InTimeActivity.class);
				intent.putExtra("Unitrid", unit.getUnitrid());
				intent.putExtra("Unitname", unit.getUnitname());
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				Log.d("ColdChain", "全区域ListView点击事件出错，错误内容：" + e.getMessage());
			}
		}
	}

	/**
	 * 预警列表点击事件
	 */
	public class onWarnListener implements AdapterView.OnItemClickListener {

		/**
		 * Same as the live list, but opens WarnActivity, and placeholder rows with no id are
		 * skipped.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				ListView listView = (ListView) parent;
				// 获取所点击的Unit对象
				Unit unit = (Unit) listView.getItemAtPosition(position);
				// 创建一个Intent对象为下一个Activity做参数传递。
				if (unit.getUnitrid() != null) {
					Intent intent = new Intent(MainActivity.this, WarnActivity.class);
					intent.putExtra("Unitrid", unit.getUnitrid());
					intent.putExtra("Unitname", unit.getUnitname());
					startActivityForResult(intent, 1);
				}
			} catch (Exception e) {
				Log.d("ColdChain", "预警ListView点击事件出错，错误内容：" + e.getMessage());
			}
		}
	}

	/**
	 * 下级页面回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1 reloads. It clears and refetches the warning list
		// and the badge counts, not the live list.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				// 预警冷链数据
				WarnTask warntask = new WarnTask();
				warntask.execute(-1);
				// 底部消息数字
				CountTask counttask = new CountTask();
				counttask.execute();
			} catch (Exception e) {
				Log.d("ColdChain", "onActivityResult方法出错，错误内容：" + e.getMessage());
			}
		}
	}

	/**
	 * 键盘监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every path returns false, reporting the key as not handled. Back with the menu open only
		// closes the menu; otherwise it opens the exit screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (menu_display) { // 菜单处于显示状态，则菜单消失
				menuWindow.dismiss();// 关闭显示菜单
				menu_display = false;
				return false;
			} else {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ExitFromSettings.class);
				startActivity(intent);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The popup and its layout are rebuilt on each opening and anchored at the bottom
			// centre of the main layout.
			if (!menu_display) {// 菜单没显示出来
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				layout = inflater.inflate(R.layout.main_menu, null);
				menuWindow = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				menuWindow.showAtLocation((View) findViewById(R.id.mainweixin), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				mCloseBtn = (LinearLayout) layout.findViewById(R.id.menu_close_btn);
				mCloseBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, ExitFromSettings.class);
						MainActivity.this.startActivity(intent);
						// The exit screen is started before the popup is dismissed.
						menuWindow.dismiss();
						menu_display = false;
					}
				});
				menu_display = true;

			} else {// 菜单出现了
				menuWindow.dismiss();
				menu_display = false;
			}
		}
		return false;
	}

	/**
	 * 关于点击事件
	 * @param v 当前视图
	 */
	public void aboutAppOnClick(View v) {
		// Click handlers with a single View parameter match the signature Android needs for
		// onClick methods named in layout XML.
		try {
			Intent intent = new Intent(MainActivity.this, AboutActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			Log.d("ColdChain", "aboutAppOnClick方法出错，错误内容：" + e.getMessage());
		}
	}

	/**
	 * 联系我们点击事件
	 * @param v 当前视图
	 */
	public void lxwmOnClick(View v) {
		try {
			// Opens the contact page with ACTION_VIEW; if no app can handle it, the failure is
			// logged.
			Uri uri = Uri.parse("http://www.vendor.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception e) {
			Log.d("ColdChain", "lxwmOnClick方法出错，错误内容：" + e.getMessage());
		}
	}

	/**
	 * APP版本信息
	 * @param v 当前视图
	 */
	public void versionOnClick(View v) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the installed versionName of this app's package and shows it in a centred
			// toast.
			PackageInfo pi= pm.getPackageInfo("com.caltario.appcoldchain", 0);
			Toast toast1 = Toast.makeText(getBaseContext(), pi.versionName, Toast.LENGTH_LONG);
			toast1.setGravity(Gravity.CENTER, 0, 0);
			toast1.show();
		} catch (Exception e) {
			Log.d("ColdChain", "versionOnClick方法出错，错误内容：" + e.getMessage());
		}
	}

	/**
	 * 退出登录
	 * @param v 当前视图
	 */
	public void exit_settings(View v) {
		// Opens the same exit screen as the back key and the menu close button.
		try {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, ExitFromSettings.class);
			startActivity(intent);
		} catch (Exception e) {
			Log.d("ColdChain", "exit_settings方法出错，错误内容：" + e.getMessage());
		}
	}
}
