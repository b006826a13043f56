/*
 * Tests the warning list (WarnActivity) and the warning handling form (DisposeofActivity). Unit
 * "1018" is expected to have three open warnings and unit "1020" none. The form is opened for
 * result with the clicked row's "warndataid" and "tag". Its RESULT_OK makes the list reload
 * without the handled warning. The list's own result then tells whether anything was handled. Tag
 * "0" opens the form read-only. The date field round-trips through a DatePickerDialog.
 */
package com.caltario.appcoldchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltario.appcoldchain.util.EquUtil;
import com.caltario.appcoldchain.util.Nowatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarnTest extends AppTestSupport {

	/**
	 * Waits for any row, including the placeholder "暂无数据" row, so this also returns for a unit
	 * without warnings.
	 */
	private WarnActivity warnings(String unitrid) throws Exception {
		Intent intent = new Intent(app, WarnActivity.class).putExtra("Unitrid", unitrid).putExtra("Unitname", "市人民医院");
		WarnActivity activity = start(WarnActivity.class, intent);
		waitFor(() -> rows(list(activity, R.id.warn_list)) > 0);
		return activity;
	}

	/**
	 * Rows are Nowatch items; this is the id the form receives as "warndataid".
	 */
	private static String id(ListView list, int i) {
		return ((Nowatch) row(list, i)).getWarndataid();
	}

	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void handlingChecksFormSendsTreatWatchAndBackReportsIt() throws Exception {
		loggedIn();
		WarnActivity warn = warnings("1018");
		ListView list = list(warn, R.id.warn_list);
		assertEquals(3, rows(list));
		View reused = null;
		for (int i = 0; i < 3; i++) {
			// 像列表滚动时那样复用上一行的视图
			reused = shown(list).getView(i, reused, list);
			TextView temperature = (TextView) reused.findViewById(R.id.adatper_warn_text);
			// Red text must appear exactly when the row's tag is "1". Because each pass reuses the
			// previous row's view, an adapter that sets red but never resets it would fail here.
			assertEquals("1".equals(((Nowatch) row(list, i)).getTag()), temperature.getCurrentTextColor() == Color.RED);
		}
		clickRow(list, 0);
		IntentForResult open = shadowOf(warn).getNextStartedActivityForResult();
		assertEquals(id(list, 0), open.intent.getStringExtra("warndataid"));
		assertEquals("1", open.intent.getStringExtra("tag"));

		DisposeofActivity dispose = start(DisposeofActivity.class, open.intent);
		// The date field starts with today's date as formatted by EquUtil.getCurrentDate.
		assertEquals(EquUtil.getCurrentDate(), ((EditText) dispose.findViewById(R.id.Treatdate_txt)).getText().toString());
		clickText(dispose, "短信");
		Intent sms = shadowOf(dispose).getNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body").startsWith("请注意："));
		// Validation order: cause first, then measures, each with its own toast. The form stays
		// open until both are filled.
		clickText(dispose, "提交");
		assertEquals("请输入预警原因", ShadowToast.getTextOfLatestToast());
		setText(dispose, R.id.warncause_txt, "冰箱门未关");
		clickText(dispose, "提交");
		assertEquals("请输入处置措施", ShadowToast.getTextOfLatestToast());
		setText(dispose, R.id.treatstep_txt, "已关门并复测");
		clickText(dispose, "提交");
		// Submitting runs in the background, so finishing is awaited rather than asserted right
		// after the click.
		waitFor(dispose::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(dispose).getResultCode());

		String handled = id(list, 0);
		ListAdapter before = shown(list);
		// Handing RESULT_OK back to the list triggers a reload. The handled warning drops out,
		// leaving two rows, neither with its id.
		shadowOf(warn).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(dispose).getResultIntent());
		waitFor(() -> rows(list) == 2);
		assertEquals(3, before.getCount()); // 后台加载不改动正显示的列表
		assertFalse(handled.equals(id(list, 0)) || handled.equals(id(list, 1)));
		clickText(warn, "返回");
		// After a handled warning, 返回 finishes with RESULT_OK. Without one, as in the next test,
		// it finishes with RESULT_CANCELED.
		assertTrue(warn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(warn).getResultCode());
	}

	@Test
	public void backWithoutHandlingAndEmptyUnitAndRefusedSubmit() throws Exception {
		loggedIn();
		WarnActivity none = warnings("1020");
		ListView list = list(none, R.id.warn_list);
		assertEquals(1, rows(list));
		assertNotNull(find(rowView(list, 0), "暂无数据"));
		clickRow(list, 0);
		// Clicking the placeholder row opens no form.
		assertEquals(null, shadowOf(none).getNextStartedActivityForResult());
		// 占位行不算偏移：有了预警后上拉从第一条取起
		none.getIntent().putExtra("Unitrid", "1018");
		pullAndWait(none, R.id.warn_list, -600);
		assertEquals(3, rows(list));
		assertEquals("WD03", id(list, 0));
		clickText(none, "返回");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

		// WD99 is an id the service does not accept. The submit is refused with 提交失败, and the form
		// stays open.
		Intent unknown = new Intent(app, DisposeofActivity.class).putExtra("warndataid", "WD99").putExtra("tag", "1");
		DisposeofActivity dispose = start(DisposeofActivity.class, unknown);
		setText(dispose, R.id.warncause_txt, "停电");
		setText(dispose, R.id.treatstep_txt, "转移");
		clickText(dispose, "提交");
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dispose.isFinishing());
		networkOff();
		clickText(dispose, "提交");
		// Asserted right after the click without waiting, so the network check happens before any
		// request is sent.
		assertEquals("网络不通，请检查", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tagZeroOpensReadOnlyAndDatePickerRoundTrip() throws Exception {
		loggedIn();
		Intent readOnly = new Intent(app, DisposeofActivity.class).putExtra("warndataid", "WD05").putExtra("tag", "0");
		DisposeofActivity shown = start(DisposeofActivity.class, readOnly);
		// With tag "0" the date, cause, measures and button layouts are all GONE, leaving only the
		// warning details.
		for (int id : new int[] { R.id.Treatdate_ly, R.id.warncause_ly, R.id.treatstep_ly, R.id.btn_ly }) {
			assertEquals(View.GONE, shown.findViewById(id).getVisibility());
		}

		DisposeofActivity dispose = start(DisposeofActivity.class, readOnly.putExtra("tag", "1"));
		setText(dispose, R.id.Treatdate_txt, "2024-03-05");
		// Focusing the date field opens the picker, seeded from the field's current text.
		dispose.findViewById(R.id.Treatdate_txt).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		ShadowDatePickerDialog shadow = shadowOf(picker);
		assertEquals(2024, shadow.getYear());
		// DatePicker months are zero-based: "2024-03-05" seeds month 2. Picking month 11 day 1
		// writes back "2024-12-01", with month and day zero-padded.
		assertEquals(2, shadow.getMonthOfYear());
		assertEquals(5, shadow.getDayOfMonth());
		picker.updateDate(2024, 11, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(0);
		assertEquals("2024-12-01", ((EditText) dispose.findViewById(R.id.Treatdate_txt)).getText().toString());
	}
}
