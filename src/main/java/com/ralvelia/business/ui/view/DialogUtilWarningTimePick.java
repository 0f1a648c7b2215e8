/*
 * Shows a wheel-picker dialog for choosing a reminder time from Constants.WARNINGTIME and writes
 * it, followed by a fixed unit suffix, into a caller-supplied TextView. warningTImePickDialog
 * builds and shows the dialog, registers this object as the wheel's change listener and as the
 * click listener for apply and cancel, and then fills the wheel. onChanged records the index in
 * value, and onClick uses it on apply or clears the TextView on cancel. Each call replaces the
 * stored TextView, dialog and views.
 */
package com.ralvelia.business.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.model.Constants;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DialogUtilWarningTimePick implements View.OnClickListener,	OnWheelChangedListener  {
	private Activity activity;
	private TextView dialog_date_title;
	private TextView warningTime;
	private WheelView warning_value;
	private AlertDialog ad;
	private RelativeLayout apply;
	private RelativeLayout cancel;
	/**
	 * Wheel index; set back to 0, matching the first item of each new wheel, then onChanged
	 * updates it.
	 */
	private int value = 0;
	public DialogUtilWarningTimePick(Activity activity) {
		this.activity = activity;
	}
	/**
	 * Back or an outside touch dismisses the dialog without going through onClick, so the TextView
	 * keeps its earlier text.
	 */
	public void warningTImePickDialog(TextView warningTime) {
		this.warningTime = warningTime;
		RelativeLayout warningTimeLayout = (RelativeLayout) LayoutInflater
				.from(activity).inflate(R.layout.dialog_warning_time, null);
		ad = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		ad.show();
		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		// The width is computed with integer division, for example 720 - 240 = 480 pixels.
		params.width = activity.getWindowManager().getDefaultDisplay().getWidth()- activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
		ad.getWindow().setAttributes(params);
		ad.getWindow().setContentView(warningTimeLayout);
		dialog_date_title = (TextView) warningTimeLayout.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("设置提醒时间");
		warning_value = (WheelView) warningTimeLayout.findViewById(R.id.warning_value);
		warning_value.addChangingListener(this);
		apply = (RelativeLayout) warningTimeLayout.findViewById(R.id.apply);
		apply.setOnClickListener(this);
		cancel = (RelativeLayout) warningTimeLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		// setUpData runs last because it needs warning_value, which is found above.
		setUpData();
	}
	private void setUpData() {
		warning_value.setViewAdapter(new ArrayWheelAdapter<String>(activity,
				Constants.WARNINGTIME));
		value = 0;
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		value = newValue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			warningTime.setText(null);
			ad.cancel();
			break;
		case R.id.apply:
			// The index comes from a wheel built over this same array, so the lookup stays in
			// range.
			warningTime.setText(Constants.WARNINGTIME[value]+"分钟");
			ad.cancel();
			break;
		}
	}
}
