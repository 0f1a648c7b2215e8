/*
 * Shows a wheel dialog listing target names supplied by the caller and writes the chosen name into
 * a TextView. Each call to warningTImePickDialog copies the list into strArr, so later changes to
 * the list appear only at the next opening. onChanged stores the wheel index and onClick reads
 * strArr at that index on apply, or clears the text on cancel.
 */
package com.ralvelia.business.util.ui;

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

/**
 * 选择目标
 */
public class DialogUtilTargetSelect implements View.OnClickListener,
		OnWheelChangedListener {

	private TextView dialog_date_title;
	private WheelView warning_value;
	private RelativeLayout apply;
	private RelativeLayout cancel;

	private AlertDialog ad;

	private Activity activity;

	/**
	 * This is the wheel index. It is set back to 0 each time the dialog opens, as the new wheel
	 * starts at the first name.
	 */
	private int value = 0;
	private TextView warningTime;

	/**
	 * The empty list from this initializer is always replaced by the constructor argument; a null
	 * argument makes setUpData throw.
	 */
	private List<String> targetGroupName = new ArrayList<String>();

	public DialogUtilTargetSelect(Activity activity, List<String> targetGroupName) {
		this.activity = activity;
		this.targetGroupName = targetGroupName;
	}

	/**
	 * show() precedes the window changes so AlertDialog does not overwrite the content view set
	 * below.
	 */
	@SuppressWarnings("deprecation")
	public void warningTImePickDialog(TextView warningTime) {

		this.warningTime = warningTime;

		RelativeLayout warningTimeLayout = (RelativeLayout) LayoutInflater
				.from(activity).inflate(R.layout.dialog_target_select, null);

		ad = new AlertDialog.Builder(activity,
				AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		ad.show();
		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		// Width is two thirds of the display, for example 720 pixels on a 1080 pixel display.
		params.width = activity.getWindowManager().getDefaultDisplay()
				.getWidth()
				- activity.getWindowManager().getDefaultDisplay().getWidth()
				/ 3;
		ad.getWindow().setAttributes(params);
		ad.getWindow().setContentView(warningTimeLayout);

		dialog_date_title = (TextView) warningTimeLayout
				.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("选择目标");

		warning_value = (WheelView) warningTimeLayout
				.findViewById(R.id.warning_value);
		warning_value.addChangingListener(this);

		apply = (RelativeLayout) warningTimeLayout.findViewById(R.id.apply);
		apply.setOnClickListener(this);

		cancel = (RelativeLayout) warningTimeLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		setUpData();

	}

	/**
	 * Filled by setUpData and read by onClick, so both always see the same snapshot of names.
	 */
	String[] strArr;

	private void setUpData() {


		// With an empty list strArr is zero-length, and apply writes no name.
		strArr = new String[targetGroupName.size()];
		// toArray fills strArr in place since its length matches the list size.
		targetGroupName.toArray(strArr);

		warning_value.setViewAdapter(new ArrayWheelAdapter<String>(activity,
				strArr));
		value = 0;

	}

	/**
	 * Called while the wheel scrolls; newValue indexes strArr.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		value = newValue;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Back press or outside touch cancels without reaching this branch, so the target keeps
		// its previous text.
		case R.id.cancel:
			warningTime.setText(null);
			ad.cancel();
			break;
		case R.id.apply:
			if (strArr.length > 0) {
				warningTime.setText(strArr[value]);
			}
			ad.cancel();
			break;
		}
	}

}
