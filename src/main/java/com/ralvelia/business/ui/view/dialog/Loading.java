/*
 * Wraps a cancelable Holo light AlertDialog showing the dialog_loading layout with one line of
 * text. The constructor builds the dialog and finds the text view, so setText works before or
 * after show. show sizes the window as a square three quarters of the screen width, and dismiss
 * closes the dialog only while it is showing.
 */
package com.ralvelia.business.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvelia.business.R;

public class Loading {
	private TextView loading_title;
	private AlertDialog ad;

	private Context mContext;
	LinearLayout dialog_loading;

	public Loading(Context context) {
		this.mContext = context;
		initViews();
	}

	private void initViews() {
		dialog_loading = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
		ad = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		loading_title = (TextView) dialog_loading.findViewById(R.id.tipTextView);
	}

	public void setText(String title) {
		loading_title.setText(title);
	}

	public void show() {
		ad.show();

		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		// mContext must be an Activity for this cast. A 720 px wide screen gives 720 - 180 = 540
		// for the width, and the height is also 540.
		params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth()
				- ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() / 4;
		params.height = params.width;

		ad.getWindow().setAttributes(params);
		// The layout is set on the window after show(), each time show is called.
		ad.getWindow().setContentView(dialog_loading);
	}

	public void dismiss() {
		if (ad.isShowing()) {
			ad.dismiss();
		}
	}
}
