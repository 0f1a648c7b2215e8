/*
 * A confirm dialog: the dialog_commonselect layout shows a message set through setTitle, and its
 * two buttons report the choice to the caller's Handler. Each button sends an empty message,
 * ChooseYes or ChooseNo, and then cancels the dialog. The constructor builds the views and asks
 * for no title bar. toShow displays the dialog, widens its window and only then installs the
 * layout.
 */
package com.ralvelia.business.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.model.Constants;

public class CommonSelect extends AlertDialog {
	private Context mContext;
	private TextView content;
	private Button query;
	private Button cancel;
	private Handler mHandler;

	private RelativeLayout layout;

	public CommonSelect(Context context, Handler mHandler) {
		super(context);
		this.mContext = context;
		this.mHandler = mHandler;
		initView();
	}

	private void initView() {
		layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_commonselect, null);
		content = (TextView) layout.findViewById(R.id.content);
		query = (Button) layout.findViewById(R.id.query);
		query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(Constants.HandlerMsg.ChooseYes);
				// The message is queued on the caller's Handler before the dialog is cancelled, so
				// the choice is delivered after this click returns.
				cancel();
			}
		});
		cancel = (Button) layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(Constants.HandlerMsg.ChooseNo);
				cancel();
			}
		});
		setCancelable(true);
		// Asks for no title bar while the window has no content yet, since the layout is set only
		// later in toShow.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Fills the message text of the layout, not the dialog's title bar. As an overload taking
	 * String, calls made with a String land here and not on AlertDialog.setTitle.
	 */
	public void setTitle(String titlestring) {
		content.setText(titlestring);
	}

	public void toShow() {
		show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 获得屏幕的高宽用于适配
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Four fifths of the screen width: a 1080 px wide screen gives 1080 - 216 = 864. mContext
		// must be an Activity for the cast above.
		params.width = dm.widthPixels - dm.widthPixels / 5;
		getWindow().setAttributes(params);
		getWindow().setContentView(layout);

	}

}
