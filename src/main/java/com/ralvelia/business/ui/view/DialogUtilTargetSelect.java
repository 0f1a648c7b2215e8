/*
 * Shows a wheel-picker dialog listing target group names taken from a List given at construction,
 * and writes the chosen name into a caller-supplied TextView. warningTImePickDialog builds the
 * dialog, registers this object as the wheel's change listener and as the apply and cancel click
 * listener, then copies the list into an array for the wheel. onChanged tracks the wheel index in
 * value, and onClick reads it on apply. Cancel clears the TextView. Each call replaces the stored
 * dialog and views.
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

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DialogUtilTargetSelect implements View.OnClickListener,	OnWheelChangedListener  {
	private Activity activity;
	private TextView dialog_date_title;
	private TextView warningTime;
	private WheelView warning_value;
	private AlertDialog ad;
	private RelativeLayout apply;
	private RelativeLayout cancel;
	/**
	 * Index into targetGroupNameArray; set back to 0 with each new wheel, then onChanged updates it.
	 */
	private int value = 0;
	private List<String> targetGroupName = new ArrayList<String>();
	String[] targetGroupNameArray;
	
	/**
	 * Only the list reference is stored, so changes the caller makes to the list show up the next
	 * time the dialog opens.
	 */
	public DialogUtilTargetSelect(Activity activity,List<String> targetGroupName) {
		this.activity = activity;
		this.targetGroupName = targetGroupName;
	}
	public void warningTImePickDialog(TextView warningTime) {
		this.warningTime = warningTime;
		RelativeLayout warningTimeLayout = (RelativeLayout) LayoutInflater
				.from(activity).inflate(R.layout.dialog_target_select, null);
		ad = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		ad.show();
		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		// This is two thirds of the display width, for example 900 - 300 = 600 pixels.
		params.width = activity.getWindowManager().getDefaultDisplay().getWidth()- activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
		ad.getWindow().setAttributes(params);
		ad.getWindow().setContentView(warningTimeLayout);
		dialog_date_title = (TextView) warningTimeLayout.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("选择目标");
		warning_value = (WheelView) warningTimeLayout.findViewById(R.id.warning_value);
		warning_value.addChangingListener(this);
		apply = (RelativeLayout) warningTimeLayout.findViewById(R.id.apply);
		apply.setOnClickListener(this);
		cancel = (RelativeLayout) warningTimeLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		setUpData();
	}
	private void setUpData() {
		// The array is rebuilt on every opening and sized exactly to the list; it backs both the
		// wheel and the lookup on apply.
		targetGroupNameArray = new String[targetGroupName.size()];
		targetGroupName.toArray(targetGroupNameArray);
		warning_value.setViewAdapter(new ArrayWheelAdapter<String>(activity,
				targetGroupNameArray));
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
			// With an empty list there is no name to write.
			if (targetGroupNameArray.length > 0) {
				// value comes from this same wheel, so it stays inside the array's bounds.
				warningTime.setText(targetGroupNameArray[value]);
			}
			ad.cancel();
			break;
		}
	}
}
