/*
 * An activity on the BaseNetActivity base whose init and initView hooks both do nothing.
 */
package com.ralvelia.business.activity;

import com.ralvelia.business.base.BaseNetActivity;

public class GroupActivity extends BaseNetActivity {

	@Override
	protected void initView() {
		
	}

	@Override
	protected void init() {
		
	}

}
