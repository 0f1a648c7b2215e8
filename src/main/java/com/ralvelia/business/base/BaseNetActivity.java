/*
 * Adds a network check and a background re-login to the activity base. relogin posts the stored
 * device id as sid to the login endpoint. It reports the outcome as a ReLoginSuccess or
 * ReLoginFailed message on mHandler, so the subclass must set mHandler before the response
 * arrives.
 */
package com.ralvelia.business.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.ralvelia.business.model.Constants;
import com.ralvelia.business.util.net.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class BaseNetActivity extends BaseActivity {

	protected Handler mHandler;

	/**
	 * 判断是否网络连接
	 *
	 * @return 返回false代表无网络连接，请设置网络
	 */
	public boolean isNetworkConnected() {
		// 判断网络情况
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network, and also when one exists but is not
		// available.
		return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
	}

	public void relogin() {

		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());

		HttpUtil.post("site/loginByUUID", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads, the one for a JSON error body and the one for a plain
				// text body, send the same message.
				mHandler.sendEmptyMessage(Constants.HandlerMsg.ReLoginFailed);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				mHandler.sendEmptyMessage(Constants.HandlerMsg.ReLoginFailed);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				// optInt gives 0 when code is missing, so a reply without a code counts as a
				// failure, as does any code other than 200.
				if (response.optInt("code") == 200) {
					mHandler.sendEmptyMessage(Constants.HandlerMsg.ReLoginSuccess);
				} else {
					mHandler.sendEmptyMessage(Constants.HandlerMsg.ReLoginFailed);
				}
			}

		});
	}
}
