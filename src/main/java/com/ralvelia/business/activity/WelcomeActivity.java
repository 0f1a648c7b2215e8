/*
 * Shows the entry screen with three choices: log in, register, or enter as a guest. Login and
 * registration are opened for a result, and a LOGIN result code closes this screen. The guest path
 * posts the device id to site/guestRegist. On code 200 it stores that id in the session as the
 * IMEI, passes the response to HttpUpdateSession.changeSession, opens MainActivity and finishes.
 * The handler reacts to Rongyun connection messages: on success it opens MainActivity, and on
 * failure it only hides the dialog and shows a message.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUpdateSession;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title:WelcomeActivity
 * </p>
 * <p>
 * Description:欢迎界面
 * </p>
 */
public class WelcomeActivity extends BaseNetActivity {
	private RelativeLayout welcome_login, welcome_register;
	private TextView welcome_visitor;
	private UserSessionManager mUserSessionManager;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HandlerMsg.RongyunConnectSuccess:
				showShortToast("注册成功");
				dismissLoadingDialog();
				startActivity(MainActivity.class);
				finish();
				break;
			case Constants.HandlerMsg.RongyunConnectFail:
				showShortToast("融云服务器出现异常,请尝试直接登录");
				dismissLoadingDialog();
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
	}

	@Override
	protected void onActivityResult(
			// int requestCode,设置一个请求码，说明是从哪儿返回的
			// int resultCode,activity给你回传了什么值？结果码
			// Intent data
			// data是finish时传过来的intent;
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, so any child screen that returns LOGIN, whatever the
		// requestCode, closes this screen.
		switch (resultCode) {

		// 关闭
		case Constants.ActivityResult.LOGIN:
			finish();
			break;
		}

	}

	@Override
	protected void init() {
		mUserSessionManager = BaseApplication.getUserSessionManager();
		initView();
	}

	@Override
	protected void initView() {

		welcome_login = (RelativeLayout) findViewById(R.id.welcome_login_area);
		welcome_register = (RelativeLayout) findViewById(R.id.welcome_register_area);
		welcome_visitor = (TextView) findViewById(R.id.welcome_visitor);
		// 给文字添加下划线
		welcome_visitor.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		welcome_visitor.getPaint().setAntiAlias(true);
		welcome_login.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// 存储当前activity
				BaseApplication.appManager.addActivity(WelcomeActivity.this);
				startActivityForResult(LoginActivity.class, null, 0);
			}
		});
		welcome_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(RegisterActivity.class, null, 0);
			}
		});
		welcome_visitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNetworkConnected()) {

					guestRegisterUtil();

				} else {
					showShortToast("当前没有连接任何网络");
				}
			}
		});
		// For a user who has logged in before, only the label changes. The click still runs the
		// same guest registration.
		if (mUserSessionManager.getHasLogin()) {
			welcome_visitor.setText("直接进入");
		}
	}

	// 游客用户注册
	private void guestRegisterUtil() {
		RequestParams params = new RequestParams();
		// The same device id from TelephonyManager is sent as both sid and uuid, and it is read
		// again and stored as the IMEI once the call succeeds.
		params.put("sid", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId());
		params.put("uuid", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId());
		params.put("osType", "1");
		// The token is sent empty, and osType is the fixed value "1".
		params.put("token", "");
		params.put("marketname", BaseApplication.marketName);
		HttpUtil.post("site/guestRegist", params, newGuestRegisterCallback());
	}

	private JsonHttpResponseHandler newGuestRegisterCallback() {

		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在登录...");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {
				// onFinish also hides the dialog, so this call hides it early on a JSON failure
				// response. A failure with no JSON body only reaches onFinish.
				dismissLoadingDialog();
				showShortToast("网络状态出现异常");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {

						mUserSessionManager
								.setImei(((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
										.getDeviceId());
						// The session is updated before MainActivity starts, so the next screen
						// reads the new guest session.
						HttpUpdateSession.changeSession(response);
						startActivity(MainActivity.class);
						finish();

					} else {
						// Any code other than 200 is shown to the user as the code followed by the
						// server's msg text.
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	}

}
