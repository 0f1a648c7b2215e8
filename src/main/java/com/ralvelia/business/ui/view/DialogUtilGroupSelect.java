/*
 * A click listener that holds an Activity field; its onClick body is empty.
 */
package com.ralvelia.business.ui.view;

import android.app.Activity;
import android.view.View;

public class DialogUtilGroupSelect implements View.OnClickListener {

	private Activity mActivity;

	@Override
	public void onClick(View v) {
		
	}
}
