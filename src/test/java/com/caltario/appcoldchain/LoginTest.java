/*
 * Drives both login screens against the fake server. The tests cover entering the server address
 * in the first-run dialog, input checks and error toasts, opening the address dialog from the
 * hidden strips and the menu key, and the older screen's logo swap when the keyboard resizes the
 * page. A successful login is confirmed by MainActivity being started next and by the user and
 * unit ids left on MyApplication.
 */
package com.caltario.appcoldchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.caltario.appcoldchain.view.InputMethodRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	private void enterAddress() {
		// Expects the address dialog, whose content view is the EditText; it shows when no address
		// is stored.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText(server.url());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog click before anything is checked.
		later(0);
	}

	private static void login(Activity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.login_user_edit)).setText(user);
		((EditText) activity.findViewById(R.id.login_passwd_edit)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
	}

	private void assertReachedMain(Activity activity) throws Exception {
		// Login runs in the background, so the test waits for the started intent rather than
		// checking it at once.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The fake server's admin account maps to user 1 in unit 1000, the same values loggedIn
		// sets.
		assertEquals("1", app.getUserid());
		assertEquals("1000", app.getUnitid());
	}

	@Test
	public void firstLoginAsksAddressReachesMainAndRemembersUser() throws Exception {
		LoginCopyActivity login = start(LoginCopyActivity.class, null);
		enterAddress();
		// The entered address must be saved under "wsdl".
		assertEquals(server.url(), prefs().getString("wsdl", null));
		((CheckBox) login.findViewById(R.id.remember_pwd)).setChecked(true);
		login(login, "admin", "123456");
		assertReachedMain(login);
		assertEquals("admin", prefs().getString("user", null));

		// Reset so that a second dialog would be caught; none should appear, because the address
		// is now stored.
		ShadowAlertDialog.reset();
		LoginCopyActivity again = start(LoginCopyActivity.class, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With remember-password ticked, the second start fills in the password and keeps the box
		// ticked.
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_passwd_edit)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.remember_pwd)).isChecked());
	}

	@Test
	public void loginChecksInputAndReportsWrongPairAndDeadServer() throws Exception {
		// Storing the address first skips the address dialog.
		prefs().edit().putString("wsdl", server.url()).commit();
		LoginCopyActivity login = start(LoginCopyActivity.class, null);
		// Empty fields are rejected at once with a toast, before any network call.
		login(login, "", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login(login, "admin", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(login, "admin", "wrong");
		waitFor(() -> "用户名或密码不正确，请检查".equals(ShadowToast.getTextOfLatestToast()));
		// The progress indicator is hidden again after a failed login.
		assertEquals(View.INVISIBLE, login.findViewById(R.id.log_progress).getVisibility());

		// A stopped server makes the call fail, which gives the interface error; the offline case
		// is checked before any call, so its toast is already there without waiting.
		server.stop();
		login(login, "admin", "123456");
		waitFor(() -> "接口不通，请检查".equals(ShadowToast.getTextOfLatestToast()));
		networkOff();
		login(login, "admin", "123456");
		assertEquals("网络不通，请检查", ShadowToast.getTextOfLatestToast());
		// None of the failed attempts may start MainActivity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void addressDialogOpensFromLeftThenRightStripAndMenuKey() {
		prefs().edit().putString("wsdl", server.url()).commit();
		LoginCopyActivity login = start(LoginCopyActivity.class, null);
		// The right strip alone does nothing; it opens the dialog only after the left strip has
		// been tapped.
		login.findViewById(R.id.fly_set_right).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		login.findViewById(R.id.fly_set_left).performClick();
		login.findViewById(R.id.fly_set_right).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		ShadowAlertDialog.reset();
		// The menu key shows a popup whose address item closes the popup and opens the dialog.
		login.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menu_wsdlconfig).performClick();
		assertFalse(menu.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void olderLoginScreenShrinksLogoWithKeyboardAndLogsIn() throws Exception {
		prefs().edit().putString("wsdl", server.url()).commit();
		LoginActivity login = start(LoginActivity.class, null);
		InputMethodRelativeLayout page = (InputMethodRelativeLayout) login.findViewById(R.id.loginpage);
		View big = login.findViewById(R.id.login_logo_layout_v);
		View small = login.findViewById(R.id.login_logo_layout_h);
		// The first layout at 800 is the initial one and is not reported; shrinking to 500 at the
		// same width counts as the keyboard showing and swaps in the small logo.
		page.layout(0, 0, 480, 800);
		page.layout(0, 0, 480, 500);
		assertEquals(View.GONE, big.getVisibility());
		assertEquals(View.VISIBLE, small.getVisibility());
		// Growing back to 800 counts as the keyboard hiding.
		page.layout(0, 0, 480, 800);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertEquals(View.GONE, small.getVisibility());

		((EditText) login.findViewById(R.id.login_user_edit)).setText("someone");
		// The clear button appears once the username has text, and tapping it empties the field.
		View clean = login.findViewById(R.id.username_clean);
		assertEquals(View.VISIBLE, clean.getVisibility());
		clean.performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.login_user_edit)).getText().toString());

		// config2OnClick followed by configOnClick repeats the left-then-right strip sequence on
		// this screen.
		login.config2OnClick(null);
		login.configOnClick(null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		login(login, "admin", "123456");
		assertReachedMain(login);
		// This screen empties the password field after a successful login.
		assertEquals("", ((EditText) login.findViewById(R.id.login_passwd_edit)).getText().toString());
	}
}
