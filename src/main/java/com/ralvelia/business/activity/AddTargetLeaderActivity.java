/*
 * Screen that creates a target for a group, user and leader passed in as intent extras. The user
 * types a name and picks start and end dates through date dialogs that write into text views. The
 * add button reads those views back, checks them and posts them to the server. A 101 reply sets
 * isRelogin and calls relogin(), whose outcome reaches mHandler; on success the handler clears the
 * flag and calls addTarget again with the same form values. isRelogin also decides whether the
 * request callbacks show or hide the loading dialog, so the dialog stays up across the relogin
 * round trip.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.ui.view.dialog.DateSelect;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTargetLeaderActivity extends BaseNetActivity {

	private RelativeLayout common_ib_back, action_re_addbegintime,
			action_re_addendtime, action_re_group;
	private TextView comment_title_content, action_tv_addbegintime_value,
			action_tv_addendtime_value, action_tv_group_value;
	private EditText action_et_target_name;
	private Button action_bt_add_target;
	/**
	 * Looked up from the group session by groupId in init and used only for the group name that
	 * initData shows.
	 */
	private UserGroup mUserGroup;
	/**
	 * True from a 101 reply until the relogin outcome arrives; while it is true, the request's
	 * onStart and onFinish leave the loading dialog alone.
	 */
	private boolean isRelogin;
	/**
	 * Read from the intent extras, -999 when an extra is missing, and sent unchanged as userId,
	 * userGroupId and leaderId.
	 */
	private int userId, groupId, leaderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_target);
		init();
	}

	@Override
	protected void init() {
		// The handler is built before any request can run, since relogin reports its outcome
		// through it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.HandlerMsg.ReLoginSuccess:
					isRelogin = false;
					addTarget();
					break;
				case Constants.HandlerMsg.ReLoginFailed:
					dismissLoadingDialog();
					showShortToast("网络状态异常");
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		userId = getIntent().getIntExtra("userId", -999);
		groupId = getIntent().getIntExtra("groupId", -999);
		leaderId = getIntent().getIntExtra("leaderId", -999);

		mUserGroup = BaseApplication.getGroupSessionManager()
				.getUserGroupById(groupId);
		initView();
	}

	@Override
	protected void initView() {
		initTitleView();
		initMainView();
		initData();
	}

	private void initTitleView() {
		comment_title_content = (TextView) findViewById(R.id.common_title_content);
		comment_title_content.setText("添加目标");

		common_ib_back = (RelativeLayout) findViewById(R.id.common_iv_back_area);
		common_ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((RelativeLayout) findViewById(R.id.common_iv_edit_area))
				.setVisibility(View.INVISIBLE);
	}

	private void initMainView() {
		action_et_target_name = (EditText) findViewById(R.id.action_et_target_name);
		action_re_addbegintime = (RelativeLayout) findViewById(R.id.action_re_addbegintime);
		action_re_addendtime = (RelativeLayout) findViewById(R.id.action_re_addendtime);
		action_re_group = (RelativeLayout) findViewById(R.id.action_re_group);
		action_tv_addbegintime_value = (TextView) findViewById(R.id.action_tv_addbegintime_value);
		action_tv_addendtime_value = (TextView) findViewById(R.id.action_tv_addendtime_value);
		action_tv_group_value = (TextView) findViewById(R.id.action_tv_group_value);
		action_bt_add_target = (Button) findViewById(R.id.action_bt_add_target);

		action_re_addbegintime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DateSelect dateTimeDialog = new DateSelect(
						AddTargetLeaderActivity.this);
				dateTimeDialog
						.dateTimePicKDialog(action_tv_addbegintime_value);
			}
		});
		action_re_addendtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DateSelect dateTimeDialog = new DateSelect(
						AddTargetLeaderActivity.this);
				dateTimeDialog.dateTimePicKDialog(action_tv_addendtime_value);
			}
		});

		action_bt_add_target.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addTarget();
			}
		});
	}

	private void initData() {
		action_tv_group_value.setText(mUserGroup.name);
	}

	private void addTarget() {
		String action_et_target_name_value = action_et_target_name.getText()
				.toString();
		String action_addbegintime_value = action_tv_addbegintime_value
				.getText().toString();
		String action_addendtime_value = action_tv_addendtime_value.getText()
				.toString();

		// An empty name or either empty date shows the toast and sends nothing.
		if (action_et_target_name_value.equals("")
				|| action_addbegintime_value.equals("")
				|| action_addendtime_value.equals("")) {
			showShortToast("请填写完整信息！");
		} else {
			// Only a start strictly later than the end is rejected, so equal dates pass; the times
			// added below then make the target cover that whole day, from 00:00:00 to 23:59:59.
			if (DateUtil.strToDate(action_addbegintime_value).getTime() > DateUtil
					.strToDate(action_addendtime_value).getTime()) {
				showShortToast("日期设置有误，请重新设置！");
			} else {

				RequestParams params = new RequestParams();
				params.put("sid", BaseApplication.getUserSessionManager()
						.getImei());
				params.put("name", action_et_target_name_value);
				// The dialog dates carry no time, so the start is pinned to the first second of
				// its day and the end to the last.
				params.put("startTime", action_addbegintime_value
						+ " 00:00:00");
				params.put("endTime", action_addendtime_value + " 23:59:59");
				params.put("userGroupId", groupId);
				params.put("userId", userId);
				params.put("leaderId", leaderId);

				HttpUtil.post("user/createTargetGroup", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onFinish() {
								// The library calls onFinish after onSuccess, so after a 101 reply
								// the flag is already true and the dialog stays visible while
								// relogin runs; a failed relogin closes it in the handler.
								if (!isRelogin) {
									dismissLoadingDialog();
								}
								super.onFinish();
							}

							@Override
							public void onStart() {
								if (!isRelogin) {
									showLoadingDialog("正在添加...");
								}
								super.onStart();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									// Code 200 closes the screen without setting a result. Any
									// code other than 200 or 101 shows the code and the server
									// message, and the form stays open for another try.
									if (response.getInt("code") == 200) {
										finish();
									} else if (response.getInt("code") == 101) {
										// Code 101 logs in again; 1001 then resends.
										isRelogin = true;
										relogin();
									} else {
										showShortToast(response.getInt("code")
												+ ":" + response.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
	}
}
