/*
 * Binds an account name and password to the current session. initAccountUpdate wires the form, and
 * onClick routes taps by view id. updateAccount checks that all three fields are filled and that
 * the two passwords match, then posts sid, account and password to user/bindAccount. On code 200
 * the callback writes the new account into the session user, sets result UPDATE_ACCOUNT and
 * closes; 1000 and every other code only show a toast.
 */
package com.ralvelia.business.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定账号页面
 */
public class BindAccountActivity extends BaseOldActivity implements
		View.OnClickListener {
	private EditText bind_account_et_account, bind_account_et_password,
			bind_account_et_repassword;
	private Button my_account_bt_query;
	private ImageButton common_ib_back;
	private User currentUser;
	/**
	 * Fetched in init; the request's sid and the stored user both come from it.
	 */
	UserSessionManager userSessionManager;
	private TextView comment_title_content;
	/**
	 * Kept in fields so the response callback can copy the account name into the session user
	 * after the request returns.
	 */
	String account, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_account);
		// Both are called here, init first, so userSessionManager is set before any tap reaches
		// updateAccount.
		init();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_account_bt_query:
			updateAccount();
			break;
		case R.id.common_ib_back:
			finish();
			break;
		}
	}

	@Override
	protected void init() {
		// Stores the telephony device id in the shared Constants.myImei; the request below takes
		// its sid from the session manager instead.
		Constants.myImei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("绑定账号");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		initAccountUpdate();
	}

	private void initAccountUpdate() {
		bind_account_et_account = (EditText) findViewById(R.id.bind_account_et_account);
		bind_account_et_password = (EditText) findViewById(R.id.bind_account_et_password);
		bind_account_et_repassword = (EditText) findViewById(R.id.bind_account_et_repassword);
		my_account_bt_query = (Button) findViewById(R.id.my_account_bt_query);
		my_account_bt_query.setOnClickListener(this);
	}

	private void updateAccount() {
		account = bind_account_et_account.getText().toString();
		password = bind_account_et_password.getText().toString();
		String rePassword = bind_account_et_repassword.getText().toString();
		// Any empty field, including the repeat, stops here with a toast before the passwords are
		// compared, and no request is sent in either failing case.
		if (account.equals("") || password.equals("") || rePassword.equals("")) {
			showShortToast("请填写完整信息");
		} else {
			if (!password.equals(rePassword)) {
				showShortToast("两次填写的密码不一致");
			} else {
				RequestParams params = new RequestParams();
				params.put("sid", userSessionManager.getImei());
				params.put("account", account);
				params.put("password", password);
				HttpUtil.post("user/bindAccount", params,
						updateUserCallback());
			}
		}
	}

	/**
	 * Its onStart and onFinish add nothing to the base handler, so no loading dialog appears while
	 * the request runs.
	 */
	private JsonHttpResponseHandler updateUserCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						Log.i("TAG", "" + response);
						// 会话中的用户记下新账号，我的账户页重新初始化时显示
						User bound = userSessionManager.getUser();
						bound.account = account;
						userSessionManager.setUser(bound);
						setResult(Constants.ActivityResult.UPDATE_ACCOUNT);
						finish();
					} else if (response.getInt("code") == 1000) {
						showShortToast("该账号已被使用或你已綁定账号");
					} else {
						showShortToast(response.getInt("code")
								+ ":" + response.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
