/*
 * Loads one target group by the id passed in the launching intent and fills an edit form with its
 * name, start and end dates and linked groups. It then posts the edited values back to the server.
 * A detail request feeds initMain, which fills the views and only then attaches the click
 * listeners, so nothing can be submitted before data arrives. A server code of 101 sets a flag
 * naming the pending request and calls relogin. The Handler's ReLoginSuccess case clears that flag
 * and repeats the same request, while GroupSelect messages replace the selected id list that
 * updateData sends.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.GroupInfo;
import com.ralvelia.business.ui.view.dialog.DateSelect;
import com.ralvelia.business.ui.view.dialog.GroupSelect;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetUpdateActivity extends BaseNetActivity{
	
	private TextView comment_title_content;
	private ImageView common_iv_edit;
	private RelativeLayout common_iv_edit_area;
	private RelativeLayout common_ib_back;
	/**
	 * Filled from the detail response and read by initMain, so it is null until the first
	 * successful load.
	 */
	private ActionTargetGroup currentTarget;
	private TextView action_tv_addbegintime_value;
	private TextView action_tv_addendtime_value;
	private TextView action_tv_group_value;
	private EditText action_et_target_name;
	private RelativeLayout action_re_addbegintime;
	private RelativeLayout action_re_addendtime;
	private RelativeLayout action_re_group;
	private Button action_bt_add_target;
	private int targetId;
	/**
	 * Set when the detail request got code 101, so that ReLoginSuccess repeats initData;
	 * isTargetUpdate does the same for updateData, and the detail flag is checked first.
	 */
	private boolean isTarget = false;
	private boolean isTargetUpdate = false;
	private ArrayList<GroupInfo> theGroupList = new ArrayList<GroupInfo>();
	/**
	 * Group ids sent as userGroupId on update; seeded from the loaded groups in initMain and
	 * replaced wholesale by each GroupSelect message.
	 */
	private List<Integer> grouplistSelectId = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_target);
		init();
	}

	@Override
	protected void init() {
		// -999 stands when the intent carries no targetId, and is then sent as the id in both
		// requests.
		targetId = this.getIntent().getIntExtra("targetId", -999);
		// Created before initView so it already exists when initMain passes it to the GroupSelect
		// dialog.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.HandlerMsg.ReLoginSuccess:
					if (isTarget) {
						isTarget = false;
						initData();
					}
					else if(isTargetUpdate) {
						isTargetUpdate = false;
						updateData();
					}
					break;
				case Constants.HandlerMsg.ReLoginFailed:
					dismissLoadingDialog();
					showShortToast("网络状态异常");
					break;
				case Constants.HandlerMsg.GroupSelect:
					// The chosen ids arrive as msg.obj; a null or empty list shows 无 here and
					// makes updateData send no userGroupId.
					grouplistSelectId = (List<Integer>) msg.obj;
					if (grouplistSelectId == null) {
						action_tv_group_value.setText("无");
					}
					else if (grouplistSelectId.size()==0) {
						action_tv_group_value.setText("无");
					}
					else{
						String temp = "";
						// Names follow the order of the session's group list, not the selection:
						// with ids {3,7} selected and a list holding 7 as A then 3 as B, the label
						// becomes A;B;. The label is set only on a match, so if no id matches it
						// keeps its previous text.
						for (int i =0;i<BaseApplication.getGroupSessionManager().getGroupList().size();i++) {
							if (grouplistSelectId.contains(BaseApplication.getGroupSessionManager().getGroupList().get(i).id)) {
								temp = temp + BaseApplication.getGroupSessionManager().getGroupList().get(i).name+";";
								action_tv_group_value.setText(temp);
							}
						}
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		initView();
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView)findViewById(R.id.common_title_content);
		common_ib_back = (RelativeLayout)findViewById(R.id.common_iv_back_area);
		common_ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TargetUpdateActivity.this.finish();
			}
		});
		common_iv_edit_area = (RelativeLayout)findViewById(R.id.common_iv_edit_area);
		common_iv_edit_area.setVisibility(View.INVISIBLE);
		
		action_re_addbegintime = (RelativeLayout)findViewById(R.id.action_re_addbegintime);
		action_re_addendtime = (RelativeLayout)findViewById(R.id.action_re_addendtime);
		action_re_group = (RelativeLayout)findViewById(R.id.action_re_group);
		action_et_target_name = (EditText)findViewById(R.id.action_et_target_name);
		action_tv_addbegintime_value = (TextView)findViewById(R.id.action_tv_addbegintime_value);
		action_tv_addendtime_value = (TextView)findViewById(R.id.action_tv_addendtime_value);
		action_tv_group_value = (TextView)findViewById(R.id.action_tv_group_value);
		action_bt_add_target  = (Button)findViewById(R.id.action_bt_add_target);
		initData();
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("sid",BaseApplication.getUserSessionManager().getImei());
		params.put("id",targetId);
		HttpUtil.post("user/detailTargetGroup", params, new JsonHttpResponseHandler(){
			@Override
			public void onFinish() {
				// While the relogin flag is set, this callback calls relogin instead of closing
				// the loading dialog.
				if (isTarget) {
					relogin();
				}
				else {
					dismissLoadingDialog();
				}
				super.onFinish();
			}

			@Override
			public void onStart() {
				if (isTarget) {
					relogin();
				}
				else {
					showLoadingDialog("正在加载...");
				}
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				showShortToast("网络状态出现异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					// Only code 200 fills the form; codes other than 200 and 101 are ignored,
					// leaving the fields empty and the buttons without listeners.
					if (response.getInt("code")==200) {
						JSONObject targetJsonObject = response.getJSONObject("data").getJSONObject("targetInfo");
						currentTarget = gson.fromJson(targetJsonObject.toString(), ActionTargetGroup.class);
						JSONArray groupArray = response.getJSONObject("data").getJSONArray("groupInfo");
						// The TypeToken keeps the element type so Gson builds GroupInfo objects
						// for the list.
						Type groupListType = new TypeToken<ArrayList<GroupInfo>>() {}.getType();
						theGroupList = gson.fromJson(groupArray.toString(), groupListType);
						initMain();
					}
					else if(response.getInt("code")==101){
						isTarget = true;
						relogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	private void initMain() {
		// Concatenating with an empty string turns a null name into the text null for the title.
		comment_title_content.setText(currentTarget.name + "");
		action_et_target_name.setText(currentTarget.name);
		// The server time is parsed and reformatted through DateUtil; updateData later appends a
		// time of day to this text.
		action_tv_addbegintime_value.setText(DateUtil.dateToStr(DateUtil.strToDate(currentTarget.startTime)));
		action_tv_addendtime_value.setText(DateUtil.dateToStr(DateUtil.strToDate(currentTarget.endTime)));
		String temp = "";
		if (theGroupList != null) {
			for (int i =0;i<theGroupList.size();i++) {
				temp = temp + theGroupList.get(i).name+";";
				// The loaded groups' userGroupId values seed the selection, so saving without
				// opening the dialog sends the same group ids back.
				grouplistSelectId.add(theGroupList.get(i).userGroupId);
				action_tv_group_value.setText(temp);
			}
			if (theGroupList.size()==0) {
				action_tv_group_value.setText("无");
			}
		}
		else {
			action_tv_group_value.setText("无");
		}
		action_re_addbegintime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DateSelect(TargetUpdateActivity.this).dateTimePicKDialog(action_tv_addbegintime_value);
			}
		});
		action_re_addendtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DateSelect(TargetUpdateActivity.this).dateTimePicKDialog(action_tv_addendtime_value);
			}
		});
		action_bt_add_target.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateData();
			}
		});
		action_re_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets the current selection list and mHandler; the GroupSelect case
				// above expects the chosen ids back as msg.obj.
				new GroupSelect().initView(TargetUpdateActivity.this, grouplistSelectId,mHandler);
			}
		});
	}
	
	private void updateData(){
		String action_et_target_name_value = action_et_target_name.getText().toString();
		String action_addbegintime_value = action_tv_addbegintime_value.getText().toString();
		String action_addendtime_value = action_tv_addendtime_value.getText().toString();
		// All three fields must be non-empty; otherwise no request is sent and only a toast is
		// shown.
		if (!action_et_target_name_value.equals("")&&
			!action_addbegintime_value.equals("")&&
			!action_addendtime_value.equals("")) {
			RequestParams params = new RequestParams();
			params.put("sid",BaseApplication.getUserSessionManager().getImei());
			params.put("id",targetId);
			params.put("name", action_et_target_name_value);
			// Dates are widened to whole days: start day D becomes D 00:00:00 and end day E
			// becomes E 23:59:59, so the range covers all of E.
			params.put("startTime", action_addbegintime_value+" 00:00:00");
			params.put("endTime", action_addendtime_value+" 23:59:59");
			if (grouplistSelectId != null) {
				// One id is sent as a single value and several as a list; an empty or null list
				// sends no userGroupId at all.
				if (grouplistSelectId.size()==1) {
					params.put("userGroupId", grouplistSelectId.get(0));
				}
				else if (grouplistSelectId.size()>1) {
					params.put("userGroupId", grouplistSelectId);
				}
			}
			HttpUtil.post("user/updateTargetGroup", params, new JsonHttpResponseHandler(){
				
				@Override
				public void onFinish() {
					// While a relogin for this update is pending, the loading dialog is neither
					// shown nor dismissed.
					if (!isTargetUpdate) {
						dismissLoadingDialog();
					}
					super.onFinish();
				}
				@Override
				public void onStart() {
					if (!isTargetUpdate) {
						showLoadingDialog("正在修改目标...");
					}
					super.onStart();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					showShortToast("网络状态出现异常");
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						if (response.getInt("code")==200) {
							// The result code tells the launching activity the target changed; the
							// screen stays open after success.
							TargetUpdateActivity.this.setResult(Constants.ActivityResult.UPDATE_TARGET);
							showShortToast("修改成功");
						}
						else if (response.getInt("code")==101) {
							isTargetUpdate = true;
							relogin();
						}
						else {
							showShortToast(response.getInt("code")+":"+response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		else {
			showShortToast("请填写完整信息！");
		}
		
	}

}
