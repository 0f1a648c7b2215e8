/*
 * Extends BaseNetActivity with empty init hooks, adding nothing of its own.
 */
package com.ralvelia.business.adapter;

import com.ralvelia.business.base.BaseNetActivity;

public class MessageActionAdapter extends BaseNetActivity {

	@Override
	protected void initView() {
	}

	@Override
	protected void init() {
	}
}
