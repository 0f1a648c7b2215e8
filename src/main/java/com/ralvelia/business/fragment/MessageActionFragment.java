/*
 * Builds a message screen with two collapsible lists: action reminders computed on the device, and
 * praise notices loaded from the server. initData fills both and runs at creation, on every pull
 * refresh and after a successful relogin. Reminders come from the cached action list, with minutes
 * left to each action's reminder point. Praise notices come from user/getActionPraises, where each
 * praise is matched to a name through the userInfo map. The isDianzan flag ties the relogin
 * handler to the pull-refresh spinner, so the spinner stops once the relogin result is known.
 */
package com.ralvelia.business.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralvelia.business.R;
import com.ralvelia.business.adapter.MessageListAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetFragment;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.Message;
import com.ralvelia.business.model.Praise;
import com.ralvelia.business.model.net.SimpleUserAction;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.helper.ViewUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActionFragment extends BaseNetFragment {

	private RelativeLayout message_action;
	private ImageView action_arrow;
	private ListView refreshAction;

	// 点赞
	private RelativeLayout message_dianzan;
	private ImageView dianzan_arrow;
	private ListView refreshDianZan;
	private MessageListAdapter actionListAdapter;
	private MessageListAdapter dainzanListAdapter;
	// 下拉刷新
	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Set when the praise request gets code 101; while true, onFinish leaves the spinner running,
	 * and the handler clears it and either reloads or stops the spinner.
	 */
	private boolean isDianzan = false;
	private boolean isRequest = false;

	// ActionList数据
	private List<ActionTarget> actionList;
	// 行动条目是否隐藏
	private boolean isActionHide = true;
	// 点赞条目是否隐藏
	private boolean isDianzanHide = true;

	// 提醒列表
	private List<Message> actionMessageList = new ArrayList<Message>();
	// 点赞列表
	private List<Message> dianZanMessageList = new ArrayList<Message>();
	// 请求列表
	private List<Message> requestMessageList = new ArrayList<Message>();

	// 记录距离提醒时间的分钟数
	private List<Integer> fenzhong = new ArrayList<Integer>();

	// 用户信息与点赞列表
	private Map<Integer, SimpleUserAction> userInfo = new HashMap<Integer, SimpleUserAction>();

	/**
	 * Starts empty so the size check in onSuccess works before any response; a response without
	 * praiseList keeps the previous contents.
	 */
	private List<Praise> praiseList = new ArrayList<Praise>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_action,
				container, false);
		// init runs first so mHandler exists before initView ends by starting the first load.
		init();
		initView(rootView);
		return rootView;
	}

	private void init() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case Constants.HandlerMsg.ReLoginSuccess:
					isDianzan = false;
					isRequest = false;
					initData();
					break;
				case Constants.HandlerMsg.ReLoginFailed:
					isDianzan = false;
					isRequest = false;
					mPullRefreshScrollView.onRefreshComplete();
					showShortToast("网络状态异常");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private void initView(View v) {
		action_arrow = (ImageView) v.findViewById(R.id.action_arrow);
		dianzan_arrow = (ImageView) v.findViewById(R.id.dianzan_arrow);
		refreshAction = (ListView) v.findViewById(R.id.refreshaction);
		refreshDianZan = (ListView) v.findViewById(R.id.refreshdianzan);

		// Both adapters start with no list and get their rows from setMessageList in the load
		// methods.
		actionListAdapter = new MessageListAdapter(getActivity(), null);
		dainzanListAdapter = new MessageListAdapter(getActivity(), null);

		// 设置adapter
		refreshAction.setAdapter(actionListAdapter);

		refreshDianZan.setAdapter(dainzanListAdapter);

		// Both hide flags start true, so the two lists open collapsed with the up arrow; the click
		// listeners below flip the same flags.
		if (isActionHide) {
			// 隐藏
			action_arrow.setImageResource(R.drawable.arrow_up);
			refreshAction.setVisibility(View.GONE);
		} else {
			action_arrow.setImageResource(R.drawable.arrow_down);
			refreshAction.setVisibility(View.VISIBLE);
		}

		if (isDianzanHide) {
			// 隐藏
			dianzan_arrow.setImageResource(R.drawable.arrow_up);
			refreshDianZan.setVisibility(View.GONE);
		} else {
			dianzan_arrow.setImageResource(R.drawable.arrow_down);
			refreshDianZan.setVisibility(View.VISIBLE);
		}

		mPullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"" + DateUtil.dateToStrLong(DateUtil.getNowDate()));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("加载完成");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
				"正在加载");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("下拉加载");
		// Refresh is only allowed by pulling down from the top.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						initData();
					}
				});
		message_action = (RelativeLayout) v.findViewById(R.id.message_action);

		message_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap flips the flag and keeps the arrow icon and the list's visibility in
				// step with it.
				if (isActionHide) {
					isActionHide = false;
					action_arrow.setImageResource(R.drawable.arrow_down);
					refreshAction.setVisibility(View.VISIBLE);
					// 展开
				} else {
					isActionHide = true;
					action_arrow.setImageResource(R.drawable.arrow_up);
					refreshAction.setVisibility(View.GONE);
					// 隐藏
				}
			}
		});

		message_dianzan = (RelativeLayout) v.findViewById(R.id.message_dianzan);
		message_dianzan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDianzanHide) {
					isDianzanHide = false;
					dianzan_arrow.setImageResource(R.drawable.arrow_down);
					refreshDianZan.setVisibility(View.VISIBLE);
				} else {
					isDianzanHide = true;
					dianzan_arrow.setImageResource(R.drawable.arrow_up);
					refreshDianZan.setVisibility(View.GONE);
				}
			}
		});

		initData();
	}

	/**
	 * The reminder part completes at once from cached data; only the praise part waits on the
	 * network and ends the spinner.
	 */
	private void initData() {
		// 行动提醒
		initActionData();
		// 点赞通知
		initDianZanData();
	}

	private void initActionData() {

		actionList = BaseApplication.getActionGroupSessionManager()
				.getActionList();
		// Both lists are cleared first so a refresh rebuilds them instead of appending duplicates.
		actionMessageList.clear();
		fenzhong.clear();

		if (actionList != null) {

			for (int i = 0; i < actionList.size(); i++) {
				long diff = 0;
				// A recordTime of "0" leaves diff at 0, so that action never yields a reminder.
				if (!actionList.get(i).recordTime.equals("0")) {

					// diff is the time until the reminder point: startTime minus remaindTime
					// minutes minus now. For example, start 10:00, remaindTime 15, now 9:30 gives
					// 900000 ms, shown as 15 minutes; at 9:50 diff is negative and nothing is
					// added.
					diff = DateUtil.strToDateLong(actionList.get(i).startTime)
							.getTime()
							- actionList.get(i).remaindTime * 60 * 1000
							- DateUtil.getNowDate().getTime();
				}

				Message message = null;
				// Only actions with status 0 and a reminder point still in the future produce a
				// row.
				if (actionList.get(i).status == 0) {

					if (diff > 0) {
						if (diff > 0) {
							// Integer division truncates toward zero, so 90000 ms becomes 1
							// minute.
							fenzhong.add((int) (diff / 60 / 1000));
							message = new Message(
									0,
									actionList.get(i).id,
									actionList.get(i).name,
									"该行动将在"
											+ (int) ((diff / 60) / 1000)
											+ "分钟后提醒");
							actionMessageList.add(message);
						}
					}
				}

			}
		}

		// The adapter is reset even when the list is empty, so old rows disappear.
		actionListAdapter.setMessageList(actionMessageList);
		actionListAdapter.notifyDataSetChanged();
		if (actionMessageList.size() > 0) {
			// The list is resized from its rows only when there is at least one row.
			ViewUtil.setListViewHeightBasedOnChildren(refreshAction);
		}
	}

	private void initDianZanData() {
		// Cleared before the request, so on failure or a non-200 code the praise list stays empty.
		dianZanMessageList.clear();
		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		HttpUtil.post("user/getActionPraises", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						if (!isDianzan) {
							mPullRefreshScrollView.onRefreshComplete();
						}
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

								// Each part of data is read only when present; a missing userInfo
								// keeps the previous map.
								if (!response.getJSONObject("data").isNull(
										"praiseList")) {
									JSONArray praiseArray = response.getJSONObject(
											"data").getJSONArray(
													"praiseList");
									Type praiseListType = new TypeToken<ArrayList<Praise>>() {
									}.getType();
									praiseList = gson.fromJson(
											praiseArray.toString(), praiseListType);
								}
								if (!response.getJSONObject("data").isNull(
										"userInfo")) {

									JSONObject userInfoObject = response
											.getJSONObject("data").getJSONObject(
													"userInfo");
									// Gson turns the JSON object's string keys into Integer keys
									// so lookups by praise userId work.
									userInfo = gson
											.fromJson(
													userInfoObject.toString(),
													new TypeToken<Map<Integer, SimpleUserAction>>() {
													}.getType());
								}
								if (praiseList.size() > 0) {

									for (int i = 0; i < praiseList.size(); i++) {
										SimpleUserAction user = userInfo
												.get(praiseList.get(i).userId);
										// A praiser missing from userInfo shows as 有人.
										Message message = new Message(1,
												praiseList.get(i).id,
												praiseList.get(i).name, (user != null ? user.name : "有人")
												+ "给您的这个行动点了赞");
										dianZanMessageList.add(message);
									}
								}

								dainzanListAdapter
								.setMessageList(dianZanMessageList);
								dainzanListAdapter.notifyDataSetChanged();
								if (dianZanMessageList.size() > 0) {
									ViewUtil.setListViewHeightBasedOnChildren(refreshDianZan);
								}
							} else if (response.getInt("code") == 101) {
								// Keeps the spinner running through relogin; the handler clears
								// the flag and completes or reloads.
								isDianzan = true;
								relogin();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Posts sid with an empty groupId and shows the raw JSON response in a toast, without parsing
	 * it or filling requestMessageList.
	 */
	private void initRequestData() {
		requestMessageList.clear();
		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		params.put("groupId", "");
		HttpUtil.post("user/ListTargetChangeApply", params,
				new JsonHttpResponseHandler() {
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

						showShortToast("" + response);
					}
				});

	}

}
