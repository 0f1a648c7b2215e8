/*
 * Runs a chat screen opened by a URI: its last path segment picks private or group mode, and its
 * "targetId" and "title" query parameters give the group id and the initial title. onCreate calls
 * init to parse the URI and load session state, then initView, which either shows a single talk
 * fragment (private) or requests the group's member list over HTTP (group). The member callback
 * stores the list, builds or redraws a horizontal strip of member avatars, and on a full build
 * calls initMain, which sets up a profile fragment and a conversation fragment toggled by one
 * button. A server code of 101 triggers a re-login that repeats the member request, and a member
 * list without the signed-in user makes the activity quit the IM group and close.
 */
package com.bk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.rongyun.fragment.GroupTalkFragment;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bkchatactivity extends BaseActivity implements Handler.Callback {
	/**
	 * Parsed from the URI's "targetId" in init; passed as a string extra to both child activities
	 * and used as the conversation target.
	 */
	private int groupId;
	/**
	 * Position in fragments of the fragment now on screen; compared with index to decide whether a
	 * switch is needed.
	 */
	private int currentTabIndex;

	/**
	 * Group cached in the group session manager under groupId; its userId marks the creator's
	 * avatar in the member strip.
	 */
	private UserGroup currentUserGroup;
	
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private RelativeLayout group_header_main;
	private RelativeLayout common_iv_delete;

	private ImageView group_iv_shadow;
	private ImageView group_item_comment;
	private ImageView group_tv_invite;
	private TextView mUnreadNumView;// 右侧回话的消息数量
	ImageView group_leader;

	private String type; // 聊天类型
	private String targetId;// 聊天对象
	private Conversation.ConversationType mConversationType;// 对话类型
	private com.ralvelia.business.rongyun.fragment.GroupTalkFragment groupTalkFragment;
	private GroupProFragment groupProFragment;
	private int index;// 点击交流还是聊天标示
	private LinearLayout gallery;
	private LayoutInflater mInflater;
	private HorizontalScrollView group_scollview;

	FragmentManager fragmentManager;
	private Fragment[] fragments;
	private String mDiscussionId;
	/**
	 * Set by refresh() so the next member response redraws only the header and strip;
	 * refreshHeader sets it back to false.
	 */
	private boolean refresh=false;
	private UserSessionManager userSessionManager;
	/**
	 * Replaced on every successful member response; avatar click listeners look members up by
	 * position at click time, so they read the newest list.
	 */
	private List<User> userList;
	private UserGroupSessionManager userGroupSessionManager;

	
	/**
	 * 融云未读消息数变化的监听，用于更新未读消息条数
	 */
	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
		@Override
		public void onMessageIncreased(int count) {
			// Zero hides the badge, 1 to 99 shows the exact count, and any other value shows the
			// fixed text below.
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
	/**
	 * Ids from the latest member list, cleared and refilled on each response to test whether the
	 * signed-in user is still a member.
	 */
	List<Integer>intList=new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		// Switches on resultCode, not requestCode, because both child activities are started with
		// request code 0.
		switch (resultCode) {
		case Constants.ActivityResult.DELETE_GROUP:
			// Passes the deletion on to this activity's caller before closing.
			setResult(Constants.ActivityResult.DELETE_GROUP);
			finish();
			break;
		case Constants.ActivityResult.UPDATE_GROUP:
			refresh();
			break;
		case Constants.ActivityResult.INVITE_FRIEND:
			// Clearing isTalk makes the profile tab open first if initMain runs again during this
			// reload.
			BaseApplication.isTalk=false;
			refresh();
			break;
		default:
			break;
		}
	}

	private void refresh() {
		// The flag must be set before the request so the callback takes the redraw path.
		refresh=true;
		initUserMember();
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Handles no messages; returning false lets any Handler using this callback fall back to
		// its own handleMessage.
		return false;
	}

	@Override
	protected void initView() {

		comment_title_content = (TextView) findViewById(R.id.comment_title_content);

		// In group mode a later refresh replaces this with the group name and member count.
		comment_title_content.setText(getIntent().getData().getQueryParameter("title"));
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		common_iv_delete = (RelativeLayout) findViewById(R.id.common_iv_delete);
		group_header_main = (RelativeLayout) findViewById(R.id.group_re_main);
		group_iv_shadow = (ImageView) findViewById(R.id.group_iv_shadow);
		// 区分单聊和群聊。
		if (type.equals("private")) {
			initSingleTalkView();
		} else if (type.equals("group")) {
			initGroupTalkView();
		}
	}

	private void initSingleTalkView() {
		// Private mode hides the group header and skips the member request, so the unread listener
		// is never registered.
		common_iv_delete.setVisibility(View.INVISIBLE);
		group_header_main.setVisibility(View.GONE);
		group_iv_shadow.setVisibility(View.GONE);
		groupTalkFragment = new GroupTalkFragment();
		fragmentManager = getSupportFragmentManager();
		// 第一界面将fragment替换成需要显示的fragment
		FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.main_fragment_container,
				groupTalkFragment);
		transaction.commit();
	}

	private void initGroupTalkView() {
		// The badge view is looked up only in group mode, the only path on which initMain
		// registers the unread listener.
		mUnreadNumView = (TextView) findViewById(R.id.de_num);
		common_iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(bkchatactivity.this, AboutGroupActivity.class);
				intent.putExtra("groupId", groupId + "");
				startActivityForResult(intent, 0);
			}
		});
		initUserMember();
	}
	/**
	 * 加载组员名单 */
	private void initUserMember() {
		// Sends the session id from the user session manager and the group id; the reply is
		// handled by newGroupMemberCallback. Called on first display, on refresh and after a
		// successful re-login.
		RequestParams params=new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("userGroupId", groupId);
		HttpUtil.post("userGroup/listUserMember", params, newGroupMemberCallback());
		
	}
	/**
	 * 重新登录用户帐号 */
	protected void reLogin() {
		// On code 200 the login callback repeats the member request.
		RequestParams params=new RequestParams();
		params.put("sid",userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());		
	}

		
	
	/**
	 *聊天组员列表展示 
	 */
	private void initMemberListView() {
		
		gallery = (LinearLayout) findViewById(R.id.id_gallery);
		// Cleared first so repeated builds do not stack duplicate avatars.
		gallery.removeAllViews();

		group_tv_invite = (ImageView) findViewById(R.id.group_tv_invite);
		group_tv_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到从好友列表那里获取好友到群组 --
				Intent intent = new Intent(bkchatactivity.this, MyFriendListActivity.class);
				intent.putExtra("groupId", groupId + "");
				startActivityForResult(intent, 0);
			}
		});

		for (int i = 0; i < userList.size(); i++) {
			final int j=i;
			// Each member gets one inflated item; a non-null photo path is appended to the photo
			// base URL and loaded cropped, otherwise the default image is used.
			View target_view = mInflater.inflate(R.layout.item_group_member, gallery, false);
			CircleImageView circleImageView = (CircleImageView) target_view.findViewById(R.id.group_photo);
			if (userList.get(i).getPhoto() != null) {
				Picasso.with(this)
						.load(BaseApplication.userPhotoUrl + userList.get(i).getPhoto())
						.fit().centerCrop().into(circleImageView);
			} else {
				circleImageView.setImageResource(R.drawable.common_photo);
			}
			// 当组员个体发生点击事件时，刷新组员信息
			target_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap shows that member in the profile fragment, only while the profile tab
					// (index 0) is on screen.
					if (currentTabIndex != 1 && fragments[0]!=null) {
	                   ((GroupProFragment) fragments[0]).refreshUserTarget(userList.get(j).id);       					
					}
				}
			});

			//判断是群创建者--更亮
			if(userList.get(i).id==currentUserGroup.userId){
				group_leader=(ImageView)target_view. findViewById(R.id.group_leader);
				group_leader.setVisibility(View.VISIBLE);
			}
			
			gallery.addView(target_view);
			// 刷新用户缓存
			RongIM.getInstance().refreshUserInfoCache(new UserInfo(
					userList.get(i).id + "",
					userList.get(i).name,
					Uri.parse(BaseApplication.userPhotoUrl + userList.get(i).photo)
					)
					);
		}
		// Runs after every full strip build, so each call recreates both fragments and replaces
		// the container's content.
		initMain();
	}
	
	private void refreshHeader(){
		// For example, a group named "Sales" with 5 members gets the title "Sales(5)".
		comment_title_content.setText(currentUserGroup.getName() + "(" + userList.size() + ")");

		gallery.removeAllViews();

		for (int i = 0; i < userList.size(); i++) {
			View target_view = mInflater.inflate(R.layout.item_group_member, gallery, false);
			CircleImageView circleImageView = (CircleImageView) target_view.findViewById(R.id.group_photo);
			// Unlike the full build, also falls back to the default image when the photo is empty
			// or equals the fixed string checked here.
			if (userList.get(i).getPhoto() != null&&!userList.get(i).getPhoto().equals("未命名")&&!userList.get(i).getPhoto().equals("")) {
				Picasso.with(this)
						.load(BaseApplication.userPhotoUrl + userList.get(i).getPhoto())
						.fit().centerCrop().into(circleImageView);
			} else {
				circleImageView.setImageResource(R.drawable.common_photo);
			}
			// 当个体发生点击事件时，刷新成员信息
			final int j=i;
			target_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentTabIndex != 1) {
						((GroupProFragment) fragments[0]).refreshUserTarget(userList.get(j).id);
					}
				}
			});

			//判断是群创建者
			if(userList.get(i).id==currentUserGroup.userId){
				group_leader=(ImageView)target_view. findViewById(R.id.group_leader);
				group_leader.setVisibility(View.VISIBLE);
			}
			gallery.addView(target_view);
			// 刷新用户缓存
			RongIM.getInstance().refreshUserInfoCache(new UserInfo(
					userList.get(i).id + "",
					userList.get(i).name,
					Uri.parse(BaseApplication.userPhotoUrl + userList.get(i).photo)
					)
					);
		}
		// Does not call initMain, so the current tab and its fragments survive a refresh.
		refresh=false;
		
	}
	
	/**
	 * 初始化群资料和会话两个fragment */
	private void initMain() {
		fragments = new Fragment[2];
		fragmentManager = getSupportFragmentManager();
		group_item_comment = (ImageView) findViewById(R.id.group_item_comment);

		groupProFragment = new GroupProFragment();
		groupTalkFragment = new GroupTalkFragment();
		ConversationFragment conversationFragment=new ConversationFragment();
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type)
				.appendQueryParameter("targetId", groupId + "").build();
		conversationFragment.setUri(uri);
		// Slot 0 is the profile and slot 1 the conversation; index and currentTabIndex are
		// positions in this array.
		fragments[0] = groupProFragment;
		fragments[1] = conversationFragment;
		
		//isTalk为true时直接显示会话页面
		if(BaseApplication.isTalk){
			index=1;
			group_item_comment.setImageResource(R.drawable.group_record);
			FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.main_fragment_container,
					conversationFragment);
			transaction.commit();
			currentTabIndex=index;
			
		}else{
			index=0;
			group_item_comment.setImageResource(R.drawable.group_item_talk);
			// 第一界面将fragment替换成需要显示的fragment
			FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.main_fragment_container,
					groupProFragment);
			transaction.commit();
			currentTabIndex = index;
		}
		// Forced to true afterwards, so later builds open on the conversation unless INVITE_FRIEND
		// clears it again.
		BaseApplication.isTalk=true;
		//聊天和交流切换页面
		group_item_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index and currentTabIndex are always equal between clicks, so flipping index
				// always leads to a switch.
				if (index == 0) {
					index = 1;					
					group_item_comment.setImageResource(R.drawable.group_record);
				} else {
					index = 0;
					
					group_item_comment.setImageResource(R.drawable.group_item_talk);
				}
				// Begun on every click but committed only inside switchFragment.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (currentTabIndex != index) {
					switchFragment(fragments[currentTabIndex], fragments[index], transaction);
					currentTabIndex = index;
				}
			}
		});
		/*
		 * 延迟注册群聊未读消息数的监听 */
		Handler handler = new Handler();
		// Registers the listener for group conversation counts 500 ms after setup.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, Conversation.ConversationType.GROUP);
			}
		}, 500);

	}

	/**
	 * 切换显示的fragment */
	private void switchFragment(Fragment from, Fragment to, FragmentTransaction transaction) {
		// The first visit to a fragment adds it to the container; later visits only hide and show,
		// keeping each fragment's state. The initial fragment was added by replace, so it already
		// counts as added.
		if (!to.isAdded()) {
			transaction.hide(from).add(R.id.main_fragment_container, to).commit();
		} else {
			transaction.hide(from).show(to).commit();
		}
	}

	private void initData() {

	}

	@Override
	protected void init() {
		// The last path segment of the launch URI decides private or group mode in initView.
		type = getIntent().getData().getLastPathSegment();
		userSessionManager=BaseApplication.getUserSessionManager();
		userGroupSessionManager=BaseApplication.getGroupSessionManager();
		// Throws NumberFormatException if "targetId" is not an integer.
		groupId = Integer.parseInt(getIntent().getData().getQueryParameter("targetId"));
		currentUserGroup=userGroupSessionManager.getUserGroupById(groupId);
	}
	/**
	 * 群组成员列表请求的回调 *
	 * @return
	 */
	private JsonHttpResponseHandler newGroupMemberCallback() {
		// The loading dialog is shown on start and dismissed on finish, whatever the outcome.
		return new JsonHttpResponseHandler(){
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在加载...");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					// Code 200 means success, 101 leads to a re-login and retry, and any other
					// code is shown as "code:msg".
					if (response.getInt("code") == 200) {
						Log.i("TAG", "" + response);
						JSONArray memberJsonArray;
						memberJsonArray = response.getJSONArray("data");
						Type userListType = new TypeToken<ArrayList<User>>() {
						}.getType();
						// Gson turns the "data" array into a list of User; the list is also cached
						// in the group session manager under groupId.
						List<User> userListTemp = gson.fromJson(memberJsonArray.toString(), userListType);
						userList = userListTemp;
						userGroupSessionManager.addGroupMember(groupId, userList);
						// Redraws only when refresh() was called and the strip already exists;
						// otherwise it does a full build, including initMain.
						if(refresh&&gallery!=null){
							refreshHeader();
						}else{
							initMemberListView();
						}
						//判断当前用户还属不属于此群
						intList.clear();
						for (int i = 0; i < userList.size(); i++) {
							intList.add(userList.get(i).id);
						}
				        // Runs after drawing; if the signed-in user's id is absent from the list,
				        // the activity leaves the group.
				        if(!intList.contains(userSessionManager.getUser().getId())){
				        	leaveRongYun();
				        }
					} else if(response.getInt("code") == 101) {
						reLogin();
					}else {
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void leaveRongYun() {
		// Quits using the group id parsed again from the URI; success shows a toast and closes the
		// activity, and an error leaves the screen open.
		RongIM.getInstance().getRongIMClient().quitGroup(
				Integer.parseInt(getIntent().getData().getQueryParameter("targetId")) + "", new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				showShortToast("你已经不在该组或者你已被移出");
				finish();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
		
	}

	protected JsonHttpResponseHandler newLoginCallback(){
		// Shows no loading dialog; failures are only logged, code 200 repeats the member request,
		// and other codes are shown as "code:msg".
		return new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				Log.i("TAG", response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
			}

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
				try {
					if (response.getInt("code") == 200) {
						initUserMember();
					}  else{
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
