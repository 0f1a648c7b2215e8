/*
 * A cancelable dialog with no title that shows itself as soon as it is built, sized to two thirds
 * of the screen width and filled with the common_dialog_photo_select layout.
 */
package com.ralvelia.business.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralvelia.business.R;

public class DayRemindDialog extends AlertDialog {

	private Context mContext;

	public DayRemindDialog(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	/**
	 * The title feature must be requested before show(); the width and the content view are set
	 * after show() so they replace what AlertDialog installs when it is shown.
	 */
	private void initView() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.common_dialog_photo_select, null);

		setCancelable(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Two thirds of the width: on a 1080-pixel display, 1080 - 360 = 720. The context must be
		// an Activity for this cast.
		params.width = dm.widthPixels - (dm.widthPixels / 3);
		getWindow().setAttributes(params);
		getWindow().setContentView(layout);
	}

}
