/*
 * Shows the user's actions for one chosen day, picked from a horizontally scrolling row of radio
 * buttons with one button per day of the month in mCalendar, and arrows that move a month back or
 * forward. mCalendar is the one shared date: the arrows and day buttons change it, the header text
 * reads it, and initActionList posts it as the "date" parameter to user/listTargetActions. Startup
 * runs onCreate, init, initView, then initData, which builds the day row, checks today's button,
 * attaches the adapter and loads today's list. Replies fill MyActionListAdapter, or on code 101
 * set isRelogin and call relogin.
 */
package com.ralvelia.business.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.adapter.MyActionListAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.fragment.MyActionedFragment;
import com.ralvelia.business.fragment.MyActioningFragment;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.helper.SystemUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActionTabActivity extends BaseNetActivity {
	private RelativeLayout common_iv_edit_area;
	private ImageView common_iv_edit;
	private Button[] mButton = new Button[2];
	private ImageView[] mImageView = new ImageView[2];
	private TextView common_title_content;
	private RelativeLayout common_iv_back_area;

	private FragmentManager fragmentManager;
	private LayoutInflater mInflater;
	private Calendar mCalendar;
	private ColorStateList mColors;

	private MyActioningFragment mMyActioningFragment;
	private MyActionedFragment mMyActionedFragment;

	private UserSessionManager mUserSessionManager;

	// 本月日期
	private List<String> dayList = new ArrayList<String>();
	// 本月日期 选择按钮
	private List<RadioButton> items_bt = new ArrayList<RadioButton>();

	// 左右切换箭头
	private ImageView tab_month_left, tab_month_right;

	// 本月日期容器
	private RadioGroup items_tab;
	// 日期内容
	private TextView tab_month_content;
	// 滑动容器
	private HorizontalScrollView menu_tab;

	// 日期选择内边距
	private int mPaddingLeft = 20;
	/**
	 * These padding values are passed straight to setPadding, so they are in pixels, not dp.
	 */
	private int mPaddingTop = 20;
	private int mPaddingRight = 20;
	private int mPaddingBottom = 20;

	// 我的行动列表
	private ListView list_action;
	// 无行动提示信息
	private TextView list_action_sign;
	// 我的行动列表适配器
	private MyActionListAdapter myActionListAdapter;

	private int index = 0;
	private Date dateMonth;

	/**
	 * Set when a list request returns code 101; while it is true, onFinish leaves the loading
	 * dialog showing.
	 */
	private boolean isRelogin = false;
	private Fragment[] fragments = new Fragment[2];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_action_tab);
		// init must run after setContentView because initView looks up views from that layout.
		init();
	}

	@Override
	protected void init() {
		mUserSessionManager = BaseApplication.getUserSessionManager();
		fragmentManager = getSupportFragmentManager();
		mCalendar = Calendar.getInstance();
		mInflater = LayoutInflater.from(this);
		myActionListAdapter = new MyActionListAdapter(this);
		// Called last because initData, reached through initView, attaches myActionListAdapter and
		// reads mCalendar and mInflater's sibling fields set above.
		initView();
	}

	@Override
	protected void initView() {
		common_iv_back_area = (RelativeLayout) findViewById(R.id.common_iv_back_area);
		common_iv_back_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		common_title_content = (TextView) findViewById(R.id.common_title_content);
		common_title_content.setText("我的行动");
		common_iv_edit_area = (RelativeLayout) findViewById(R.id.common_iv_edit_area);
		common_iv_edit_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(AddActionActivity.class, null, 0);				
			}
		});
		common_iv_edit = (ImageView) findViewById(R.id.common_iv_edit);
		common_iv_edit.setImageResource(R.drawable.my_action_add);
		tab_month_content = (TextView) findViewById(R.id.tab_month_content);
		tab_month_left = (ImageView) findViewById(R.id.tab_month_left);
		tab_month_right = (ImageView) findViewById(R.id.tab_month_right);
		items_tab = (RadioGroup) findViewById(R.id.items_tab);
		menu_tab = (HorizontalScrollView) findViewById(R.id.menu_tab);
		mColors = getResources().getColorStateList(
				R.drawable.selector_menu_item_text);
		list_action = (ListView) findViewById(R.id.list_action);
		list_action_sign = (TextView) findViewById(R.id.list_action_sign);
		// Runs after all lookups because initDayList needs mColors, items_tab and menu_tab to be
		// set.
		initData();
	}

	private void initData() {
		tab_month_content.setText(DateUtil.dateToStr(mCalendar.getTime())
				+ " " + DateUtil.getWeek(mCalendar));
		tab_month_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar clamps the day when the month changes (March 31 minus one month gives
				// Feb 28 or 29), and the next line then moves to day 1. The header shows only the
				// date here, and the action list is not reloaded until a day button is tapped.
				mCalendar.add(Calendar.MONTH, -1);
				mCalendar.set(Calendar.DAY_OF_MONTH, 1);
				tab_month_content
						.setText(DateUtil.dateToStr(mCalendar.getTime()));
				initDayList();
			}
		});
		tab_month_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the left arrow but one month forward, again resetting to day 1.
				mCalendar.add(Calendar.MONTH, 1);
				mCalendar.set(Calendar.DAY_OF_MONTH, 1);
				tab_month_content
						.setText(DateUtil.dateToStr(mCalendar.getTime()));
				initDayList();
			}
		});

		initDayList();
		// The button list is zero-based, so on the 15th this checks items_bt.get(14). setChecked
		// does not fire the click listener, so the list is loaded by the explicit call below.
		items_bt.get(mCalendar.get(Calendar.DAY_OF_MONTH) - 1).setChecked(true);
		list_action.setAdapter(myActionListAdapter);
		initActionList();

	}

	// 更新本月日期列表
	private void initDayList() {
		// All three are cleared so that rebuilding after a month change replaces the old buttons
		// instead of adding to them.
		dayList.clear();
		items_tab.removeAllViews();
		items_bt.clear();

		// getActualMaximum gives the real length of the month held in mCalendar, for example 29
		// for February in a leap year and 30 for April.
		for (int i = 0; i < mCalendar.getActualMaximum(Calendar.DATE); i++) {
			dayList.add(String.valueOf(i + 1));
		}

		for (int j = 0; j < dayList.size(); j++) {

			final RadioButton item_tab = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.menu_item, null);
			// Each button is one seventh of the screen width, so seven days are visible at a time.
			item_tab.setWidth(SystemUtil.getScreenWidth(this) / 7);
			item_tab.setTextColor(mColors);

			// A separate calendar works out the weekday of day j+1 without moving mCalendar.
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH), j + 1);

			// The label is the day number over the short weekday name, for example "5" then a
			// newline and the weekday.
			String text = dayList.get(j) + "\n"
					+ DateUtil.getWeekShort(tempCalendar);

			item_tab.setText(text);
			item_tab.setGravity(Gravity.CENTER);
			item_tab.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight,
					mPaddingBottom);
			// A final copy of j is needed for the listener to capture; it hides the field of the
			// same name.
			final int index = j;

			item_tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the day changes; year and month are taken from mCalendar, so the choice
					// stays within the month being shown.
					mCalendar.set(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH), index + 1);
					items_bt.get(index).setChecked(true);
					tab_month_content.setText(DateUtil.dateToStr(mCalendar
							.getTime()) + " " + DateUtil.getWeek(mCalendar));
					initActionList();
				}
			});
			items_tab.addView(item_tab);
			items_bt.add(item_tab);
		}

		// Auto-scroll happens only when the month shown is the current month. It is posted so it
		// runs after the new buttons have been laid out.
		if (mCalendar.getTime().getYear() == DateUtil.getNowDate().getYear()
				&& mCalendar.getTime().getMonth() == DateUtil.getNowDate()
						.getMonth()) {
			menu_tab.post(new Runnable() {

				@Override
				public void run() {
					// Days 1 to 6 fit on the first screen, so no scroll is needed. On the 10th the
					// scroll is 6 button widths, so day 7 is leftmost and day 10 sits fourth of
					// the seven visible.
					if (DateUtil.getNowDate().getDate() > 6) {
						menu_tab.scrollTo(
								SystemUtil.getScreenWidth(
										MyActionTabActivity.this) / 7
										* (DateUtil.getNowDate().getDate() - 4),
								0);
					}
				}
			});
		}

	}

	// 请求我的行动列表
	private void initActionList() {
		RequestParams params = new RequestParams();
		// The session's IMEI is sent as the session id, and the date is the day currently held in
		// mCalendar.
		params.put("sid", mUserSessionManager.getImei());
		params.put("date", DateUtil.dateToStr(mCalendar.getTime()));
		HttpUtil.post("user/listTargetActions", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						// Skipped after a 101 reply so the dialog is not closed while relogin
						// runs.
						if (!isRelogin) 
							dismissLoadingDialog();
						super.onFinish();
					}

					@Override
					public void onStart() {
						// Each request, including ones from day taps, shows the loading dialog
						// until onFinish.
						showLoadingDialog("正在加载...");
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Gson gson = new Gson();
						JSONArray jsonArray;
						try {
							if (response.getInt("code") == 200) { // 获取信息成功
								jsonArray = response.getJSONArray("data");
								// An anonymous TypeToken subclass keeps the generic element type
								// so Gson builds ActionTarget objects rather than maps.
								Type listType = new TypeToken<ArrayList<ActionTarget>>() {
								}.getType();
								ArrayList<ActionTarget> actionList = gson
										.fromJson(jsonArray.toString(),
												listType);
								// An empty result still goes to the adapter so the previous day's
								// rows are cleared, and the "no actions" hint is shown.
								if (actionList.size() == 0) {
									list_action_sign.setVisibility(View.VISIBLE);
									myActionListAdapter.initData(actionList);
									myActionListAdapter.notifyDataSetChanged();
								} else {
									list_action_sign.setVisibility(View.INVISIBLE);
									myActionListAdapter.initData(actionList);
									myActionListAdapter.notifyDataSetChanged();
								}
							} else if (response.getInt("code") == 1000) { // 用户名已注册
								showShortToast("用户名已注册");
							}
							
							else if(response.getInt("code")==101)
							{
								// The flag is set before relogin because onFinish runs after
								// onSuccess and checks it.
								isRelogin = true;
								relogin();//重新登录								
							}
							else {
								// Any other code is shown to the user as "code:msg".
								showShortToast(response.getInt("code") + ":"
										+ response.getString("msg"));
							}
						} catch (JSONException e) {
							// A missing field in the reply is only logged, and the list keeps its
							// previous contents.
							e.printStackTrace();
						}
					}

				});
	}
	

}
