/*
 * Runs one chat screen whose mode comes from the launching Intent's data URI: the last path
 * segment selects "private" or "group", and the targetId query parameter becomes the group id.
 * init must run before initView, because initView reads type and the session managers that init
 * sets. In group mode, initUserMember posts a member request. Its callback stores the list, then
 * on first load builds the avatar strip and the two-tab fragment area (initMemberListView, then
 * initMain), or only rebuilds the strip when the refresh flag is set. Results from the group
 * settings and invite screens trigger a reload or close this screen, and a user absent from the
 * returned list leaves the RongIM group and finishes.
 */
package com.ralvelia.business.im.rongyun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.AboutGroupActivity;
import com.ralvelia.business.activity.MyFriendListActivity;
import com.ralvelia.business.base.BaseActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.fragment.GroupProFragment;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.OnReceiveUnreadCountChangedListener;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组聊天模块的Activity
 */
public class ChatActivity extends BaseActivity implements Callback {
	/**
	 * Created in onCreate and used to inflate one item_group_member view per member.
	 */
	private LayoutInflater mInflater;
	// 群组数据对象
	private UserGroup currentUserGroup;
	// 当前tab
	private int currentTabIndex;
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private RelativeLayout common_iv_delete;
	private RelativeLayout group_header_main;
	private ImageView group_iv_shadow;
	private HorizontalScrollView group_scollview;
	private LinearLayout gallery;
	private ImageView group_item_comment;
	private ImageView group_tv_invite;
	private GroupProFragment groupProFragment;
	private GroupTalkFragment groupTalkFragment;
	// fragement集合
	private Fragment[] fragments;
	// 判断tab索引
	private int index;
	FragmentManager fragmentManager;
	/**
	 * Found only in initGroupTalkView, so in private mode it is never assigned.
	 */
	private TextView mUnreadNumView;
	private String mDiscussionId;
	private ConversationType mConversationType;
	/**
	 * Parsed from the targetId query parameter; sent as userGroupId and passed as a string extra
	 * to the settings and invite screens.
	 */
	private int groupId;
	// 群组成员数据对象列表
	private List<User> userList;
	/**
	 * Set by refresh() so the member callback rebuilds only the header; refreshHeader sets it back
	 * to false.
	 */
	private boolean refresh=false;
	// 判断类型
	private String type;
	// 融云内部消息提醒
	public OnReceiveUnreadCountChangedListener mCountListener = new OnReceiveUnreadCountChangedListener() {
		@Override
		public void onMessageIncreased(int count) {
			// Worked cases: 0 hides the badge, 5 shows "5", and 150 shows the fixed text "123".
			if (count == 0) {
				mUnreadNumView.setVisibility(View.GONE);
			} else if (count > 0 && count < 100) {
				mUnreadNumView.setVisibility(View.VISIBLE);
				mUnreadNumView.setText(count + "");
			} else {
				mUnreadNumView.setVisibility(View.VISIBLE);
				mUnreadNumView.setText("123");
			}
		}
	};
	// group数据对象单例类
	private UserGroupSessionManager userGroupSessionManager;
	// user数据对象单例类
	private UserSessionManager userSessionManager;
	// 群主标识ImageView对象
	ImageView group_leader;
	//标记融云id
	private String targetId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: init fills type, groupId and the session managers before initView
		// reads them; initData has no body.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mInflater = LayoutInflater.from(this);
		init();
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Branches on resultCode, not requestCode, because both child screens are started with
		// requestCode 0.
		switch (resultCode) {
		case Constants.ActivityResult.UPDATE_GROUP:
			refresh();
			break;
		case Constants.ActivityResult.DELETE_GROUP:
			// Passes the delete result on to this screen's own caller before closing.
			setResult(Constants.ActivityResult.DELETE_GROUP);
			finish();
			break;
		case Constants.ActivityResult.INVITE_FRIEND:
			// initMain reads isTalk to open the profile tab (false) or the conversation tab (true)
			// the next time it runs, and sets it back to true itself.
			BaseApplication.isTalk = false;
			refresh();
			break;
		}
	}

	/**
	 * 数据刷新
	 */
	private void refresh() {
		// Sends the next member response to refreshHeader instead of recreating the fragments.
		refresh=true;
		initUserMember();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		// Initial title from the "title" query parameter; refreshHeader later replaces it with the
		// group name and member count.
		comment_title_content
				.setText(getIntent().getData().getQueryParameter("title"));
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		common_iv_delete = (RelativeLayout) findViewById(R.id.common_iv_delete);
		group_header_main = (RelativeLayout) findViewById(R.id.group_re_main);
		group_iv_shadow = (ImageView) findViewById(R.id.group_iv_shadow);
		// Any other type value leaves the header as laid out and loads no fragment.
		if (type.equals("private"))
			initSingleTalkView();
		else if (type.equals("group"))
			initGroupTalkView();
	}

	/**
	 * 设置一对一聊天的页面UI
	 */
	private void initSingleTalkView() {
		// Private mode hides the group header and delete button, shows GroupTalkFragment alone and
		// makes no member request.
		common_iv_delete.setVisibility(View.INVISIBLE);
		group_header_main.setVisibility(View.GONE);
		group_iv_shadow.setVisibility(View.GONE);
		groupTalkFragment = new GroupTalkFragment();
		// 导入fragment
		fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction()
				.replace(R.id.main_fragment_container, groupTalkFragment);
		transaction.commit();
	}

	/**
	 * 设置群组聊天页面UI
	 */
	private void initGroupTalkView() {
		mUnreadNumView = (TextView) findViewById(R.id.de_num);
		common_iv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AboutGroupActivity's result comes back through onActivityResult as UPDATE_GROUP
				// or DELETE_GROUP.
				Intent intent = new Intent(ChatActivity.this,
						AboutGroupActivity.class);
				intent.putExtra("groupId", groupId + "");
				startActivityForResult(intent, 0);
			}
		});
		// Members load asynchronously; the fragments are created only after the response arrives.
		initUserMember();
	}

	/**
	 * 从服务器异步获取群组成员
	 */
	private void initUserMember() {
		RequestParams params = new RequestParams();
		// A server code of 101 leads to reLogin, which repeats this request after a successful
		// login.
		params.put("sid", userSessionManager.getImei());
		params.put("userGroupId", groupId);
		HttpUtil.post("userGroup/listUserMember", params, newGroupMemberCallback());
	}

	/**
	 * 重新登陆
	 */
	protected void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// On code 200, newLoginCallback calls initUserMember again; the refresh flag is untouched,
		// so the retried response takes the same branch.
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	private void initMemberListView() {
		// 图片展示区控件
		gallery = (LinearLayout) findViewById(R.id.id_gallery);
		// Clearing first keeps repeated calls from duplicating avatars.
		gallery.removeAllViews();
		group_tv_invite = (ImageView) findViewById(R.id.group_tv_invite);
		group_tv_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this,
						MyFriendListActivity.class);
				intent.putExtra("groupId", groupId + "");
				startActivityForResult(intent, 0);
			}
		});
		// Each member gets an inflated item whose photo Picasso loads from userPhotoUrl plus the
		// photo name, else the default drawable.
		for (int i = 0; i < userList.size(); i++) {
			// 将头像存入控件
			View target_view = mInflater.inflate(R.layout.item_group_member,
					gallery, false);
			CircleImageView circleImageView = (CircleImageView) target_view
					.findViewById(R.id.group_photo);
			if (userList.get(i).getPhoto() != null) {
				Picasso.with(this)
						.load(BaseApplication.userPhotoUrl
								+ userList.get(i).getPhoto()).fit()
						.centerCrop().into(circleImageView);
			} else
				circleImageView.setImageResource(R.drawable.common_photo);

			// Final copy of i so the click listener can read the member.
			final int j = i;
			target_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					//查看群组个人信息
					if (currentTabIndex != 1) {
						// Passes the tapped member's id to the profile fragment for display.
						if(fragments[0]!=null)
							 ((GroupProFragment) fragments[0])
							 .refreshUserTarget(userList.get(j).id);
					}
				}
			});
			// Compares the member id with the group's owner id; only a match shows the badge.
			if (userList.get(i).id == currentUserGroup.userId) {
				group_leader = (ImageView) target_view
						.findViewById(R.id.group_leader);
				group_leader.setVisibility(View.VISIBLE);
			}
			gallery.addView(target_view);
			// 融云更新用户信息缓存
			RongIM.getInstance().refreshUserInfoCache(
					new UserInfo(userList.get(i).id + "", userList.get(i)
							.name, Uri.parse(BaseApplication.userPhotoUrl
							+ userList.get(i).photo)));
		}
		//初始化群组聊天页面的ui和数据
		initMain();
	}

	/**
	 * 刷新群组圈数据
	 */
	private void refreshHeader() {
		// For example, group "Team" with 5 members shows "Team(5)".
		comment_title_content.setText(currentUserGroup.getName() + "("
				+ userList.size() + ")");
		gallery.removeAllViews();
		for (int i = 0; i < userList.size(); i++) {
			View target_view = mInflater.inflate(R.layout.item_group_member,
					gallery, false);
			CircleImageView circleImageView = (CircleImageView) target_view
					.findViewById(R.id.group_photo);
			// Stricter than initMemberListView: the placeholder text and an empty string also fall
			// back to the default avatar.
			if (userList.get(i).getPhoto() != null
					&& !userList.get(i).getPhoto().equals("未命名")
					&& !userList.get(i).getPhoto().equals("")) {
				Picasso.with(this)
						.load(BaseApplication.userPhotoUrl
								+ userList.get(i).getPhoto()).fit()
						.centerCrop().into(circleImageView);
			} else
				circleImageView.setImageResource(R.drawable.common_photo);

			final int j = i;
			target_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (currentTabIndex != 1)
						((GroupProFragment) fragments[0])
								.refreshUserTarget(userList.get(j).id);
				}
			});
			if (userList.get(i).id == currentUserGroup.userId) {
				group_leader = (ImageView) target_view
						.findViewById(R.id.group_leader);
				group_leader.setVisibility(View.VISIBLE);
			}
			gallery.addView(target_view);
			// 融云更新用户信息缓存
			RongIM.getInstance().refreshUserInfoCache(
					new UserInfo(userList.get(i).id + "", userList.get(i)
							.name, Uri.parse(BaseApplication.userPhotoUrl
							+ userList.get(i).photo)));
		}
		// Reset so a later response that no refresh() call preceded goes to initMemberListView.
		refresh = false;
	}

	/**
	 * 初始化群组页面数据
	 */
	private void initMain() {
		// Array positions match the values of index and currentTabIndex.
		fragments = new Fragment[2];
		fragmentManager = this.getSupportFragmentManager();
		group_item_comment = (ImageView) findViewById(R.id.group_item_comment);
		groupProFragment = new GroupProFragment();
		groupTalkFragment = new GroupTalkFragment();
		ConversationFragment conversationFragment = new ConversationFragment();
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon().appendPath("conversation").appendPath(type)
				.appendQueryParameter("targetId", groupId + "").build();
		conversationFragment.setUri(uri);
		fragments[0] = groupProFragment;
		fragments[1] = conversationFragment;
		if (BaseApplication.isTalk) {
			index = 1;
			group_item_comment.setImageResource(R.drawable.group_record);
			// 默认加载fragment
			FragmentTransaction transaction = fragmentManager.beginTransaction()
					.replace(R.id.main_fragment_container, conversationFragment);
			transaction.commit();
			currentTabIndex = index;
		} else {
			index = 0;
			group_item_comment.setImageResource(R.drawable.group_item_talk);
			// 默认加载fragment
			FragmentTransaction transaction = fragmentManager.beginTransaction()
					.replace(R.id.main_fragment_container, groupProFragment);
			transaction.commit();
			currentTabIndex = index;
		}
		// Later loads default to the conversation tab until an INVITE_FRIEND result clears the
		// flag.
		BaseApplication.isTalk = true;
		group_item_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips index between 0 and 1 and swaps the icon to match.
				if (index == 0) {
					index = 1;
					group_item_comment
							.setImageResource(R.drawable.group_record);
				} else {
					index = 0;
					group_item_comment
							.setImageResource(R.drawable.group_item_talk);
				}
				// A new transaction is needed per click because a committed transaction cannot be
				// reused.
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				if (currentTabIndex != index) {
					switchFragment(fragments[currentTabIndex],
							fragments[index], transaction);
					currentTabIndex = index;
				}
			}
		});
		Handler handler = new Handler();
		// 延迟注册融云的未读消息监听
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
						mCountListener, Conversation.ConversationType.GROUP);
			}
		}, 500);
	}

	private void switchFragment(Fragment from, Fragment to,
			FragmentTransaction transaction) {
		// The first time a fragment is shown it is added to the container; afterwards fragments
		// are hidden and shown, not recreated, so they keep their state.
		if (!to.isAdded()) {
			transaction.hide(from).add(R.id.main_fragment_container, to)
					.commit();
		} else {
			transaction.hide(from).show(to).commit();
		}
	}

	/**
	 * 群组成员列表异步请求回掉
	 * 
	 * @return
	 */
	private JsonHttpResponseHandler newGroupMemberCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				// Closes the dialog opened in onStart on both success and failure.
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				// 显示等待框
				showLoadingDialog("正在加载...");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// 判断请求是否成功
					if (response.getInt("code") == 200) {
						Log.i("TAG", response + "");
						// 如果请求为空则捕获异常
						JSONArray memberJsonArray = response
								.getJSONArray("data");
						// TypeToken keeps the generic ArrayList<User> type so Gson builds User
						// objects.
						Type userListType = new TypeToken<ArrayList<User>>() {
						}.getType();
						List<User> userListTemp = gson.fromJson(
								memberJsonArray.toString(), userListType);
						userList = userListTemp;
						// 存入本地群组数据对象单例类
						userGroupSessionManager.addGroupMember(groupId,
								userList);
						// 判断是否是刷新数据
						if (refresh) {
							refreshHeader();
						} else {
							initMemberListView();
						}
						// Rebuilt from the current member ids on each response, then checked for
						// the logged-in user's id.
						intList.clear();
						for (int i = 0; i < userList.size(); i++) {
							intList.add(userList.get(i).id);
						}
						if (!intList.contains(userSessionManager
								.getId())) {
							// 当前用户已不在群组中，退出融云群组
							leaveRongYun();
						}
					} else if (response.getInt("code") == 101) {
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
	 * Reused holder of member ids, filled only by the member callback.
	 */
	List<Integer> intList = new ArrayList<Integer>();

	/**
	 * 退出融云提示
	 */
	private void leaveRongYun() {
		// 退出融云群组后提示并关闭页面
		RongIM.getInstance()
				.getRongIMClient()
				.quitGroup(
						Integer.parseInt(getIntent().getData()
								.getQueryParameter("targetId")) + "",
						new RongIMClient.OperationCallback() {
							@Override
							public void onSuccess() {
								showShortToast("你已经不在该组或者你已被移出");
								finish();
							}

							@Override
							public void onError(
									RongIMClient.ErrorCode errorCode) {
							}
						});

	}

	/**
	 * 重新登陆的异步回掉函数
	 * 
	 * @return
	 */
	protected JsonHttpResponseHandler newLoginCallback() {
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
					Throwable error, JSONObject errorResponse) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable e) {
				Log.i("TAG", errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getInt("code") == 200) {
						// Only code 200 repeats the member load.
						initUserMember();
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

	private void initData() {

		
	}

	@Override
	protected void init() {
		
		type = getIntent().getData().getLastPathSegment();
		userSessionManager = BaseApplication.getUserSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		// Integer.parseInt throws NumberFormatException if targetId is missing or not numeric.
		groupId = Integer.parseInt(getIntent().getData().getQueryParameter(
				"targetId"));
		// Reads the group data from the group session manager.
		currentUserGroup = userGroupSessionManager.getUserGroupById(groupId);
	}
}
