/*
 * Shows the user's target groups in a pull-to-refresh list that reloads when pulled and fetches
 * more when the last item comes into view. init installs a Handler for relogin results and then
 * initView wires the list and makes the first request. Both requests post the session id to the
 * same endpoint: a reload replaces targetList and hands it to the adapter, while a page request
 * sends the smallest id held as maxId and appends the reply. On server code 101 the matching
 * relogin flag is set before relogin runs, and the handler reads that flag to repeat the reload or
 * the page request once login succeeds.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.adapter.MyTargetListAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的目标
 */
public class MyTargetActivity extends BaseNetActivity {
	private TextView common_title_content;
	private RelativeLayout common_iv_back_area;// 返回按钮区域
	private ImageView common_iv_edit;// 右上角编辑区域
	private PullToRefreshListView mPullRefreshListView;
	private MyTargetListAdapter myTargetListAdapter;
	/**
	 * Set when a reload got code 101; it keeps onFinish from ending the refresh indicator and
	 * tells the handler to run initData again after login.
	 */
	private boolean isReloginRefresh = false;// 重新登录，以便于重新请求数据
	/**
	 * Set when a page request got code 101; it keeps onFinish from ending the indicator and tells
	 * the handler to run initLoadData again after login.
	 */
	private boolean isReloginLoad = false;// 重新登录，以便于重新请求数据
	/**
	 * Guards against overlapping page requests; set just before the request is posted and cleared
	 * in its onFinish.
	 */
	private boolean isLoadingMore = false;// 正在请求更多的数据
	private ArrayList<ActionTargetGroup> targetList = new ArrayList<ActionTargetGroup>();// 我的所有目标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_target);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A deleted or changed target would otherwise still show, so both results lead to a full
		// reload from the server.
		switch (resultCode) {
		case Constants.ActivityResult.DELETE_TARGET:
			initData();
			break;
		case Constants.ActivityResult.UPDATE_TARGET:
			initData();
			break;
		}
	}

	@Override
	protected void init() {

		// Built before initView so the handler is in place before the first initData request can
		// lead to a relogin.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.HandlerMsg.ReLoginSuccess:// 重新登录成功
					// The reload flag is checked first, so if both flags are set only initData
					// runs and isReloginLoad stays set until the next success message.
					if (isReloginRefresh) {
						isReloginRefresh = false;
						initData();// 请求数据
					} else if (isReloginLoad) {
						isReloginLoad = false;
						initLoadData();// 请求更多的数据
					}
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
		initView();
	}

	@Override
	protected void initView() {
		common_title_content = (TextView) findViewById(R.id.common_title_content);
		common_title_content.setText("我的目标");
		common_iv_back_area = (RelativeLayout) findViewById(R.id.common_iv_back_area);
		common_iv_back_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		common_iv_edit = (ImageView) findViewById(R.id.common_iv_edit);
		common_iv_edit.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling works only from the top; further pages come from the last-item listener instead
		// of a pull from the end.
		mPullRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		myTargetListAdapter = new MyTargetListAdapter(this);
		mPullRefreshListView.setAdapter(myTargetListAdapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 请求更多内容
				initLoadData();
				
			}
		});
		initData();
	}

	/**
	 * 获取我的目标
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		HttpUtil.post("user/SearchTargetGroups", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				if (!isReloginRefresh) {// 不是重新登录的刷新不去停止更新，否则影响重新登录的刷新
					mPullRefreshListView.onRefreshComplete();
				}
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
					if (response.getInt("code") == 200) {
						// 请求成功
						JSONArray targetListJsonArray = response.getJSONArray("data");
						Type targetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {
						}.getType();
						// Replaces targetList with the server's reply, so pages appended earlier
						// by initLoadData are dropped on every reload.
						targetList = gson.fromJson(targetListJsonArray.toString(), targetListType);
						myTargetListAdapter.setData(targetList);// 添加数据
						myTargetListAdapter.notifyDataSetChanged();// 刷新
					} else if (response.getInt("code") == 101) {// 如果是下线通知，重新登录
						isReloginRefresh = true;
						relogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取更多的数据
	 */
	private void initLoadData() {
		// While a load-more is under way the same page is not asked for again.
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		// Example: ids 12, 7 and 9 give minId 7, which is sent as maxId; with an empty list no
		// maxId is sent and the request matches the one initData makes.
		if (targetList != null && !targetList.isEmpty()) {
			int minId = targetList.get(0).id;
			for (int i = 0; i < targetList.size(); i++) {
				if (minId > targetList.get(i).id) {
					minId = targetList.get(i).id;
				}
			}
			params.put("maxId", minId);
		}
		HttpUtil.post("user/SearchTargetGroups", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				// Cleared in onFinish so that success, failure and a relogin all let the next page
				// request through.
				isLoadingMore = false;
				if (!isReloginLoad) {// 不是重新登录的刷新不去停止更新，否则影响重新登录的刷新
					mPullRefreshListView.onRefreshComplete();
				}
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
					if (response.getInt("code") == 200) {
						// isNull(0) is also true for an empty array, so a reply with data [] shows
						// the no-more toast instead of appending.
						if (!response.getJSONArray("data").isNull(0)) {
							JSONArray targetListJsonArray = response.getJSONArray("data");
							Type targetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {
							}.getType();
							List<ActionTargetGroup> tempTargetList = gson.fromJson(
									targetListJsonArray.toString(), targetListType);
							// Appends with no check for duplicates; initLoadData sends no second
							// request with the same maxId while this one is under way.
							targetList.addAll(tempTargetList);
							myTargetListAdapter.notifyDataSetChanged();// 刷新
						} else {
							showShortToast("没有更多了!");
						}
					} else if (response.getInt("code") == 101) {// 如果是下线通知，重新登录
						// The page request is repeated by the handler once relogin reports
						// success, reading minId again from the list held at that time.
						isReloginLoad = true;
						relogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
