/*
 * Robolectric tests of the first-run flow. The splash screen starts the guide after two seconds
 * while the "guide" preference is unset, and starts the login screen once that preference holds
 * "1.0". On the guide, the page dots follow the ViewPager, and the enter button writes that same
 * "1.0" before opening login. The first test therefore plays a returning user by writing the value
 * itself.
 */
package com.caltario.appcoldchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashGuideTest extends AppTestSupport {

	@Test
	public void splashOpensGuideFirstThenLoginOnceGuideSeen() {
		AppColdChain splash = start(AppColdChain.class, null);
		// The splash must not have started anything at 1900 ms but must have by 2000 ms, so this
		// pins its delay into that 100 ms window.
		later(1900);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		later(100);
		assertEquals(GuideActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The splash finishes itself after starting the next screen, so Back cannot return to it.
		assertTrue(splash.isFinishing());

		// The same key and value the guide's enter button stores, as the second test asserts.
		prefs().edit().putString("guide", "1.0").commit();
		splash = start(AppColdChain.class, null);
		later(2000);
		assertEquals(LoginCopyActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideDotsFollowPagesAndEnterStoresVersion() {
		GuideActivity guide = start(GuideActivity.class, null);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.viewGroup);
		// One dot per guide page; the dot for the current page shows gc_step_focused and the
		// others gc_step_unfocus.
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.gc_step_focused, dot(dots, 0));
		((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(1);
		assertEquals(R.drawable.gc_step_unfocus, dot(dots, 0));
		assertEquals(R.drawable.gc_step_focused, dot(dots, 1));

		guide.findViewById(R.id.iv_btn).performClick();
		assertEquals("1.0", prefs().getString("guide", ""));
		assertEquals(LoginCopyActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/**
	 * Returns the drawable resource id the dot image was inflated from, so assertions compare
	 * R.drawable ids instead of Drawable instances.
	 */
	private static int dot(ViewGroup dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}
}
