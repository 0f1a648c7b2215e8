/*
 * Shows a cancelable Holo light dialog of three share targets from dialog_share. Tapping one
 * closes the dialog and sends the caller's Handler an empty message naming the choice: ShareQQ,
 * ShareWeixin or ShareWeibo. The dialog is created, shown and sized first, then its layout is put
 * in place and the click listeners are wired. Cancelling sends nothing.
 */
package com.ralvelia.business.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvelia.business.R;
import com.ralvelia.business.model.Constants;

public class ShareDialog {

	AlertDialog shareSelect;
	private Handler mHandler;
	RelativeLayout share_qq;
	RelativeLayout share_weixin;
	RelativeLayout share_weibo;

	/**
	 * mContext must be an Activity, because it is cast to one to read the display width.
	 */
	public void initView(Context mContext, Handler tempHandler) {

		mHandler = tempHandler;

		final LinearLayout shareSelectLayout = (LinearLayout) LayoutInflater
				.from(mContext).inflate(R.layout.dialog_share, null);

		shareSelect = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT).create();

		shareSelect.setCancelable(true);
		shareSelect.show();

		WindowManager.LayoutParams params = shareSelect.getWindow()
				.getAttributes();
		params.width = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth()
				- ((Activity) mContext).getWindowManager().getDefaultDisplay()
						.getWidth() / 4;
		// A 1080 px wide screen gives a width of 810 and a height of 810 / 3 = 270.
		params.height = params.width / 3;

		shareSelect.getWindow().setAttributes(params);

		shareSelect.getWindow().setContentView(shareSelectLayout);

		// These lookups run after the layout is set as the window content, on the same inflated
		// layout.
		share_qq = (RelativeLayout) shareSelectLayout.findViewById(R.id.qq);
		share_weixin = (RelativeLayout) shareSelectLayout
				.findViewById(R.id.weixin);
		share_weibo = (RelativeLayout) shareSelectLayout
				.findViewById(R.id.weibo);

		share_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss first, then notify. The message is queued on the handler's thread, so it
				// is handled after this click returns.
				shareSelect.dismiss();
				mHandler.sendEmptyMessage(Constants.HandlerMsg.ShareQQ);
			}
		});

		share_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareSelect.dismiss();
				mHandler.sendEmptyMessage(Constants.HandlerMsg.ShareWeixin);
			}
		});

		share_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareSelect.dismiss();
				mHandler.sendEmptyMessage(Constants.HandlerMsg.ShareWeibo);
			}
		});

	}
}
