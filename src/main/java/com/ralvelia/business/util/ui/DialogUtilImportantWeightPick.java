/*
 * Shows a wheel dialog over Constants.IMPORTANT and writes the chosen entry into a caller's
 * TextView. warningTImePickDialog builds and shows the dialog each time it is called, replacing
 * the stored dialog and target view; onChanged tracks the wheel index in value, and onClick reads
 * it when apply is pressed. Cancel clears the target text.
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
import com.ralvelia.business.model.Constants;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 重要程度选择
 */
public class DialogUtilImportantWeightPick implements View.OnClickListener,
		OnWheelChangedListener {


	private TextView dialog_date_title;
	private WheelView warning_value;
	private RelativeLayout apply;
	private RelativeLayout cancel;

	private AlertDialog ad;

	private Activity activity;

	/**
	 * This is the wheel index. It is set to 0 at each opening, so applying without scrolling
	 * picks the first entry.
	 */
	private int value = 0;
	private TextView warningTime;

	public DialogUtilImportantWeightPick(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The suppression covers Display.getWidth. show() must come before the window changes, since
	 * AlertDialog builds its window on show and would otherwise replace the content view set here.
	 */
	@SuppressWarnings("deprecation")
	public void warningTImePickDialog(TextView warningTime) {

		this.warningTime = warningTime;


		RelativeLayout warningTimeLayout = (RelativeLayout) LayoutInflater
				.from(activity).inflate(R.layout.dialog_important, null);

		ad = new AlertDialog.Builder(activity,
				AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		ad.show();
		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		// Width is the display width minus a third of it: a 1080 pixel display gives 1080 - 360 =
		// 720.
		params.width = activity.getWindowManager().getDefaultDisplay()
				.getWidth()
				- activity.getWindowManager().getDefaultDisplay().getWidth()
				/ 3;
		ad.getWindow().setAttributes(params);
		ad.getWindow().setContentView(warningTimeLayout);


		dialog_date_title = (TextView) warningTimeLayout
				.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("设置重要程度");

		warning_value = (WheelView) warningTimeLayout
				.findViewById(R.id.warning_value);
		// The listener keeps value in step with the wheel, so apply can read the current index
		// without asking the wheel.
		warning_value.addChangingListener(this);

		apply = (RelativeLayout) warningTimeLayout.findViewById(R.id.apply);
		apply.setOnClickListener(this);
		cancel = (RelativeLayout) warningTimeLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		setUpData();

	}

	private void setUpData() {
		warning_value.setViewAdapter(new ArrayWheelAdapter<String>(activity,
				Constants.IMPORTANT));
		value = 0;
	}

	/**
	 * Called while the wheel scrolls; newValue is an index into Constants.IMPORTANT.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		value = newValue;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Back press or outside touch also cancels the dialog, as setCancelable is true, but skips
		// this branch, so the target keeps its old text.
		case R.id.cancel:
			warningTime.setText(null);
			ad.cancel();
			break;
		case R.id.apply:
			warningTime.setText(Constants.IMPORTANT[value]);
			ad.cancel();
			break;
		}
	}

}
