/*
 * Keeps an Activity field that is never set; its click handler has an empty body, so clicks do
 * nothing.
 */
package com.ralvelia.business.util.ui;

import android.app.Activity;
import android.view.View;

/**
 * 分组选择对话框
 */
public class DialogUtilGroupSelect implements View.OnClickListener{
	private Activity mActivity;

	@Override
	public void onClick(View v) {
	}

}
