/*
 * Signs a user in with account and password, or hands off to QQ, Weixin or Weibo sign-in from
 * three buttons. Login checks that both fields are filled, then posts them to
 * "site/loginByAccount" with the device id as sid. A 200 reply clears the stored session, stores
 * the device id, passes the whole response to HttpUpdateSession.changeSession, opens MainActivity
 * and finishes with the LOGIN result. onActivityResult passes activity results on to the Weibo and
 * Tencent SDK handlers kept in static fields of the share classes.
 */
package com.ralvelia.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.share.api.ShareQQ;
import com.ralvelia.business.share.api.ShareWeibo;
import com.ralvelia.business.share.api.ShareWeixin;
import com.ralvelia.business.util.net.HttpUpdateSession;
import com.ralvelia.business.util.net.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.Tencent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseNetActivity {

	private ImageButton common_ib_back;
	private TextView comment_title_content;

	private EditText login_et_number;
	private EditText login_et_password;
	private Button login_bt_login;

	private UserSessionManager mUserSessionManager;

	// share
	private ImageButton bt_qq;
	private ImageButton bt_weixin;
	private ImageButton bt_weibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Unlike screens that call initView from onCreate, here init calls it, so views are bound
		// after the session manager is fetched.
		init();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each SDK receives the result only when its static handler is non-null.
		if (ShareWeibo.mSsoHandler != null) {
			ShareWeibo.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (ShareQQ.mTencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, ShareQQ.loginListener);
		}
	}

	@Override
	protected void init() {
		mUserSessionManager = BaseApplication.getUserSessionManager();
		initView();
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("已有账号登录");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoginActivity.this.finish();
			}
		});

		login_et_number = ((EditText) findViewById(R.id.login_et_number));
		login_et_password = ((EditText) findViewById(R.id.login_et_password));

		login_bt_login = ((Button) findViewById(R.id.login_bt_login));
		login_bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Login();
			}
		});

		shareView();
	}

	private void shareView() {
		bt_qq = (ImageButton) findViewById(R.id.bt_qq);
		bt_weixin = (ImageButton) findViewById(R.id.bt_weixin);
		bt_weibo = (ImageButton) findViewById(R.id.bt_weibo);
		bt_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ShareQQ().qqLogin(LoginActivity.this);
			}
		});
		bt_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the Weixin path registers this activity with appManager before starting its
				// login.
				BaseApplication.appManager.addActivity(LoginActivity.this);
				new ShareWeixin().weixinLogin(LoginActivity.this);
			}
		});
		bt_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ShareWeibo().weiboLogin(LoginActivity.this);
			}
		});
	}

	/**
	 * 调用登录接口
	 */
	private void Login() {
		String login_et_number_value = login_et_number.getText().toString();
		String login_et_password_value = login_et_password.getText().toString();

		if (login_et_number_value.equals("") || login_et_password_value.equals("")) {
			showShortToast("请填入账号密码");
		} else {
			RequestParams params = new RequestParams();
			// The device id serves as sid; on success the same id is stored with setImei, and
			// other screens read it back as their sid.
			params.put("sid", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			params.put("account", login_et_number_value);
			params.put("password", login_et_password_value);
			HttpUtil.post("site/loginByAccount", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
					try {
						if (response.getInt("code") == 200) {
							showShortToast("登录成功");
							// 清除sessionManager
							mUserSessionManager.logout();
							// 重新设定sessionManager
							mUserSessionManager.setImei(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

							// Runs after logout and setImei, so session data from the response is
							// written into a freshly cleared session.
							HttpUpdateSession.changeSession(response);
							
							// setResult comes before finish so the caller that started this screen
							// receives the LOGIN result as MainActivity opens.
							startActivity(MainActivity.class);
							setResult(Constants.ActivityResult.LOGIN);
							finish();
						} else if (response.getInt("code") == 102) {
							showShortToast("账号不存在");
						} else if (response.getInt("code") == 103) {
							showShortToast("密码错误");
						} else {
							showShortToast(response.getInt("code") + ":" + response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// The two failure overloads show different toasts: one for a failure with a
					// JSON body, one for a plain-text response.
					showShortToast("网络状态出现异常");

				}

				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
					showShortToast("服务器故障");
				}

				@Override
				public void onStart() {
					showLoadingDialog("正在登录...");
					super.onStart();
				}

				@Override
				public void onFinish() {
					dismissLoadingDialog();
					super.onFinish();
				}
			});
		}

	}

}
