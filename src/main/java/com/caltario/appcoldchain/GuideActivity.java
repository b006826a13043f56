/*
 * Shows a two-page swipeable guide with one indicator dot per page. The button on the last page
 * stores the current version name under "guide" in the "userinfo" preferences and moves on to the
 * login screen. The pages are inflated once and handed to MyPagerAdapter. GuidePageChangeListener
 * repaints the dots from the shared imageViews array whenever the selected page changes.
 */
package com.caltario.appcoldchain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltario.appcoldchain.util.EquUtil;
import com.caltario.appcoldchain.util.MyPagerAdapter;

import java.util.ArrayList;

/**
 * 版本引导页：左右滑动的引导图，最后一页进入登录
 */
public class GuideActivity extends Activity {
	/**
	 * Holds the inflated pages in display order; the same list backs the pager adapter and sets
	 * the size of the dot array.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Indexed like pageViews, so pager position i maps to dot i.
	 */
	private ImageView[] imageViews;// 页面圆点

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.viewpager_page1, null));
		View lastPage = inflater.inflate(R.layout.viewpager_page2, null);
		pageViews.add(lastPage);

		// 每页一个圆点，当前页高亮
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setPadding(10, 0, 10, 0);
			// Page 0 is shown first, so only its dot starts highlighted.
			imageView.setImageResource(i == 0 ? R.drawable.gc_step_focused : R.drawable.gc_step_unfocus);
			imageViews[i] = imageView;
			group.addView(imageView);
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(new MyPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// Only the last page's button is wired, which is why that page is kept in its own variable
		// as well as in the list.
		lastPage.findViewById(R.id.iv_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录已引导的版本，下次启动直接进入登录页
				SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("guide", EquUtil.getVersion(GuideActivity.this));
				// commit writes synchronously, so the version is stored before the next screen is
				// started.
				editor.commit();
				startActivity(new Intent(GuideActivity.this, LoginCopyActivity.class));
				// Finishing removes the guide from the back stack, so pressing back on the login
				// screen does not return here.
				finish();
			}
		});
	}

	// 翻页时移动圆点
	public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Repaints every dot and highlights only the one whose index equals the selected page;
		 * selecting page 1 unfocuses dot 0 and focuses dot 1.
		 */
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setImageResource(i == arg0 ? R.drawable.gc_step_focused : R.drawable.gc_step_unfocus);
			}
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
