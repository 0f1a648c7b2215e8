/*
 * Shows the activity_register_back layout and nothing more: init and initView are empty, so no
 * views are bound, no listeners are set and no data is loaded.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseOldActivity;

public class CityselectActivity extends BaseOldActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_back);
		init();
		initView();
	}
	
	@Override
	protected void initView() {
	}

	@Override
	protected void init() {
		
	}
}
