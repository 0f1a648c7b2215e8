/*
 * Receives share results from the Weibo client through the application-wide share API. The
 * activity closes itself once a result arrives, whether the result comes with the starting intent
 * or a later one.
 */
package com.sina.weibo.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvelia.business.base.BaseActivity;
import com.ralvelia.business.base.BaseApplication;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class weiboShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
	
	/**
	 * Read from a static field when the instance is created, so BaseApplication must set it before
	 * this activity starts.
	 */
	private IWeiboShareAPI mWeiboShareAPI = BaseApplication.mWeiboShareAPI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parses any result carried by the launching intent and calls onResponse on this activity.
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);	
		
		
	}
	

	
	@Override
	protected void initView() {
	
		
	}

	@Override
	protected void init() {
	
		
	}


	@Override
	public void onClick(View v) {
				
	}




		@Override
	public void onResponse(BaseResponse baseResp) {
		// Every code closes the activity: done, cancelled or failed, nothing is left to show.
		switch (baseResp.errCode) {
		// 分享成功
		case 0:
			this.finish();
		
			break;
		default:
			this.finish();
			break;
		}
		
	}



	// 已存在的实例再次被启动时，通过onNewIntent接收回调
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 来自微博客户端的回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
}
