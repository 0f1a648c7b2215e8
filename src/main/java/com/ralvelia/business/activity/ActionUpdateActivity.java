/*
 * Lets the user edit one existing action (name, start and end time, reminder minutes, importance,
 * owning target) and post the changes to the server. The action, the user and the target lists
 * come from the application's session managers in init(). initOrignView fills the form, and the
 * dialogs opened from onClick change either the form text or fields of currentActionTarget.
 * updateAction reads the form back, maps it to request parameters and posts it. Its callback then
 * schedules a reminder alarm keyed by the action id, or logs in again and replays the request when
 * the server answers 101.
 */
package com.ralvelia.business.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.receiver.ActionReceiver;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.CalendarView;
import com.ralvelia.business.ui.view.DialogUtilWarningTimePick;
import com.ralvelia.business.ui.view.FzxCalendarView;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionUpdateActivity extends BaseOldActivity implements
		OnClickListener {

	/**
	 * Calendar view kept as a field; nothing in this class sets or reads it.
	 */
	private FzxCalendarView fzxCalendarView;

	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private ImageView my_action_iv_add;

	private EditText action_et_name;
	private TextView action_tv_begintime;
	private TextView action_tv_warningtime;
	private TextView action_tv_important_2;
	private TextView action_tv_suoshu_2;
	private Button action_bt_update;

	/**
	 * Source of the action being edited and of its current target list; read once in init().
	 */
	private ActionGroupSessionManager actionGroupSessionManager;
	private ActionTarget currentActionTarget;
	private ActionTarget actionTarget;
	private User currentUser;
	private List<ActionTarget> actionList;
	private ArrayList<UserGroup> groupList;
	private ArrayList<ActionTargetGroup> targetList;

	private AlertDialog ad_time;
	private TextView dialog_date_title;
	private ListView list;
	private RelativeLayout query;
	private RelativeLayout cancel_important;
	private RelativeLayout calcendar_query;
	private AlertDialog ad;
	private AlertDialog ad_important;
	private AlertDialog ad_target;
	private RelativeLayout cancel_target;
	private RelativeLayout ok_target;
	private RelativeLayout ok_important;

	private RelativeLayout calendar_cancel;
	Date beginDate;
	Date endDate;

	private Button timepicker_query;
	private Button timepicker_cancel;

	private TimePicker timepicker_begin;
	private TimePicker timePicker_end;
	private SimpleDateFormat format;
	private TextView text;
	private TextView actionContent;
	private TextView content;

	/* calendar控件 */
	private TextView calendarCenter;
	private ImageButton calendarLeft;
	private ImageButton calendarRight;
	private CalendarView calendarView;

	private Button query_ll;
	private Button cancel_ll;

	private RelativeLayout one_apply;
	private RelativeLayout one_cancel;
	private RelativeLayout all_apply;

	private UserSessionManager userSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private TargetGroupSessionManager targetGroupSessionManager;

	List<UserGroup> userGroups;
	List<ActionTargetGroup> targets;

	/**
	 * Ids of the chosen targets, sent as actTarGroupId. initOrignView refills it from targetList,
	 * showTargetDialog empties it, and the adapter and the dialog buttons change it.
	 */
	private List<Integer> targetlistSelectId;
	private List<Integer> idList = new ArrayList<Integer>();
	/**
	 * One selected flag per row of targets, indexed by list position; showTargetDialog rebuilds it
	 * with one false per target before the adapter reads it.
	 */
	private List<Boolean> intList = new ArrayList<Boolean>();
	private boolean first = true;
	private TargetSelectListAdapter targetSelectListAdapter;

	/**
	 * Tells the login callback which request to replay after a successful re-login: 1 replays
	 * updateAction, 2 replays deleteAction, and any other value replays nothing.
	 */
	private int reloginType = 0;

	/**
	 * Storage format, with seconds, used to parse and write startTime and endTime; df below is the
	 * display format without seconds, so a stored time ending "09:30:00" shows as "09:30".
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Shared Calendar that the update callback sets to the start time when it computes the alarm
	 * trigger.
	 */
	Calendar c = Calendar.getInstance();

	/**
	 * Warning text read by updateAction and checked again by the update callback; m, the
	 * digit-stripping matcher built from it in updateAction, is reused by that callback to get the
	 * same minute count.
	 */
	String action_tv_warningtime_value;
	int weight;
	/* 提醒时间 */
	Matcher m;

	/**
	 * initView must run before init, because init ends in initOrignView, which writes into the
	 * views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // 注意一定要执行
		setContentView(R.layout.activity_update_action);
		initView();
		init();
	}

	/**
	 * One listener for every clickable view in the form; each branch either opens a dialog that
	 * edits one field or starts the update request.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		// 时间选择
		case R.id.action_tv_begintime:
			showTimeDialog();
			break;
		// 提前提醒
		case R.id.action_tv_warningtime:
			initWarningTimeDialog(action_tv_warningtime);
			break;
		// 重要程度
		case R.id.action_tv_important_2:
			initImportantDialog(action_tv_important_2);
			break;
		// 所属目标
		case R.id.action_tv_suoshu_2:
			showTargetDialog();
			break;
		case R.id.action_bt_update:
			updateAction();
			break;
		case R.id.common_ib_back:
			finish();
			break;
		}
	}

	/**
	 * Looks up the form views and registers this activity as their click listener; the delete icon
	 * is looked up but gets its listener later, in initOrignView.
	 */
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		my_action_iv_add = (ImageView) findViewById(R.id.my_action_iv_add);

		action_et_name = (EditText) findViewById(R.id.action_et_name);
		action_bt_update = (Button) findViewById(R.id.action_bt_update);
		action_bt_update.setOnClickListener(this);

		action_tv_begintime = (TextView) findViewById(R.id.action_tv_begintime);
		action_tv_begintime.setOnClickListener(this);

		action_tv_warningtime = (TextView) findViewById(R.id.action_tv_warningtime);
		action_tv_warningtime.setOnClickListener(this);

		action_tv_important_2 = (TextView) findViewById(R.id.action_tv_important_2);
		action_tv_important_2.setOnClickListener(this);

		action_tv_suoshu_2 = (TextView) findViewById(R.id.action_tv_suoshu_2);
		action_tv_suoshu_2.setOnClickListener(this);

	}

	protected void init() {

		// getDeviceId needs the phone-state permission; without it the platform throws a
		// SecurityException here.
		Constants.myImei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		targetGroupSessionManager = BaseApplication
				.getTargetGroupSessionManager();

		actionGroupSessionManager = BaseApplication
				.getActionGroupSessionManager();
		currentActionTarget = actionGroupSessionManager
				.getCurrentActionTarget();
		currentUser = userSessionManager.getUser();
		actionList = actionGroupSessionManager.getActionList();
		userGroups = userGroupSessionManager.getGroupList();
		targets = targetGroupSessionManager.getTargetList();

		// The action's own target list, with the session's current target group appended when
		// there is one; a null list is replaced by a new one only in that case.
		targetList = actionGroupSessionManager.getCurrentActionTargetList();
		targetlistSelectId = new ArrayList<Integer>();
		if (BaseApplication.getTargetGroupSessionManager()
				.getCurrActionTargetGroup() != null) {
			if (targetList == null) {
				targetList = new ArrayList<ActionTargetGroup>();
			}

			targetList.add(BaseApplication.getTargetGroupSessionManager()
					.getCurrActionTargetGroup());
		}
		initOrignView();
	}

	private void initOrignView() {
		// Redraws every field from currentActionTarget and targetList, so calling it again also
		// resets the typed name, the importance text and the chosen target ids.
		comment_title_content.setText(currentActionTarget.name + "的资料");
		action_et_name.setText(currentActionTarget.name);
		// Only for the creator does the icon get the delete image and this activity as listener;
		// the icon is hidden in both branches.
		if (currentActionTarget.userId == currentUser.id) {

			my_action_iv_add.setImageResource(R.drawable.title_group_delete);
			my_action_iv_add.setOnClickListener(this);

			// 隐藏删除按钮
			my_action_iv_add.setVisibility(View.INVISIBLE);
		} else {
			// 不是本人创建，隐藏删除按钮
			my_action_iv_add.setVisibility(View.INVISIBLE);
		}
		// A start or end time that sdf cannot parse leaves the time text as it was and prints the
		// stack trace.
		try {
			action_tv_begintime.setText(df.format((sdf
					.parse(currentActionTarget.startTime))) + "/"
					+ df.format((sdf.parse(currentActionTarget.endTime))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A reminder of 0 minutes leaves the warning text as the layout set it.
		if (currentActionTarget.remaindTime != 0) {
			action_tv_warningtime
					.setText(currentActionTarget.remaindTime + "分钟");
		}

		// Same mapping as updateAction uses in reverse: weight 0 is A, 1 is B, and any other value
		// shows C.
		if (currentActionTarget.weight == 0) {
			action_tv_important_2.setText("A:非常重要，直接实现目标");
		} else if (currentActionTarget.weight == 1) {
			action_tv_important_2.setText("B:重要，对完成目标有帮助");
		} else {
			action_tv_important_2.setText("C:不重要");
		}

		// Builds "name1;name2;" and collects the ids afresh. A null or empty list shows "无".
		targetlistSelectId.clear();
		if (targetList != null) {
			String temp = "";
			for (int i = 0; i < targetList.size(); i++) {

				temp = temp + targetList.get(i).name + ";";
				action_tv_suoshu_2.setText(temp);
				targetlistSelectId.add(targetList.get(i).id);
				if (targetList.size() == 0) {
					action_tv_suoshu_2.setText("无");
				}
			}

			if (targetList.size() == 0) {
				action_tv_suoshu_2.setText("无");
			}
		} else {
			action_tv_suoshu_2.setText("无");
		}

	}

	/**
	 * 开始时间和结束时间
	 * 
	 */
	private void showTimeDialog() {

		// The picked times go straight into currentActionTarget, which updateAction sends; the
		// time text view only displays them.
		RelativeLayout dialog_time = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_time, null);
		ad_time = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		ad_time.setCancelable(true);
		// show() runs first so the dialog installs its own layout; the custom layout set on the
		// window afterwards replaces it.
		ad_time.show();

		WindowManager.LayoutParams params = ad_time.getWindow()
				.getAttributes();
		// Dialog width is three quarters of the screen, for example 1080 - 1080/4 = 810 pixels.
		params.width = getWindowManager().getDefaultDisplay().getWidth()
				- getWindowManager().getDefaultDisplay().getWidth() / 4;
		ad_time.getWindow().setAttributes(params);

		ad_time.getWindow().setContentView(dialog_time);
		timepicker_begin = (TimePicker) dialog_time
				.findViewById(R.id.timepicker_begin);
		timepicker_begin.setIs24HourView(true);

		timePicker_end = (TimePicker) dialog_time
				.findViewById(R.id.timepicker_end);
		timePicker_end.setIs24HourView(true);

		try {
			// Both pickers start at the stored hours and minutes; if parsing fails they keep their
			// defaults.
			beginDate = sdf.parse(currentActionTarget.startTime);
			timepicker_begin.setCurrentHour(beginDate.getHours());
			timepicker_begin.setCurrentMinute(beginDate.getMinutes());
			endDate = sdf.parse(currentActionTarget.endTime);
			timePicker_end.setCurrentHour(endDate.getHours());
			timePicker_end.setCurrentMinute(endDate.getMinutes());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		timepicker_query = (Button) dialog_time
				.findViewById(R.id.timepicker_query);
		timepicker_query.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only hours and minutes change, so the date part and the seconds of each stored
				// time are kept.
				beginDate.setHours(timepicker_begin.getCurrentHour());
				beginDate.setMinutes(timepicker_begin.getCurrentMinute());
				endDate.setHours(timePicker_end.getCurrentHour());
				endDate.setMinutes(timePicker_end.getCurrentMinute());
				currentActionTarget.startTime = sdf.format(beginDate);
				currentActionTarget.endTime = sdf.format(endDate);
				ad_time.cancel();
				// Refreshes the time text from the new values; this also re-reads the other
				// fields, as noted on initOrignView.
				initOrignView();
			}
		});

		timepicker_cancel = (Button) dialog_time
				.findViewById(R.id.timepicker_cancel);
		timepicker_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ad_time.cancel();
			}
		});
	}

	/**
	 * 提前提醒的时间
	 * 
	 */
	private void initWarningTimeDialog(TextView action_tv_warningtime) {
		// The picker receives the warning TextView itself; updateAction later reads whatever text
		// is left in that view, so the chosen value is stored only there.
		DialogUtilWarningTimePick warningTimePickDialogUtil = new DialogUtilWarningTimePick(
				this);
		warningTimePickDialogUtil
				.warningTImePickDialog(action_tv_warningtime);
	}

	/**
	 * 重要程度
	 * 
	 */
	private void initImportantDialog(final TextView action_tv_important) {

		RelativeLayout groupSelectLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.dialog_all_select, null);
		ad_important = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		ad_important.setCancelable(true);
		ad_important.show();

		WindowManager.LayoutParams params = ad_important.getWindow()
				.getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth()
				- getWindowManager().getDefaultDisplay().getWidth() / 4;
		ad_important.getWindow().setAttributes(params);
		ad_important.getWindow().setContentView(groupSelectLayout);

		dialog_date_title = (TextView) groupSelectLayout
				.findViewById(R.id.dialog_date_title);
		// The confirm button is hidden because choosing a row closes the dialog at once.
		dialog_date_title.setText("选择重要性");

		ok_important = (RelativeLayout) groupSelectLayout
				.findViewById(R.id.query);
		// 隐藏确定按钮
		ok_important.setVisibility(View.GONE);
		cancel_important = (RelativeLayout) groupSelectLayout
				.findViewById(R.id.cancel);
		cancel_important.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad_important.cancel();

			}
		});

		list = (ListView) groupSelectLayout.findViewById(R.id.list);
		list.setDividerHeight(1);
		// Rows come from Constants.IMPORTANT, and the click handler indexes the same array by
		// position, so the row tapped and the text shown always match.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				Constants.IMPORTANT);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				ad_important.cancel();
				// 按位置从数组取重要性文字
				action_tv_important.setText(Constants.IMPORTANT[position]);
			}
		});
		list.setAdapter(arrayAdapter);

	}

	/**
	 * 所属目标
	 */
	private void showTargetDialog() {

		// 清除target原有的选中状态
		if (intList != null) {
			intList.clear();
			for (int i = 0; i < targets.size(); i++) {
				intList.add(false);
			}
		}
		if (targetlistSelectId != null) {
			targetlistSelectId.clear(); 
			
			// 把所属目标改为无
			action_tv_suoshu_2.setText("无");
		}
		// 清除结束
		
		
		RelativeLayout targetSelectLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.dialog_all_select, null);
		ad_target = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		ad_target.setCancelable(true);
		ad_target.show();

		WindowManager.LayoutParams params = ad_target.getWindow()
				.getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth()
				- getWindowManager().getDefaultDisplay().getWidth() / 4;
		ad_target.getWindow().setAttributes(params);
		ad_target.getWindow().setContentView(targetSelectLayout);

		dialog_date_title = (TextView) targetSelectLayout
				.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("选择目标");

		ok_target = (RelativeLayout) targetSelectLayout
				.findViewById(R.id.query);
		// Confirm turns the chosen ids into names through targetGroupSessionManager, for example
		// ids [7] give the text "name7;"; no ids give "无".
		ok_target.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (targetlistSelectId != null) {
					String temp = "";
					for (int i = 0; i < targetlistSelectId.size(); i++) {
						temp = temp
								+ targetGroupSessionManager.getTargetById(
										targetlistSelectId.get(i)).name + ";";
					}
					action_tv_suoshu_2.setText(temp);
					if (targetlistSelectId.size() == 0) {
						action_tv_suoshu_2.setText("无");
					}
				} else {
					action_tv_suoshu_2.setText("无");
				}

				ad_target.dismiss();
			}
		});
		// Back and a tap outside drop the unconfirmed choice, as cancel does.
		ad_target.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				targetlistSelectId.clear();
				action_tv_suoshu_2.setText("无");
			}
		});

		cancel_target = (RelativeLayout) targetSelectLayout
				.findViewById(R.id.cancel);
		cancel_target.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				targetlistSelectId.clear();
				action_tv_suoshu_2.setText("无");
				ad_target.cancel();
			}
		});

		list = (ListView) targetSelectLayout.findViewById(R.id.list);
		list.setDividerHeight(1);
		// A new adapter is built on every opening, and it reads intList and targets directly.
		targetSelectListAdapter = new TargetSelectListAdapter(this);

		list.setAdapter(targetSelectListAdapter);
		// With four or more targets the list is fixed at 600 pixels tall so the dialog scrolls;
		// with fewer rows it keeps the layout's height.
		if (targetSelectListAdapter.getCount() >= 4) {
			android.view.ViewGroup.LayoutParams reparams = list
					.getLayoutParams();
			reparams.height = 600;
			list.setLayoutParams(reparams);
		}

	}

	/**
	 * Keeps only the ASCII digits '0' to '9' (codes 48 to 57), for example " A12b3 " gives "123";
	 * a blank name gives "" and a null name throws on trim().
	 */
	public String getNum(String name) {
		String newNum = "";
		String trim = name.trim();
		if (trim == null || "".equals(trim)) {
			return newNum;
		}
		for (int j = 0; j < trim.length(); j++) {
			if (trim.charAt(j) >= 48 && trim.charAt(j) <= 57) {
				newNum += trim.charAt(j);
			}
		}
		return newNum;
	}

	/**
	 * 修改Action
	 */
	private void updateAction() {

		// Any empty field stops the request with a toast; the target field always has text,
		// because an empty choice shows "无".
		String action_et_name_value = action_et_name.getText().toString();
		String action_tv_begintime_value = action_tv_begintime.getText()
				.toString();
		action_tv_warningtime_value = action_tv_warningtime.getText()
				.toString();
		String action_tv_important_2_value = action_tv_important_2.getText()
				.toString();
		String action_tv_suoshu_2_value = action_tv_suoshu_2.getText()
				.toString();

		if (action_et_name_value.equals("")
				|| action_tv_begintime_value.equals("")
				|| action_tv_important_2_value.equals("")
				|| action_tv_suoshu_2_value.equals("")) {
			showShortToast("请资料填写完成");

		} else {

			// Any importance text other than the A and B labels maps to weight 2.
			weight = 0;
			if (action_tv_important_2_value.equals("A:非常重要，直接实现目标")) {
				weight = 0;
			} else if (action_tv_important_2_value.equals("B:重要，对完成目标有帮助")) {
				weight = 1;
			} else {
				weight = 2;
			}

			RequestParams params = new RequestParams();
			// Start and end times come from currentActionTarget, not from the time text, so they
			// keep the seconds-precision storage format.
			params.put("sid", userSessionManager.getImei());
			params.put("id", currentActionTarget.id);
			params.put("name", action_et_name_value);
			params.put("startTime", currentActionTarget.startTime);
			params.put("endTime", currentActionTarget.endTime);
			params.put("weight", weight);

			// Removes every non-digit, for example "15分钟" becomes "15" and is sent as 15; empty or
			// "无" sends 0. Text with no digits leaves "", which parseInt rejects with
			// NumberFormatException.
			if (!action_tv_warningtime_value.equals("")
					&& !action_tv_warningtime_value.equals("无")) {
				String regEx = "[^0-9]";
				Pattern p = Pattern.compile(regEx);
				m = p.matcher(action_tv_warningtime_value);
				params.put("remaindTime",
						Integer.parseInt(m.replaceAll("").trim()));
			} else {
				params.put("remaindTime", 0);
			}

			// One id is sent as a single value, several as a list, and no selection as 0.
			if (targetlistSelectId.size() > 0) {
				if (targetlistSelectId.size() == 1) {
					params.put("actTarGroupId", targetlistSelectId.get(0));
				} else {
					params.put("actTarGroupId", targetlistSelectId);
				}

			} else {
				params.put("actTarGroupId", 0);
			}
			// The response is handled by newUpdateActionCallback, which may schedule the alarm,
			// close the activity or start a re-login.
			HttpUtil.post("user/updateAction", params, newUpdateActionCallback());
		}

	}

	

	/**
	 * 删除Action
	 */
	private void deleteAction() {
		// Deletes by action id only; the response handling in newDeleteActionCallback removes the
		// action locally and cancels its alarm.
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("id", currentActionTarget.id);
		HttpUtil.post("user/deleteAction", params, newDeleteActionCallback());
	}

	/**
	 * Logs in again with the stored sid; newLoginCallback then replays the request chosen by
	 * reloginType.
	 */
	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	/**
	 * Shows a loading dialog while the delete request runs and dismisses it on finish or failure.
	 */
	private JsonHttpResponseHandler newDeleteActionCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				ActionUpdateActivity.this.dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				ActionUpdateActivity.this.showLoadingDialog("正在修改...");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ActionUpdateActivity.this.dismissLoadingDialog();
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":"
							+ errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				ActionUpdateActivity.this.dismissLoadingDialog();
				Log.i("TAG", response);

				}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();

				try {
					// 200 removes the action locally and cancels its alarm, 101 starts a re-login,
					// and any other code is shown as "code:msg".
					if (response.getInt("code") == 200) {
						showShortToast("删除成功");
						setResult(Constants.ActivityResult.DELETE_ACTION);

						// 删除会话管理器中action

						actionGroupSessionManager
								.deleteActionTarget(currentActionTarget.id);
						// finish() does not stop this method, so the alarm below is still
						// cancelled.
						finish();

						// 取消提醒

						// 按Action Id删除AlarmManager
						Intent intent = new Intent(
								ActionUpdateActivity.this,
								ActionReceiver.class);

						AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						// Same request code (the action id) and the same receiver component as the
						// update callback uses; PendingIntent matching ignores extras, so this
						// finds the alarm set there.
						PendingIntent pi = PendingIntent
								.getBroadcast(
										ActionUpdateActivity.this,
										currentActionTarget.id, intent, 0);
						am.cancel(pi);

					} else if (response.getInt("code") == 101) {
						reloginType = 1;
						reLogin();
					} else {
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Runs without a loading dialog; on code 200 it replays the request named by reloginType, and
	 * otherwise it shows the server's code and message.
	 */
	private JsonHttpResponseHandler newLoginCallback() {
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":"
							+ errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {

						if (reloginType == 1) {
							updateAction();
						} else if (reloginType == 2) {
							deleteAction();
						}
					} else {
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Success with a reminder schedules the alarm before the activity closes; 1000 keeps the
	 * activity open with a toast, and 101 starts a re-login that replays updateAction.
	 */
	private JsonHttpResponseHandler newUpdateActionCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				ActionUpdateActivity.this.dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				ActionUpdateActivity.this.showLoadingDialog("正在修改...");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ActionUpdateActivity.this.dismissLoadingDialog();
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":"
							+ errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				ActionUpdateActivity.this.dismissLoadingDialog();
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();

				try {
					if (response.getInt("code") == 200) {
						// Same check as in updateAction on the same field, so m here is the
						// matcher that updateAction built from this text.
						if (!action_tv_warningtime_value.equals("")
								&& !action_tv_warningtime_value.equals("无")) {
							// 按Action Id设置提醒
							Intent intent = new Intent(
									ActionUpdateActivity.this,
									ActionReceiver.class);

							AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							intent.putExtra("actionId",
									currentActionTarget.id);

							// Using the action id as request code ties one alarm to each action,
							// so scheduling again for the same id replaces the earlier alarm.
							PendingIntent pi = PendingIntent.getBroadcast(
									ActionUpdateActivity.this,
									currentActionTarget.id, intent, 0);

							// 设置闹钟

							Date d = null;
							try {
								d = sdf.parse(currentActionTarget.startTime);
							} catch (ParseException e1) {
								e1.printStackTrace();
							}

							c.setTime(d);

							// 在开始时间之前提前提醒的分钟数触发
							am.set(AlarmManager.RTC_WAKEUP,
									c.getTimeInMillis()
											- Integer.parseInt(m.replaceAll("")
													.trim()) * 60 * 1000, pi);
						}

						showShortToast("修改成功");
						setResult(Constants.ActivityResult.UPDATE_ACTION);
						finish();

					} else if (response.getInt("code") == 1000) {
						showShortToast("您并未修改");
					} else if (response.getInt("code") == 101) {
						reloginType = 1;
						reLogin();
					} else {
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	// target自定义适配器，单选
	public class TargetSelectListAdapter extends BaseAdapter {
		String body;
		private Activity mContext;
		private LayoutInflater inflater;

		/**
		 * Lists every target in targets with a selection mark, acting as single choice; the
		 * selection lives in the outer intList and targetlistSelectId, not in the adapter.
		 */
		public TargetSelectListAdapter(Activity context) {
			super();
			this.mContext = context;
			inflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null target list shows an empty dialog.
			return targets == null ? 0 : targets.size();
		}

		@Override
		public Object getItem(int position) {

			return targets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder is filled on every call while the row view itself is reused, so lookups
			// happen each time but no tag is needed.
			final ViewHolder holder = new ViewHolder();
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.item_list_target, parent,
						false);
			}

			holder.target_re_item = (RelativeLayout) view
					.findViewById(R.id.target_re_item);

			holder.textview_target = (TextView) view
					.findViewById(R.id.textView_target);

			holder.radioButton_target = (ImageView) view
					.findViewById(R.id.radioButton_target);

			// Assumes intList has an entry for every position, which showTargetDialog guarantees
			// before building the adapter.
			if (intList.get(position)) {
				holder.radioButton_target
						.setImageResource(R.drawable.item_action_active);
			} else {
				holder.radioButton_target
						.setImageResource(R.drawable.item_action_normal);
			}

			holder.target_re_item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// 当onclick时if不是被选中
					if (!intList.get(position)) {
						holder.radioButton_target
								.setImageResource(R.drawable.item_action_active);
						// 把选过的都删除
						targetlistSelectId.clear();
						targetlistSelectId.add(targets.get(position).getId());
						intList.set(position, true);
						for (int i = 0; i < targets.size(); i++) {
							if (i != position) {
								intList.set(i, false);
							}
						}
						targetSelectListAdapter.notifyDataSetChanged();

					}
					// 当选中时
					else {
						holder.radioButton_target
								.setImageResource(R.drawable.item_action_normal);
						// Boxing to Integer makes remove(Object) delete by value; an int would
						// call remove(int) and delete by index instead.
						Integer i = targets.get(position).getId();
						targetlistSelectId.remove(i);
						intList.set(position, false);
					}

				}
			});
			// Sets the row's target name after the mark and listener.
			initView(holder, position);
			return view;
		}

		public void initView(final ViewHolder holder, final int position) {
			holder.textview_target.setText(targets.get(position).getName());

		}
	}

	/**
	 * Only the three target fields are filled by this activity's adapter.
	 */
	static class ViewHolder {
		CircleImageView imageView;
		RadioButton radioButton;
		TextView textView;
		RelativeLayout group_re_item;
		TextView textview_target;
		RelativeLayout target_re_item;
		ImageView radioButton_target;

	}

}
