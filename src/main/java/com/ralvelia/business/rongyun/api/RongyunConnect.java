/*
 * Fetches a RongCloud IM token for a user from the app's server, saves it in the user session, and
 * connects the RongIM SDK with it. The outcome goes to a caller's Handler as either a
 * RongyunConnectSuccess or a RongyunConnectFail message. connect starts the HTTP POST. The
 * response handler parses the token and passes it to httpGetTokenSuccess, which opens the SDK
 * connection. reconnect skips the server request and connects with a token the caller already
 * holds.
 */
package com.ralvelia.business.rongyun.api;

import android.os.Handler;

import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.im.rongyun.RongCloudEvent;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RongyunConnect {
	private UserSessionManager mUserSessionManager;
	private User mUser;
	private Handler mHandler;
	public RongyunConnect() {
	}
	/**
	 * The fields are set before the request because the callbacks read mUserSessionManager and
	 * mHandler when the response arrives. A second call before the first response replaces the
	 * Handler that the earlier callbacks report to.
	 */
	public void connect(User user, final Handler mHandler) {
		this.mUserSessionManager = BaseApplication.getUserSessionManager();
		this.mUser = user;
		this.mHandler = mHandler;
		RequestParams params = new RequestParams();
		params.put("sid", mUserSessionManager.getImei());
		params.put("userId", user.getId());
		params.put("refresh", 1);
		HttpUtil.post("site/getRongYunToken", params, RongyunTokenCallback());
	}
	
	private JsonHttpResponseHandler RongyunTokenCallback() {
    	return new JsonHttpResponseHandler() {  
            @Override  
            public void onStart() {  
                super.onStart();  
            }  
 
            @Override  
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	try {
            		// Only a body code of 200 counts as success, whatever the HTTP status. Any
            		// other code gives a fail message. So does a missing code, data or token key,
            		// which throws JSONException.
            		if(response.getInt("code") == 200) {
            			String token = response.getJSONObject("data").getString("token");
                		// The token is stored before the SDK connects, so it stays in the session
                		// even if the connection later fails.
                		mUserSessionManager.setToken(token);
        				httpGetTokenSuccess(token);
            		} else {
            			mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectFail);
            		}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectFail);
					e.printStackTrace();
				}
            }  

            // Both failure overloads, for JSON and non-JSON error bodies, send the same fail
            // message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectFail);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectFail);
            }

            @Override  
            public void onFinish() {  
                super.onFinish();  
            }
        };
    }
	
	private void httpGetTokenSuccess(String userToken) {
		try {
			/**
			 * IMKit SDK调用第二步,建立与服务器的连接
			 */
			if ("com.ralvelia.business".equals(BaseApplication.getCurProcessName(BaseApplication.getAppContext()))) {
				RongIM.connect(userToken, new RongIMClient.ConnectCallback() {
					@Override
					public void onTokenIncorrect() {
						mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectFail);
					}

					@Override
					public void onSuccess(String userId) {
						// Extra listeners are registered before the success message is posted.
						RongCloudEvent.getInstance().setOtherListener();
						mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectSuccess);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectFail);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 重连
     * @param token
     */
	public void reconnect(String token, final Handler mHandler) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectFail);
			}

			@Override
			public void onSuccess(String userId) {
				RongCloudEvent.getInstance().setOtherListener();
				mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectSuccess);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				mHandler.sendEmptyMessage(Constants.HandlerMsg.RongyunConnectFail);
			}
		});
	}
	
}
