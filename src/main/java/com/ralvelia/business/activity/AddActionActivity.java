/*
 * Builds a form for creating an action: a name, one or more time ranges picked on a calendar, an
 * importance level, an optional reminder and an optional target, then posts it to
 * "user/createAction". onCreate reads the intent extras and calls init, which loads the session
 * managers and the target selection state and then calls initView and initData. Each form field
 * opens its own dialog, and the dialog writes its result into shared fields (startTime, endTime,
 * targetlistSelectId, intList) or into a label. addAction reads those labels and lists into the
 * request. On code 200 the callback caches one ActionTarget per time range and may schedule
 * alarms; on code 101 it logs in again and retries. When a leaderId is passed that matches the
 * logged-in user and differs from userId, the reminder and target are locked and both ids are
 * added to the request.
 */
package com.ralvelia.business.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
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
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.CalendarView;
import com.ralvelia.business.ui.view.DialogUtilWarningTimePick;
import com.ralvelia.business.ui.view.FzxCalendarView;
import com.ralvelia.business.ui.view.FzxCalendarView.onFzxItemClickListener;
import com.ralvelia.business.util.helper.SystemUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.WheelView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the form fields and the add button registered in initView all go
 * through the single onClick dispatcher, which switches on the view id.
 */
public class AddActionActivity extends BaseOldActivity implements OnClickListener {

	private ActionGroupSessionManager actionGroupSessionManager;
	private TextView comment_title_content;
	private RelativeLayout common_iv_back_area;
	private UserSessionManager userSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private TargetGroupSessionManager targetGroupSessionManager;
	private ImageView common_iv_edit;

	private EditText action_et_name;
	private TextView action_tv_begintime;
	private TextView action_tv_warningtime;
	private TextView action_tv_important_2;
	private TextView action_tv_suoshu_2;
	private Button action_bt_add;

	/* 日历选择联天 */
	private FzxCalendarView fzxCalendarView;
	private TextView calendarCenter;
	private ImageButton calendarLeft;
	private ImageButton calendarRight;
	private ImageButton calendarMonthLeft;
	private ImageButton calendarMonthRight;
	private ImageButton calendarDateLeft;
	private ImageButton calendarDateRight;
	private Button calcendar_query;
	private Button calendar_cancel;
	
	private CalendarView calendarView;
	private TextView text;
	private WheelView wva; 
	private AlertDialog ad;
	private AlertDialog ad_time;
	private AlertDialog ad_important;
	private AlertDialog ad_target;
	private AlertDialog ad_group;

	/* 时间选择联动 */
	private TimePicker timepicker_begin;
	private TimePicker timePicker_end;
	private Button timepicker_cancel;
	private Button timepicker_query;

	/* 选择list */
	private ListView list;
	private TargetSelectListAdapter targetSelectListAdapter;
	private LinearLayout add;

	/* 确认取消 */
	private RelativeLayout query;
	private RelativeLayout cancel_important;
	private RelativeLayout ok_important;
	private RelativeLayout cancel_target;
	private RelativeLayout ok_target;
	private RelativeLayout all_apply;
	private RelativeLayout one_apply;
	private RelativeLayout cancel_group;
	private RelativeLayout one_cancel;
	private RelativeLayout ok_group;

	private TextView dialog_date_title;
	private TextView tv_list_add;
	private TextView actionContent;

	/**
	 * Ids of the chosen targets. Both init and a row click leave at most one entry. addAction
	 * sends one entry as a single value and several as a list.
	 */
	private List<Integer> targetlistSelectId;
	private boolean first = true;
	private User mUser;
	List<UserGroup> userGroups;
	List<ActionTargetGroup> targets;
	private List<String> targetGroupName = new ArrayList<String>();
	private List<String> userGroupName = new ArrayList<String>();
	/**
	 * Runs parallel to targets: entry i says whether row i is ticked. init rebuilds it with
	 * exactly one entry per target so getView can index it by list position.
	 */
	private List<Boolean> intList = new ArrayList<Boolean>();
	/**
	 * Comes from the "targetId" extra; -999 means no target was preselected.
	 */
	int currentTargetId;
	
	/**
	 * userId and leaderId default to -999 when the extra is absent, and every leader check treats
	 * -999 as "no leader".
	 */
	private int userId;
	private int leaderId;
	private String targetName;

	final SimpleDateFormat cdf = new SimpleDateFormat("HH:mm");
	/**
	 * Parses the begin and end strings that a calendar item click hands to showTimeDialog; a
	 * string like "yyyy-MM-dd 09:30:00" yields hour 9 and minute 30 for the pickers.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	final SimpleDateFormat tempdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Formats the dates shown in calendarCenter when onClick handles the day and month arrow ids.
	 */
	final SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
	final SimpleDateFormat tdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	Calendar c = Calendar.getInstance();

	private SimpleDateFormat format;

	private Date currentDate;

	/**
	 * Replaced by the calendar's own maps when the calendar dialog is confirmed. Each inner map's
	 * values are time strings that are flattened into startTime or endTime.
	 */
	public Map<String, Map<Integer, String>> allSelectedBeginDataList = new HashMap<String, Map<Integer, String>>(); // 所有选择的数据
	public Map<String, Map<Integer, String>> allSelectedEndDataList = new HashMap<String, Map<Integer, String>>(); // 所有选择的数据
	
	/**
	 * Flattened time ranges. addAction sends both lists, and the success callback pairs
	 * startTime.get(i) with endTime.get(i) to build one cached action per range.
	 */
	public List<String> startTime = new ArrayList<String>();
	public List<String> endTime = new ArrayList<String>();
	
	/**
	 * Captured in addAction and read again by the success callback after the request returns.
	 */
	String action_et_name_value;
	String action_tv_warningtime_value;
	
	List<ActionTarget> actions;
	ActionTarget actionTarget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_action);
		// The extras are read before init because initView already needs leaderId, userId and
		// targetName to decide what the target label shows.
		leaderId = getIntent().getIntExtra("leaderId", -999);
		userId = getIntent().getIntExtra("userId", -999);
		targetName = getIntent().getStringExtra("targetName");
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. init reloads targets and rebuilds the selection
		// from the targetId extra, so a pick made in the dialog before the round trip is replaced.
		switch (resultCode) {
		/* 添加单元被点返回来的刷新数据 */
		case Constants.ActivityResult.ADD_TARGET:
			init();
			// The adapter exists at this point because AddTargetActivity is started from the
			// footer of the target dialog, which creates the adapter.
			targetSelectListAdapter.notifyDataSetChanged();
			break;
		case Constants.ActivityResult.ADD_GROUP:
			init();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_tv_begintime:
			try {
				initTimeDialog(action_tv_begintime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.action_tv_warningtime:
			// The leader case: a leaderId was passed, it equals the logged-in user's id, and it
			// differs from userId. Here the reminder cannot be changed, so a toast is shown
			// instead of the picker.
			if(leaderId!=-999&&leaderId==mUser.getId()&&leaderId!=userId)
			{
				showShortToast("不能修改");
			}else
			{
				initWarningTimeDialog(action_tv_warningtime);
			}
			break;
		case R.id.action_tv_important_2:
			initImportantDialog(action_tv_important_2);
			break;
		case R.id.action_tv_suoshu_2:
			if(leaderId!=-999&&leaderId==mUser.getId()&&leaderId!=userId)
			{
				showShortToast("不能更改");
			}else
			{
				showTargetDialog();
			}
			break;
		case R.id.action_bt_add:
			addAction();
			break;

		case R.id.common_ib_back:
			finish();
			break;

			/***************************************************** 日历联动 **********************************************************/
		case R.id.calendarMonthLeft:
			calendarCenter.setText(df.format(calendarView.clickLeftMonth()));
			break;
		case R.id.calendarDateLeft:
			calendarCenter.setText(df.format(calendarView.clickLeftDay()));
			break;
		case R.id.calendarMonthRight:
			calendarCenter.setText(df.format(calendarView.clickRightMonth()));
			break;
		case R.id.calendarDateRight:
			calendarCenter.setText(df.format(calendarView.clickRightDay()));
			break;

		}
	}
	/**
	 * 初始化view
	 */
	@Override
	protected void initView() {
		// Runs at the end of init, so mUser, targetGroupSessionManager and targetlistSelectId are
		// already loaded when the label below is filled.
		this.comment_title_content = (TextView) findViewById(R.id.common_title_content);
		comment_title_content.setText("添加行动");
		common_iv_back_area = (RelativeLayout) findViewById(R.id.common_iv_back_area);
		common_iv_back_area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		common_iv_edit = (ImageView) findViewById(R.id.common_iv_edit);
		common_iv_edit.setVisibility(View.INVISIBLE);
		action_et_name = (EditText) findViewById(R.id.action_et_name);
		action_bt_add = (Button) findViewById(R.id.action_bt_add);
		action_bt_add.setOnClickListener(this);
		action_tv_begintime = (TextView) findViewById(R.id.action_tv_begintime);
		action_tv_begintime.setOnClickListener(this);
		action_tv_warningtime = (TextView) findViewById(R.id.action_tv_warningtime);
		action_tv_warningtime.setOnClickListener(this);
		action_tv_important_2 = (TextView) findViewById(R.id.action_tv_important_2);
		action_tv_important_2.setOnClickListener(this);
		action_tv_suoshu_2 = (TextView) findViewById(R.id.action_tv_suoshu_2);
		action_tv_suoshu_2.setOnClickListener(this);
		// In the leader case the label shows the passed targetName. Otherwise it joins the names
		// of the selected ids with ';'; for example, one selected target named Sales gives
		// "Sales;".
		if(leaderId!=-999&&leaderId==mUser.getId()&&leaderId!=userId)
		{
			action_tv_suoshu_2.setText(targetName);
		}else
		{
			if(targetlistSelectId!=null&&targetlistSelectId.size()>0)
			{
				String temp = "";
				for(int i = 0;i<targetlistSelectId.size();i++)
					{
						temp=temp+targetGroupSessionManager.getTargetById(targetlistSelectId.get(i)).name+";";
					}
				action_tv_suoshu_2.setText(temp);
			}else
			{
				action_tv_suoshu_2.setText("");
			}
		}
		
		// initData appends to the name lists without clearing them first.
		initData();
	}

	/**
	 * 初始化其他trait
	 */
	@Override
	protected void init() {

		Constants.myImei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		targetGroupSessionManager = BaseApplication
				.getTargetGroupSessionManager();
		actionGroupSessionManager=BaseApplication.getActionGroupSessionManager();
		// mUser must be set before initView, because every leader check calls mUser.getId().
		mUser = userSessionManager.getUser();
		userGroups = userGroupSessionManager.getGroupList();
		targets = targetGroupSessionManager.getTargetList();
		actions=actionGroupSessionManager.getActionList();
		currentTargetId = getIntent().getIntExtra("targetId", -999);
		// A fresh list each time init runs, holding the preselected target or nothing.
		targetlistSelectId = new ArrayList<Integer>();
		if(currentTargetId != -999)
		{
			targetlistSelectId.add(currentTargetId);
		}

		// Gives one flag per target, true only for currentTargetId. For example, target ids [3, 5,
		// 8] with currentTargetId 5 give [false, true, false]; with -999 every flag is false.
		intList.clear();
		for (int i = 0; i < targets.size(); i++) {
			if(currentTargetId != -999)
			{
				if (targets.get(i).id==currentTargetId) {
					intList.add(true);
				} else {
					intList.add(false);
				}
			}else
			{
				intList.add(false);
			}
			
		}
		// Called last because initView reads the state set above.
		initView();
	}

	// 时间选择联动
	private void initTimeDialog(TextView action_begin_time)
			throws ParseException {
		// Shows the calendar dialog. Its confirm button collects the chosen ranges into startTime
		// and endTime and shows their count in the begin-time label.
		RelativeLayout calendarLayout = (RelativeLayout) LayoutInflater.from(
				this).inflate(R.layout.dialog_calendar, null);
		ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		ad.show();
		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		// The dialog is as wide as the display minus one sixth; a 1080 px display gives 1080 - 180
		// = 900 px. The attributes can only be changed after show(), because getWindow is read
		// after it.
		params.width = getWindowManager().getDefaultDisplay().getWidth()
				- getWindowManager().getDefaultDisplay().getWidth() / 6;

		ad.getWindow().setAttributes(params);
		ad.getWindow().setContentView(calendarLayout);
		fzxCalendarView = (FzxCalendarView) calendarLayout
				.findViewById(R.id.calendar);
		// A calendar item click passes that item's begin and end strings. showTimeDialog in mode 1
		// presets the pickers from them and saves the result through updateTime.
		fzxCalendarView
				.setOnItemClickListener(new onFzxItemClickListener() {
					@Override
					public void OnItemClick(String beginTime,
							String endTime) {
						showTimeDialog(1, beginTime, endTime);
					}
				});
		calendarCenter = (TextView) calendarLayout
				.findViewById(R.id.calendarCenter);
		calendarCenter.setText(fzxCalendarView
				.getYearAndmonth());
		calendarLeft = (ImageButton) calendarLayout
				.findViewById(R.id.calendarLeft);
		// The arrow buttons move the calendar by one month and refresh the header from the
		// calendar's own year and month text.
		calendarLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fzxCalendarView.clickLeftMonth();
				calendarCenter.setText(fzxCalendarView
						.getYearAndmonth());
			}
		});
		calendarRight = (ImageButton) calendarLayout
				.findViewById(R.id.calendarRight);
		calendarRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fzxCalendarView.clickRightMonth();
				calendarCenter.setText(fzxCalendarView
						.getYearAndmonth());
			}
		});
		calcendar_query = (Button) calendarLayout
				.findViewById(R.id.query);
			calcendar_query
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both lists are cleared first, so confirming several times never
							// piles up stale ranges.
							startTime.clear();
							endTime.clear();
							if(fzxCalendarView.hasDatSet()){
								allSelectedBeginDataList = fzxCalendarView
										.getBeginTime();
								allSelectedEndDataList = fzxCalendarView
										.getEndTime();
								for (String key : allSelectedBeginDataList.keySet()) {
									Map<Integer, String> dateBeginMap = allSelectedBeginDataList
											.get(key);
									for (Integer intKey : dateBeginMap.keySet()) {
										startTime.add(dateBeginMap
												.get(intKey));
									}
								}
								for (String key : allSelectedEndDataList.keySet()) {
									Map<Integer, String> dateEndMap = allSelectedEndDataList
											.get(key);
									for (Integer intKey : dateEndMap.keySet()) {
										endTime.add(dateEndMap.get(intKey));
									}
								}
								// The label shows the number of ranges; three ranges give "3个时间段".
								action_tv_begintime.setText(startTime.size()+"个时间段");

								ad.cancel();
							}else
							{
								// No time has been set on the calendar yet, so the time dialog
								// opens in mode 0 and the range is added with addTime.
								showTimeDialog(0,null,null);
							}
						}
					});
			calendar_cancel = (Button) calendarLayout
					.findViewById(R.id.cancel);
			calendar_cancel
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ad.cancel();
						}
					});
	}

	/**
	 * judge selects the mode: 0 adds a new range to the calendar, 1 updates the range the user
	 * tapped. beginTime and endTime are only read in mode 1.
	 */
	private void showTimeDialog(final int judge,String beginTime,String endTime) {
		RelativeLayout dialog_time = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_time, null);
		ad_time = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.create();
		ad_time.setCancelable(true);
		ad_time.show();
		WindowManager.LayoutParams params = ad_time.getWindow().getAttributes();
		// Three quarters of the display width; a 1080 px display gives 1080 - 270 = 810 px.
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
		timepicker_query = (Button) dialog_time
				.findViewById(R.id.timepicker_query);
		// If parsing fails, the error is only logged and the pickers keep their default time.
		if(judge==1)
		{
			try {
				Date date1 = sdf.parse(beginTime);
				timepicker_begin.setCurrentHour(date1.getHours());
				timepicker_begin.setCurrentMinute(date1.getMinutes());
				Date date2 = sdf.parse(endTime);
				timePicker_end.setCurrentHour(date2.getHours());
				timePicker_end.setCurrentMinute(date2.getMinutes());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
			timepicker_query.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A range is accepted when the begin hour is before the end hour, or the hours
					// are equal and the begin minute is not after the end minute. So 09:30–09:30
					// passes, while 10:00–09:59 shows the error toast and keeps the dialog open.
					if (timepicker_begin.getCurrentHour() < timePicker_end
							.getCurrentHour()) {
						if(judge==0)
						{
							fzxCalendarView.addTime(
									timepicker_begin.getCurrentHour(),
									timepicker_begin.getCurrentMinute(),
									timePicker_end.getCurrentHour(),
									timePicker_end.getCurrentMinute());
						}else
						{
							fzxCalendarView.updateTime(
									timepicker_begin.getCurrentHour(),
									timepicker_begin.getCurrentMinute(),
									timePicker_end.getCurrentHour(),
									timePicker_end.getCurrentMinute());
						}
						
						ad_time.cancel();
					} else if (timepicker_begin.getCurrentHour() == timePicker_end
							.getCurrentHour()) {
						if (timepicker_begin.getCurrentMinute() <= timePicker_end
								.getCurrentMinute()) {
							if(judge==0)
							{
								fzxCalendarView.addTime(
										timepicker_begin.getCurrentHour(),
										timepicker_begin.getCurrentMinute(),
										timePicker_end.getCurrentHour(),
										timePicker_end.getCurrentMinute());
							}else
							{
								fzxCalendarView.updateTime(
										timepicker_begin.getCurrentHour(),
										timepicker_begin.getCurrentMinute(),
										timePicker_end.getCurrentHour(),
										timePicker_end.getCurrentMinute());
							}
							ad_time.cancel();
						} else {
							showShortToast("设定错误");
						}
					} else {
						showShortToast("设定错误");
					}
				}
			});
			timepicker_cancel = (Button) dialog_time
					.findViewById(R.id.timepicker_cancel);
			timepicker_cancel
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ad_time.cancel();
						}
					});
	}

	// 提前提醒
	private void initWarningTimeDialog(TextView action_tv_warningtime) {
		// The helper writes the chosen reminder text into the label. addAction later pulls the
		// digits out of that text to get remaindTime.
		DialogUtilWarningTimePick warningTimePickDialogUtil = new DialogUtilWarningTimePick(
				this);
		warningTimePickDialogUtil.warningTImePickDialog(action_tv_warningtime);
	}

	// 重要性
	private void initImportantDialog(final TextView action_tv_important) {
		// Reuses the shared select layout with its confirm button hidden, so a row tap both closes
		// the dialog and sets the label.
		RelativeLayout groupSelectLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.dialog_all_select, null);
		ad_important = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.create();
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
		dialog_date_title.setText("选择重要性");
		ok_important = (RelativeLayout) groupSelectLayout
				.findViewById(R.id.query);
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
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Constants.IMPORTANT);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ad_important.cancel();
				// The label gets the exact text from Constants.IMPORTANT, because addAction maps
				// it back to a weight by exact string match.
				action_tv_important.setText(Constants.IMPORTANT[position]);
			}
		});
		list.setAdapter(arrayAdapter);
	}

	// 所属单元
	private void showTargetDialog() {
		// Shows the target picker on the shared select layout. Row clicks change the selection,
		// confirm writes the names into the label, and the footer opens AddTargetActivity.
		RelativeLayout targetSelectLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.dialog_all_select, null);
		ad_target = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.create();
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
		ok_target = (RelativeLayout) targetSelectLayout.findViewById(R.id.query);
		ok_target.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses dismiss rather than cancel so the OnCancelListener below does not run and
				// the selection survives.
				ad_target.dismiss();
				if (targetlistSelectId != null) {
					String temp = "";
					for (int i = 0; i < targetlistSelectId.size(); i++) {
						temp = temp
								+ targetGroupSessionManager.getTargetById(
										targetlistSelectId.get(i)).name + ";";
					}
					action_tv_suoshu_2.setText(temp);
				}
			}
		});
		cancel_target = (RelativeLayout) targetSelectLayout
				.findViewById(R.id.cancel);
		cancel_target.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel empties the selection; the cancel listener below clears the rows and the label.
				ad_target.cancel();
				if (targetlistSelectId != null) {
					targetlistSelectId.clear();
				}
			}
		});
		// Cancel, back and a tap outside leave no target chosen, shown or ticked.
		ad_target.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (targetlistSelectId != null) {
					targetlistSelectId.clear();
				}
				for (int i = 0; i < intList.size(); i++) {
					intList.set(i, false);
				}
				action_tv_suoshu_2.setText("");
			}
		});
		list = (ListView) targetSelectLayout.findViewById(R.id.list);
		list.setDividerHeight(1);
		View footView = LayoutInflater.from(this).inflate(
				R.layout.dialog_listvew_add_view, null);
		add = (LinearLayout) footView.findViewById(R.id.add);
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddActionActivity.this,
						AddTargetActivity.class);
				// Request code 0. The result is recognised in onActivityResult by its resultCode
				// ADD_TARGET, which reloads the targets.
				startActivityForResult(intent, 0);
			}
		});
		tv_list_add = (TextView) footView.findViewById(R.id.tv_list_add);
		tv_list_add.setText("添加目标");
		// The footer is added before setAdapter, as older Android versions require for ListView
		// footers.
		list.addFooterView(footView, null, true);
		targetSelectListAdapter = new TargetSelectListAdapter(this);
		list.setAdapter(targetSelectListAdapter);
		// With four or more targets the list height is fixed at 600 pixels; with fewer rows the
		// layout's own height applies.
		if (targetSelectListAdapter.getCount() >= 4) {
			ViewGroup.LayoutParams reparams = list.getLayoutParams();
			reparams.height = 600;
			list.setLayoutParams(reparams);
		}
	}


	/************************** IO OPERATION ******************************/
	
	/*去除空格的num*/
	public String getNum(String value) {
		// Keeps only the ASCII digits 48–57 ('0'–'9') of the trimmed value, in order. For example,
		// " 15 min " gives "15", and a value with no digits gives "".
		String digits = "";
		String trimmed = value.trim();
		if (trimmed != null && !"".equals(trimmed)) {
			for (int i = 0; i < trimmed.length(); i++) {
				if (trimmed.charAt(i) >= 48 && trimmed.charAt(i) <= 57) {
					digits += trimmed.charAt(i);
				}
			}
		}
		return digits;
	}
	
	/**
	 * Set by addAction and read later by the success callback when it builds cached actions and
	 * alarms.
	 */
	int remaindTime;
	int weight;
	Matcher m;
	/**
	 * 添加行動
	 */
	private void addAction() {
		action_et_name_value = action_et_name.getText().toString();
		String action_tv_begintime_value = action_tv_begintime.getText().toString();
		action_tv_warningtime_value = action_tv_warningtime.getText().toString();
		String action_tv_important_value = action_tv_important_2.getText().toString();
		action_tv_suoshu_2.getText().toString();
		// The name, the begin-time label and the importance are required; the reminder and the
		// target are optional.
		if(action_et_name_value.equals("")||action_tv_begintime_value.equals("")||action_tv_important_value.equals(""))
		{
			showShortToast("请将资料填写完成");
		}else
		{
			weight=0;
			// Maps the importance text to a weight: the "A:" entry gives 0, the "B:" entry gives
			// 1, and any other text gives 2.
			if(action_tv_important_value.equals("A:非常重要，直接实现目标"))
			{
				weight=0;
			}else if(action_tv_important_value.equals("B:重要，对完成目标有帮助"))
			{
				weight=1;
			}else
			{
				weight=2;
			}
				RequestParams params = new RequestParams();
				params.put("sid",userSessionManager.getImei());
				params.put("name", action_et_name_value);
				params.put("startTime", startTime);
				params.put("endTime", endTime);
				params.put("weight", weight);
				// With no target selected, actTarGroupId is left out of the request.
				if(targetlistSelectId!=null&&targetlistSelectId.size()>0)
				{
					if(targetlistSelectId.size()==1)
					{
						params.put("actTarGroupId", targetlistSelectId.get(0));
					}else
					{
						params.put("actTarGroupId", targetlistSelectId);
					}
				}
				if(!action_tv_warningtime_value.equals(""))
				{
					// Removes every non-digit character, so a label like "30 minutes before" gives
					// "30", which is sent as remaindTime 30.
					String  regEx="[^0-9]";   
		            Pattern p = Pattern.compile(regEx);     
		            m = p.matcher(action_tv_warningtime_value);
					String digits = m.replaceAll("").trim();
					// a text without digits (such as "无") means no reminder
					if(!digits.equals(""))
					{
						remaindTime =Integer.parseInt(digits);
						params.put("remaindTime", remaindTime);
					}
				}
				// Sends both ids only in the leader case, the same case that locked the reminder
				// and target fields.
				if(leaderId!=-999&&leaderId==mUser.getId()&&leaderId!=userId)
				{
					params.put("leaderId", leaderId);
					params.put("userId", userId);
				}
				HttpUtil.post("user/createAction", params, newAddActionCallback());
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Fills the name lists from the session's groups and targets, skipping any list that is
		// null.
		if (userGroups != null) {
			for (UserGroup userGroup : userGroups) {
				userGroupName.add(userGroup.getName());
			}
		}
		if (targets != null) {
			for (ActionTargetGroup actionTargetGroup : targets) {
				targetGroupName.add(actionTargetGroup.getName());
			}
		}

	}
	
	private void reLogin() {
		// Logs in again with the stored sid. On code 200 the login callback calls addAction again,
		// which rebuilds the request from the current form.
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei() );
		HttpUtil.post("site/loginByUUID", params,newLoginCallback());
	}

	private JsonHttpResponseHandler newAddActionCallback() {
		// onStart and onFinish show and hide the loading dialog around the request. Both failure
		// paths toast the raw body, which prints "null" when no body came back.
		return new JsonHttpResponseHandler(){

			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在添加...");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				showShortToast(errorResponse+"");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showShortToast(responseString+"");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// Code 200 caches the new actions and reports ADD_ACTION to the caller before
					// finishing; 101 means the session expired and triggers reLogin; any other
					// code toasts "code:msg".
					if (response.getInt("code")==200){
						Log.i("ADDACTION", response+"");
						// In the leader case nothing is cached locally and no alarm is set; the
						// activity only returns its result.
						if(leaderId!=-999&&leaderId==mUser.getId()&&leaderId!=userId)
						{
	
						}else
						{
							// If data or userInfo is missing, getJSONObject throws, the catch
							// below only logs it, and the activity stays open.
							JSONObject userInfo = response.getJSONObject("data").getJSONObject("userInfo");
							int actionId = response.getJSONObject("data").getInt("actionTargetId");
							if(targetlistSelectId!=null&&targetlistSelectId.size()>0)
							{
									for(int i = 0;i<startTime.size();i++ )
									{
										// Gives consecutive ids starting at actionTargetId, one
										// per range. For example, actionId 40 with three ranges
										// gives 40, 41 and 42. Each item is linked to the first
										// selected target.
										ActionTarget actionTarget = new ActionTarget(actionId+i, action_et_name_value, mUser.id, startTime.get(i), endTime.get(i), null, targetlistSelectId.get(0), weight, remaindTime, 0, null, null);
										actionGroupSessionManager.addActionItem(actionTarget);
									}
							}else
							{
							
								for(int i = 0;i<startTime.size();i++ )
									{
										// With no target selected, the items are cached with
										// target id 0.
										ActionTarget actionTarget = new ActionTarget(actionId+i, action_et_name_value, mUser.id, startTime.get(i), endTime.get(i), null, 0, weight, remaindTime, 0, null, null);
										actionGroupSessionManager.addActionItem(actionTarget);
									}
							
							}
							
							// An alarm is only scheduled when a reminder was chosen and its text
							// is not "无".
							if(!action_tv_warningtime_value.equals("")&&!action_tv_warningtime_value.equals("无"))
							{
								SystemUtil.addActionAlarm(AddActionActivity.this,actionId , remaindTime, startTime);
							}
						}
						setResult(Constants.ActivityResult.ADD_ACTION);
						finish();
					}else if(response.getInt("code")==101)
					{
						reLogin();
					}else {
						showShortToast(response.getInt("code")+":"+response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
			}
			
		};
	}
	private JsonHttpResponseHandler newLoginCallback() {
		// Only a code 200 reply leads anywhere, by retrying addAction; failures are just logged.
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
					Log.i("TAG", errorResponse.getInt("code")+":"+errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i("TAG", responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code")==200){
						addAction();
					}else {
						showShortToast(response.getInt("code")+":"+response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
			}
			
		};
	}
	

	/**
	 * Holds views for several list item layouts; the target adapter below uses only the
	 * target_re_item, textview_target and radioButton_target fields.
	 */
	static class ViewHolder {
		TextView textView;
		RadioButton radioButton;
		de.hdodenhof.circleimageview.CircleImageView imageView;
		TextView textview_target;
		ImageView radioButton_target;
		RelativeLayout group_re_item;
		RelativeLayout target_re_item;
	}

	/**
	 * 所属ListView的适配器
	 */
	public class TargetSelectListAdapter extends BaseAdapter {
		/**
		 * The adapter reads the activity's targets and intList directly, so intList must have one
		 * entry per target before the list is shown. Row clicks write back into targetlistSelectId
		 * and intList.
		 */
		private Activity mContext;
		private LayoutInflater inflater;
		String body;

		public TargetSelectListAdapter(Activity context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null targets list shows an empty list instead of throwing.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row view is only inflated when no recycled view is given; the tick icon is set
			// from intList on every call.
			final ViewHolder holder = new ViewHolder();
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.item_list_target, parent,
						false);
			}
			holder.target_re_item = (RelativeLayout) view.findViewById(R.id.target_re_item);
			holder.textview_target = (TextView) view
					.findViewById(R.id.textView_target);
			holder.radioButton_target = (ImageView) view
					.findViewById(R.id.radioButton_target);
			if (intList.get(position)) {
				holder.radioButton_target
						.setImageResource(R.drawable.item_action_active);
			} else {
				holder.radioButton_target
						.setImageResource(R.drawable.item_action_normal);
			}
			
			// Tapping an unticked row makes it the only selection: the ids are cleared, this id is
			// added, every other flag is reset, and the list is redrawn. Tapping a ticked row
			// unticks it and removes its id.
			holder.target_re_item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!intList.get(position)) {
						holder.radioButton_target
								.setImageResource(R.drawable.item_action_active);
						targetlistSelectId.clear();
						targetlistSelectId.add(targets.get(position).getId());
						intList.set(position, true);
						for (int i = 0; i < targets.size(); i++) {
							if (i != position) {
								intList.set(i, false);
							}
						}
						targetSelectListAdapter.notifyDataSetChanged();
					} else {
						holder.radioButton_target
								.setImageResource(R.drawable.item_action_normal);
						// The id is boxed to an Integer so remove(Object) deletes that value
						// rather than treating it as an index.
						Integer i = targets.get(position).getId();
						targetlistSelectId.remove(i);
						intList.set(position, false);
					}
				}
			});
			initView(holder, position);
			return view;
		}

		public void initView(final ViewHolder holder, final int position) {
			// Rows show the name of the target at the same position, matching the flag in intList.
			holder.textview_target.setText(targets.get(position).getName());
		}
	}
}
