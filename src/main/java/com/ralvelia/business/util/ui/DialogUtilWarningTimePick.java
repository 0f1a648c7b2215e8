/*
 * Shows a wheel dialog over Constants.WARNINGTIME and writes the chosen entry, followed by a
 * minutes suffix, into a caller's TextView. warningTImePickDialog builds a new dialog on every
 * call and stores it with the target view; onChanged tracks the wheel index and onClick uses it on
 * apply. Cancel clears the target text.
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
 * 关于设置WarningTime dialog
 */
public class DialogUtilWarningTimePick implements View.OnClickListener,
		OnWheelChangedListener {


	private TextView dialog_date_title;
	private WheelView warning_value;
	private RelativeLayout apply;
	private RelativeLayout cancel;

	private AlertDialog ad;

	private Activity activity;

	/**
	 * This is the wheel index. It is set to 0 at each opening, so applying without scrolling
	 * picks the first WARNINGTIME entry.
	 */
	private int value = 0;
	private TextView warningTime;

	public DialogUtilWarningTimePick(Activity activity) {
		this.activity = activity;
	}

	/**
	 * show() must run before changing the window, since AlertDialog sets up its window on show and
	 * would replace the custom content otherwise.
	 */
	@SuppressWarnings("deprecation")
	public void warningTImePickDialog(TextView warningTime) {

		this.warningTime = warningTime;


		RelativeLayout warningTimeLayout = (RelativeLayout) LayoutInflater
				.from(activity).inflate(R.layout.dialog_warning_time, null);

		ad = new AlertDialog.Builder(activity,
				AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		ad.show();
		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		// Width is the display width less a third: 1080 pixels gives 720.
		params.width = activity.getWindowManager().getDefaultDisplay()
				.getWidth()
				- activity.getWindowManager().getDefaultDisplay().getWidth()
				/ 3;
		ad.getWindow().setAttributes(params);
		ad.getWindow().setContentView(warningTimeLayout);


		dialog_date_title = (TextView) warningTimeLayout
				.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("设置提醒时间");

		warning_value = (WheelView) warningTimeLayout
				.findViewById(R.id.warning_value);
		warning_value.addChangingListener(this);

		apply = (RelativeLayout) warningTimeLayout.findViewById(R.id.apply);
		apply.setOnClickListener(this);
		cancel = (RelativeLayout) warningTimeLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		setUpData();

	}

	private void setUpData() {
		// The wheel's positions match Constants.WARNINGTIME indexes, which is what lets onClick
		// index the array with value.
		warning_value.setViewAdapter(new ArrayWheelAdapter<String>(activity,
				Constants.WARNINGTIME));
		value = 0;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// newValue is the wheel position after scrolling, stored for apply.
		value = newValue;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel:
			// Cancelling by back press or outside touch skips this branch, so the target text
			// stays as it was.
			warningTime.setText(null);
			ad.cancel();
			break;
		case R.id.apply:
			// The suffix is appended to the raw entry, so the stored text is the entry string plus
			// the suffix, not a number.
			warningTime.setText(Constants.WARNINGTIME[value] + "分钟");
			ad.cancel();
			break;
		}
	}

}
