/*
 * Shows the details of one warning, all taken from intent extras, and lets the user record a
 * cause, a treatment step and a treatment date. Submitting checks the network and the two text
 * fields, then SubmitTask calls the "treatWatch" web service off the UI thread. On success it
 * returns RESULT_OK with data "1" to the caller and finishes. A "tag" extra of "0" hides the input
 * rows and buttons, leaving a read-only view. The date field opens a DatePickerDialog on focus,
 * and onSizeChange shifts the layout and hides the logo when the custom layout reports a change.
 */
package com.caltario.appcoldchain;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltario.appcoldchain.util.CheckNet;
import com.caltario.appcoldchain.util.EquUtil;
import com.caltario.appcoldchain.util.MyApplication;
import com.caltario.appcoldchain.view.InputMethodRelativeLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class DisposeofActivity extends Activity implements
		DatePickerDialog.OnDateSetListener,
		InputMethodRelativeLayout.OnSizeChangedListenner {
	private DatePickerDialog dlg;
	/**
	 * yr, month and day seed the date dialog; month is zero-based, as Calendar and
	 * DatePickerDialog both use.
	 */
	private int yr;
	private int month;
	private int day;
	static final int DATE_DIALOG_ID = 1;

	private EditText warncause_txt;
	private EditText treatstep_txt;
	private EditText treatdate_txt;

	private MyApplication myApplication;
	private LinearLayout login_logo_layout_v;
	private InputMethodRelativeLayout layout;
	private RelativeLayout progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disposeof);
		myApplication = (MyApplication) getApplicationContext();
		layout = (InputMethodRelativeLayout) this.findViewById(R.id.loginpage);
		layout.setOnSizeChangedListenner(this);
		login_logo_layout_v = (LinearLayout) findViewById(R.id.login_logo_layout_v);
		progress = (RelativeLayout) findViewById(R.id.disposeof_progress);
		progress.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.dispseof_title);
		// A missing extra is concatenated as the text "null", here and in every label below.
		title.setText(getIntent().getStringExtra("storagename")
				+ getIntent().getStringExtra("watchname"));

		TextView firsttime_tv = (TextView) findViewById(R.id.firsttime_tv);
		firsttime_tv.setText("预警时间:"
				+ getIntent().getStringExtra("firsttime"));
		TextView warntime_tv = (TextView) findViewById(R.id.warntime_tv);
		warntime_tv.setText("示警时间:" + getIntent().getStringExtra("warntime"));
		TextView proname_tv = (TextView) findViewById(R.id.proname_tv);
		proname_tv.setText("冷链属性:" + getIntent().getStringExtra("proname"));
		TextView yz_tv = (TextView) findViewById(R.id.yz_tv);
		yz_tv.setText("阈值:" + getIntent().getStringExtra("tempelower") + "-"
				+ getIntent().getStringExtra("tempeupper"));
		TextView mondata_tv = (TextView) findViewById(R.id.mondata_tv);
		mondata_tv.setText(getIntent().getStringExtra("proname") + "("
				+ getIntent().getStringExtra("perunit") + "):"
				+ getIntent().getStringExtra("mondata"));
		mondata_tv.setTextColor(Color.RED);
		TextView warntype_tv = (TextView) findViewById(R.id.warntype_tv);
		warntype_tv.setText("监测类型:" + getIntent().getStringExtra("warntype"));
		warncause_txt = (EditText) findViewById(R.id.warncause_txt);
		treatstep_txt = (EditText) findViewById(R.id.treatstep_txt);
		treatdate_txt = (EditText) findViewById(R.id.Treatdate_txt);
		// Comparing from the constant side keeps an absent tag from throwing; any other value
		// leaves the form editable.
		if ("0".equals(getIntent().getStringExtra("tag"))) {
			findViewById(R.id.Treatdate_ly).setVisibility(View.GONE);
			findViewById(R.id.warncause_ly).setVisibility(View.GONE);
			findViewById(R.id.treatstep_ly).setVisibility(View.GONE);
			findViewById(R.id.btn_ly).setVisibility(View.GONE);
		}
		// setTreatdate parses this text back with EquUtil.switchStringToDate2, so the two helpers
		// must agree on a format.
		treatdate_txt.setText(EquUtil.getCurrentDate());
		// Initial focus goes to the cause field, away from the date field, whose focus listener
		// opens the picker.
		warncause_txt.requestFocus();
		treatdate_txt.setOnFocusChangeListener(new onTreatdate());
	}

	public void disposeofbackOnClick(View v) {
		finish();
	}

	/**
	 * The checks run in order and only the first failure is toasted; the emptiness test is exact,
	 * so text made only of spaces passes.
	 */
	public void disposofSubmitOnclick(View v) {
		if (!CheckNet.checkNet(this)) {
			Toast toast = Toast.makeText(getBaseContext(), "网络不通，请检查", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if ("".equals(warncause_txt.getText().toString())) {
			Toast toast = Toast.makeText(getBaseContext(), "请输入预警原因",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if ("".equals(treatstep_txt.getText().toString())) {
			Toast toast = Toast.makeText(getBaseContext(), "请输入处置措施",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			SubmitTask task = new SubmitTask();
			task.execute();
		}

	}

	/**
	 * Runs one submission: onPreExecute hides the logo and keyboard and shows the progress panel,
	 * doInBackground calls submit, and onPostExecute acts on its result.
	 */
	private class SubmitTask extends AsyncTask<String, Integer, Boolean> {

		protected void onPreExecute() {
			// Same shift and logo hiding as onSizeChange uses when its flag is true.
			layout.setPadding(0, -80, 0, 0);
			login_logo_layout_v.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(treatdate_txt.getWindowToken(), 0);

			progress.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(String... params) {
			return submit();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// submit returns a primitive, so the boxed result is never null here.
				if (result) {
					Intent data = new Intent();
					// The caller can read this "1" as the signal that the warning was treated.
					data.setData(Uri.parse("1"));
					setResult(RESULT_OK, data);
					finish();

				} else {
					Toast toast = Toast.makeText(getBaseContext(), "提交失败",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			} catch (Exception e) {
				Log.d("caltario", "更新UI线程出错，错误内容：" + e.getMessage());
			} finally {

				// The progress panel is hidden on success and failure alike; the padding set in
				// onPreExecute is not restored here.
				progress.setVisibility(View.INVISIBLE);
			}
		}

	}

	public void disposofSmsOnclick(View v) {
		// Opens the messaging app with a prefilled body built from the unit, storage, watch and
		// first-time extras.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.putExtra(
				"sms_body",
				"请注意：" + getIntent().getStringExtra("unitname")
						+ getIntent().getStringExtra("storagename")
						+ getIntent().getStringExtra("watchname")
						+ getIntent().getStringExtra("firsttime") + "开始连续5次预警且未处置");
		i.setType("vnd.android-dir/mms-sms");
		startActivity(i);
	}

	/**
	 * Seeds the dialog with the date now in the field; the result comes back through onDateSet.
	 */
	public void setTreatdate() {

		final Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(EquUtil.switchStringToDate2(treatdate_txt.getText()
				.toString()));

		yr = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		dlg = new DatePickerDialog(this, this, yr, month, day);

		dlg.setTitle("选择处置日期");

		dlg.show();

	}

	/**
	 * Opens the picker only when the field gains focus; onDateSet moves focus away again so the
	 * next tap fires this listener once more.
	 */
	public class onTreatdate implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View arg0, boolean hasFocus) {
			if (hasFocus)
				setTreatdate();
		}
	}

	/**
	 * Sends the warning id, user id and the three form values under the keys the service reads. It
	 * returns true only when the first property of the reply is the string "1". Any exception,
	 * including a null reply, leaves it false.
	 */
	public boolean submit() {
		boolean flag = false;

		String method = "treatWatch";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Warndataid", getIntent().getStringExtra("warndataid"));
		params.put("Userid", myApplication.getUserid());
		params.put("Treatdate", treatdate_txt.getText().toString());
		params.put("Warncause", warncause_txt.getText().toString());
		params.put("Treatstep", treatstep_txt.getText().toString());

		try {
			SoapObject soap = EquUtil.getWebServiceResult(
					myApplication.getWsdl(), method, params);
			String xmlstr = soap.getProperty(0).toString();
			if ("1".equals(xmlstr)) {
				flag = true;
			}
		} catch (Exception e) {

		}

		return flag;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, hence +1; both parts are zero-padded, so monthOfYear 2 and
		// dayOfMonth 5 give "-03-05" after the year.
		String Treatdate = year + "-" + String.format("%02d", (monthOfYear + 1))
				+ "-" + String.format("%02d", dayOfMonth);

		treatdate_txt.setText(Treatdate);

		// Taking focus off the date field lets the next tap on it raise a focus change and reopen
		// the picker.
		warncause_txt.requestFocus();

	}

	@Override
	public void onSizeChange(boolean flag, int w, int h) {
		// The flag comes from InputMethodRelativeLayout; true shifts the layout up 80 px and hides
		// the logo, false restores both.
		if (flag) {
			layout.setPadding(0, -80, 0, 0);
			login_logo_layout_v.setVisibility(View.GONE);
		} else {
			layout.setPadding(0, 0, 0, 0);
			login_logo_layout_v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restores the layout and hides the keyboard for the window of the clicked view.
	 */
	public void restoreOnclick(View v) {
		layout.setPadding(0, 0, 0, 0);
		login_logo_layout_v.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}
}
