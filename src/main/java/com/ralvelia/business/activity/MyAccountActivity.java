/*
 * Shows the user's account screen: level, action points and either the bound account name or an
 * invitation to bind one. init must run before initView because initView reads currentUser. When
 * the bind screen returns UPDATE_ACCOUNT, both run again so the page shows the newly stored user.
 * init also stores the device id in the shared Constants.myImei.
 */
package com.ralvelia.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseActivity;
import com.ralvelia.business.base.BaseApplication;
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

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private UserSessionManager userSessionManager;
	private User currentUser;
	private TextView my_account_tv_level, my_account_tv_score, my_account_tv_bao;
	private ImageButton my_account_ib_gift;
	private EditText my_account_et_account;
	private Button my_account_bt_query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		init();
		initView();
	}
	
	/**
	 * The switch is on resultCode, which BindAccountActivity is expected to set; the request code
	 * 0 used to start it is not checked.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Constants.ActivityResult.UPDATE_ACCOUNT:
			init();
			initView();
			break;
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Back and gift are wired in initView, and the query button is wired in initAccountView.
		// The query button gets its listener only when no account is bound, so case
		// my_account_bt_query is reachable only in that case.
		case R.id.common_ib_back:
			this.finish();
			break;
		case R.id.my_account_ib_gift:
			showShortToast("该功能暂时未开放");
			break;
		case R.id.my_account_bt_query:
			intent = new Intent(MyAccountActivity.this, BindAccountActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("我的账户");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		my_account_tv_level = (TextView) findViewById(R.id.my_account_tv_level);
		// currentUser comes from init, so a null session user would fail here.
		my_account_tv_level.setText(currentUser.getLevel() + "级");
		my_account_tv_score = (TextView) findViewById(R.id.my_account_tv_score);
		my_account_tv_score.setText(String.valueOf(currentUser.getActionPoint()));
		my_account_tv_bao = (TextView) findViewById(R.id.my_account_tv_bao);
		my_account_tv_bao.setText("该功能暂时未开放");
		my_account_ib_gift = (ImageButton) findViewById(R.id.my_account_ib_gift);
		my_account_ib_gift.setOnClickListener(this);
		initAccountView();
	}

	@Override
	protected void init() {
		userSessionManager = BaseApplication.getUserSessionManager();
		currentUser = userSessionManager.getUser();
		
		
		
		// getDeviceId needs the phone-state permission; the value is kept in a static field shared
		// across the app.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Constants.myImei = telephonyManager.getDeviceId();
	}
	
	private void initAccountView(){
		my_account_et_account = (EditText) findViewById(R.id.my_account_et_account);
		my_account_bt_query = (Button) findViewById(R.id.my_account_bt_query);
		// A bound account is shown read-only and its bind button is hidden. Otherwise the field
		// only shows a hint, and binding happens on BindAccountActivity.
		if (currentUser.getAccount()!=null){
			my_account_bt_query.setVisibility(View.INVISIBLE);
			my_account_et_account.setText(currentUser.getAccount());
			my_account_et_account.setFocusable(false);
		}else{
			my_account_bt_query.setOnClickListener(this);
			my_account_et_account.setHint("绑定账号后不能修改(字母或数字组成)");
			my_account_et_account.setTextSize(14);
			// The field is made non-focusable in both branches, so it is never typed into on this
			// screen.
			my_account_et_account.setFocusable(false);
		}
	}
	
	private void updateUser(){
		String account = my_account_et_account.getText().toString();
		// Only the session id taken from getImei is sent as "sid"; the text read into account is
		// not added to the request.
		if (account != null){
			RequestParams params = new RequestParams();
			params.put("sid", userSessionManager.getImei());
			HttpUtil.post("user/update", params, updateUserCallback());
		}else{
			showShortToast("请输入账号!");
		}
	}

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
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					// Code 200 is the success value and the response is only logged. Any other
					// code is shown to the user as "code:msg". A missing field ends in the
					// JSONException branch without a toast.
					if (response.getInt("code") == 200) {
						Log.i("TAG", "" + response);

					} else {
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

}
