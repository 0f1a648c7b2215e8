/*
 * An activity on the BaseOldActivity base whose init and initView hooks both do nothing.
 */
package com.ralvelia.business.activity;

import com.ralvelia.business.base.BaseOldActivity;

public class GroupListMessage extends BaseOldActivity {

	@Override
	protected void initView() {
		
	}

	@Override
	protected void init() {
		
	}

}
