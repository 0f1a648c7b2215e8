/*
 * Shows a two-tab screen that swaps a friend-list fragment and a friend-request fragment inside
 * one container. onCreate marks that no chat is active, runs init to store the device id and the
 * session managers, then runs initView to wire the title bar, commit the friend fragment into the
 * container and hide the message badge. onClick restyles the two tab buttons and then, only when
 * the chosen index differs from currentTabIndex, hides the old fragment and adds or shows the new
 * one in one transaction. The request-list and relogin calls post the session id and react to the
 * server's result code.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.fragment.FriendFragment;
import com.ralvelia.business.fragment.FriendRequestFragment;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的好友列表
 */
public class MyFriendListActivity extends BaseOldActivity implements View.OnClickListener {
	private UserSessionManager userSessionManager;// 用户信息
	private UserGroupSessionManager userGroupSessionManager;// 用户群组信息
	private TextView comment_title_content;
	private Button title_my_friend;// 我的好友
	private Button title_my_request;// 好友请求
	private ImageButton common_ib_back;// 返回按钮
	private ImageView common_iv_add;// 添加按钮
	private ImageView title_target_line;
	private ImageView title_action_line;
	/**
	 * Static so other screens can set it; the next tap on the friend tab refreshes fragments[0]
	 * and clears it again.
	 */
	public static boolean isMyFriendRefresh = false;// 好友列表
	public static boolean isMyFriendRequestRefresh = false;// 好友请求列表

	private ExpandableListView myFriendListView;

	private Button[] mTabs;
	private FriendFragment myFriendFragment;
	private FriendRequestFragment myFriendRequestFragment;
	private Fragment[] fragments;
	/**
	 * Index into fragments of the fragment now shown: 0 is the friend list and 1 the request list,
	 * matching the array order built in initView.
	 */
	private int currentTabIndex;
	int index;
	FragmentManager fragmentManager;
	private TextView de_num;
	private int groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friendlist);
		BaseApplication.isTalk = false;
		init();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any started screen returning ACCEPT_FRIEND
		// reloads the request fragment and hides the badge, while INVITE_FRIEND is passed on to
		// this screen's caller before it closes.
		switch (resultCode) {
		case Constants.ActivityResult.ACCEPT_FRIEND:// 刷新好友请求列表
			myFriendRequestFragment.refresh();
			initMessage();
			break;
		case Constants.ActivityResult.INVITE_FRIEND:
			setResult(Constants.ActivityResult.INVITE_FRIEND);
			finish();
			break;
		}
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("我的好友");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		common_iv_add = (ImageView) findViewById(R.id.my_action_iv_add);
		common_iv_add.setOnClickListener(this);
		title_my_friend = (Button) findViewById(R.id.title_my_friend);
		title_my_friend.setOnClickListener(this);
		title_my_request = (Button) findViewById(R.id.title_my_request);
		title_my_request.setOnClickListener(this);
		title_target_line = (ImageView) findViewById(R.id.title_target_line);
		title_action_line = (ImageView) findViewById(R.id.title_action_line);

		myFriendFragment = new FriendFragment();
		myFriendRequestFragment = new FriendRequestFragment();
		fragments = new Fragment[] { myFriendFragment, myFriendRequestFragment };
		fragmentManager = getSupportFragmentManager();
		// The first fragment goes in with replace; the request fragment is only added later by
		// switchFragment, after which both sit in the container and are toggled with hide and
		// show.
		FragmentTransaction transaction = fragmentManager.beginTransaction()
				.replace(R.id.main_fragment_container, myFriendFragment);
		transaction.commit();

		title_my_friend.setSelected(true);
		title_my_request.setTextColor(Color.rgb(0x18, 0xa8, 0x47));
		title_my_request.setTextColor(Color.BLACK);
		title_target_line.setVisibility(View.VISIBLE);
		title_action_line.setVisibility(View.INVISIBLE);
		// Starting on tab 0 means a first tap on the friend tab causes no switch, while a tap on
		// the request tab does.
		index = 0;
		currentTabIndex = index;

		initMessage();
	}

	private void initMessage() {
		// 隐藏消息数提示
		de_num = (TextView) findViewById(R.id.de_num);
		de_num.setVisibility(View.GONE);
	}

	@Override
	protected void init() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// The device id is kept in the shared Constants.myImei field.
		Constants.myImei = tm.getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click but is only committed inside switchFragment, so
		// back, add or a tap on the tab already shown leave it uncommitted.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.common_ib_back:
			setResult(Constants.ActivityResult.UPDATE_FRIEND);
			finish();
			break;
		case R.id.my_action_iv_add:
			startActivity(SearchMemberActivity.class);// 跳转添加我的好友
			break;
		case R.id.title_my_friend:
			// 我的好友
			index = 0;
			title_my_friend.setSelected(true);
			title_my_request.setSelected(false);
			title_my_friend.setTextColor(Color.rgb(0x18, 0xa8, 0x47));
			title_my_request.setTextColor(Color.BLACK);
			title_target_line.setVisibility(View.VISIBLE);
			title_action_line.setVisibility(View.INVISIBLE);
			// Example: when the flag is true, tapping the friend tab calls refresh on fragments[0]
			// and resets the flag, so later taps skip the refresh until it is set again.
			if (isMyFriendRefresh) {
				((FriendFragment) fragments[index]).refresh();
				isMyFriendRefresh = false;
			}
			break;
		case R.id.title_my_request:
			// 好友请求列表
			index = 1;
			title_my_friend.setSelected(false);
			title_my_request.setSelected(true);
			title_my_request.setTextColor(Color.rgb(0x18, 0xa8, 0x47));
			title_my_friend.setTextColor(Color.BLACK);
			title_target_line.setVisibility(View.INVISIBLE);
			title_action_line.setVisibility(View.VISIBLE);
			break;
		}
		// Example: on tab 0, tapping the request tab sets index 1, so fragments[0] is hidden and
		// fragments[1] is added the first time and shown afterwards; tapping it again leaves both
		// indexes at 1 and nothing is switched.
		if (currentTabIndex != index) {
			switchFragment(fragments[currentTabIndex], fragments[index], transaction);
			currentTabIndex = index;
		}
	}

	private void switchFragment(Fragment from, Fragment to, FragmentTransaction transaction) {
		// isAdded picks add on the first visit and show afterwards, so each fragment enters the
		// container once and then keeps its state while hidden.
		if (!to.isAdded()) {
			transaction.hide(from).add(R.id.main_fragment_container, to).commit();

		} else {
			transaction.hide(from).show(to).commit();
		}
	}

	/**
	 * 获取好友请求列表
	 */
	private void getsRequestFriendList() {
		RequestParams params = new RequestParams();
		// The value sent as "sid" is whatever getImei returns from the user session manager.
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("user/getFriendRequest", params, newRequestFriendListCallback());
	}

	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	/*
	 * 获取好友请求列表的回调
	 */
	private JsonHttpResponseHandler newRequestFriendListCallback() {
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":" + errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					// Code 200 means success, 101 means the session was logged out and a login by
					// the same sid is tried, and any other code is shown to the user as code:msg.
					if (response.getInt("code") == 200) {
						Log.i("TAG", "" + response);
						JSONArray requestMembersArray = response.getJSONArray("data");
						Type requestMemberType = new TypeToken<User>() {
						}.getType();
					} else if (response.getInt("code") == 101) {// 下线通知，重新登录
						// reLogin posts the same sid to site/loginByUUID, and its callback runs
						// init again when the server answers 200.
						reLogin();
					} else {
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 重新登录的回调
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":" + errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					// On a 200 reply init runs again, reloading the device id and both session
					// managers from BaseApplication.
					if (response.getInt("code") == 200) {
						init();
					} else {
						// Any code other than 200 is shown to the user as code:msg, in the same
						// form as the request-list callback.
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

}
