/*
 * Shows the activity_sign_groupmember layout; init only calls initView, which sets nothing up, so
 * the screen has no behaviour of its own.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseNetActivity;

public class SignGroupActivity extends BaseNetActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_groupmember);
		init();
	}
	
	@Override
	protected void init() {
		initView();
	}
	
	@Override
	protected void initView() {
		
	}
}
