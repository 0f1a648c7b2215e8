/*
 * Shows one Rong IM conversation: either a private or service chat, or a group chat with a member
 * strip and a second group panel. init makes sure the Rong IM client exists, connecting or
 * reconnecting first when needed. enterFragment then reads type, targetId and title from the
 * intent, builds the conversation fragment and calls initView, which picks the single or group
 * layout. For groups, initUserMember posts to the server, stores the returned members and draws
 * them in initMemberList. That ends in initMainView, which swaps panels using the shared index
 * flag. Results from the invite and group screens reload the members or close the chat.
 */
package com.ralvelia.business.rongyun.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.fragment.GroupProFragment;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.rongyun.api.RongyunConnect;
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
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseNetActivity implements Handler.Callback {
	private String targetId;
	private String type;
	private String title;
	private Fragment talkFragment;
	private ImageButton common_ib_back;
	private FragmentManager fragmentManager;
	/**
	 * After each initMainView call, 0 means the conversation is showing and 1 means the group
	 * panel is showing. Because the first call flips the value set in enterFragment, chats opened
	 * from a URI start on the conversation and chats opened with extras start on the group panel.
	 */
	private int index;
	private RelativeLayout common_iv_delete;
	private TextView comment_title_content;
	private TextView mUnreadNumView;
	private LayoutInflater mInflater;
	private LinearLayout gallery;
	private ImageView group_item_comment;
	private ImageView group_tv_invite;
	private RelativeLayout group_header_main;
	private ImageView group_iv_shadow;
	private HorizontalScrollView group_scollview;
	private GroupProFragment groupFragment = new GroupProFragment();
	private List<User> userList;
	private UserSessionManager mUserSessionManager;
	private ImageView group_leader;
	/**
	 * Set once a 101 reply starts relogin; after that, initUserMember requests neither show nor
	 * dismiss the loading dialog.
	 */
	private boolean isRelogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		init();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, because both child screens are
		// started with request code 0.
		switch (resultCode) {
		case Constants.ActivityResult.INVITE_FRIEND:
			initUserMember();
			break;
		case Constants.ActivityResult.UPDATE_GROUP:
			initUserMember();
			break;
		case Constants.ActivityResult.DELETE_GROUP:
			setResult(Constants.ActivityResult.DELETE_GROUP);
			finish();
			break;
		}
	}

	@Override
	protected void init() {
		fragmentManager = getSupportFragmentManager();
		mUserSessionManager = BaseApplication.getUserSessionManager();
		// With a live client the conversation opens at once; otherwise it opens only from the
		// handler once the connection succeeds.
		if (RongIM.getInstance() != null
				&& RongIM.getInstance().getRongIMClient() != null) {
			Intent intent = getIntent();
			enterFragment(intent);
		} else {
			RongyunConnect rongyunConnect = new RongyunConnect();
			// Assigns the inherited mHandler so the connect helper can report back;
			// initGroupTalkView later assigns another handler for relogin results.
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case Constants.HandlerMsg.RongyunConnectSuccess:
						Intent intent = getIntent();
						enterFragment(intent);
						break;
					case Constants.HandlerMsg.RongyunConnectFail:
						showShortToast("融云服务器出现异常,请尝试重新登录");
						break;
					}
					super.handleMessage(msg);
				}
			};
			// With a saved token only a reconnect is attempted; without one, the full user is
			// passed to connect.
			if(mUserSessionManager.getToken()!=null){
				rongyunConnect.reconnect(mUserSessionManager.getToken(), mHandler);
			}else {
				rongyunConnect.connect(mUserSessionManager.getUser(), mHandler);
			}
			

		}
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText(title);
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
		// Any type other than these three places no fragment in the container.
		if (type.equals("private")
				|| type.equals("app_public_service")) {
			initSingleTalkView();
		} else if (type.equals("group")) {

			// The group must be in the locally stored group list. If it is not, the user quits the
			// Rong IM group, with both callbacks left empty, and the screen closes.
			// Integer.parseInt throws NumberFormatException for a non-numeric targetId.
			if (BaseApplication.getGroupSessionManager().getUserGroupById(
					Integer.parseInt(targetId)) != null) {
				initGroupTalkView();
			} else {
				showShortToast("您尚未在该组，刷新一下组列表确认下吧！");
				RongIM.getInstance().getRongIMClient()
						.quitGroup(targetId, new RongIMClient.OperationCallback() {

							@Override
							public void onSuccess() {

							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {

							}
						});
				finish();
			}

		}

	}

	private void initSingleTalkView() {
		// For one-to-one chats the delete button and group header are hidden before the
		// conversation fragment is placed.
		common_iv_delete.setVisibility(View.INVISIBLE);
		group_header_main.setVisibility(View.GONE);
		group_iv_shadow.setVisibility(View.GONE);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.main_fragment_container, talkFragment);
		transaction.commit();
	}

	private void initGroupTalkView() {
		mInflater = LayoutInflater.from(this);
		mUnreadNumView = (TextView) findViewById(R.id.de_num);

		group_item_comment = (ImageView) findViewById(R.id.group_item_comment);
		group_item_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initMainView();
			}
		});
		gallery = (LinearLayout) findViewById(R.id.id_gallery);
		group_tv_invite = (ImageView) findViewById(R.id.group_tv_invite);
		group_tv_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this,
						MyFriendListActivity.class);
				intent.putExtra("groupId", targetId);
				// onActivityResult acts on the result code the friend list returns.
				startActivityForResult(intent, 0);
			}
		});

		common_iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this,
						AboutGroupActivity.class);
				intent.putExtra("groupId", targetId);
				startActivityForResult(intent, 0);
			}
		});

		// On relogin success the member request is retried; on failure only the dialog is
		// dismissed.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.HandlerMsg.ReLoginSuccess:
					initUserMember();
					break;
				case Constants.HandlerMsg.ReLoginFailed:
					dismissLoadingDialog();
					showShortToast("网络状态异常");
					break;
				}
				super.handleMessage(msg);
			}
		};
		initUserMember();
		

	}

	private void initMainView() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Flips index and swaps panels, using hide and show once a fragment is already added and
		// replace otherwise.
		if (index == 0) {
			index = 1;
			group_item_comment.setImageResource(R.drawable.group_item_talk);
			if (groupFragment == null) {
				groupFragment = new GroupProFragment();
			} else if (groupFragment.isAdded()) {
				transaction.hide(talkFragment).show(groupFragment).commit();
			} else {
				transaction.replace(R.id.main_fragment_container, groupFragment).commit();
			}

		} else {
			index = 0;
			group_item_comment.setImageResource(R.drawable.group_record);
			if (talkFragment != null) {
				if (talkFragment.isAdded()) {
					transaction.hide(groupFragment).show(talkFragment).commit();
				} else {
					transaction.replace(R.id.main_fragment_container, talkFragment).commit();
				}
			}
		}
	}

	private void initMemberList() {
		// Clears the strip first, so a reload after an invite or group update does not duplicate
		// members.
		gallery.removeAllViews();
		for (int i = 0; i < userList.size(); i++) {
			View target_view = mInflater.inflate(R.layout.item_group_member,
					gallery, false);
			CircleImageView circleImageView = (CircleImageView) target_view
					.findViewById(R.id.group_photo);
			// The photo URL is BaseApplication.userPhotoUrl followed by the member's photo path;
			// members without a photo get the default image.
			if (userList.get(i).getPhoto() != null) {
				Picasso.with(ChatActivity.this)
						.load(BaseApplication.userPhotoUrl + userList.get(i).getPhoto())
						.fit().centerCrop().into(circleImageView);
			} else {
				circleImageView.setImageResource(R.drawable.common_photo);
			}
			final int j = i;
			target_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On the conversation panel a tap opens a private chat with that member; on
					// the group panel it points the group fragment at that member's id.
					if (index == 0) {
						RongIM.getInstance()
								.startPrivateChat(
										ChatActivity.this,
										""
												+ userList.get(j).id,
										userList.get(j).name);
					} else {
						if (groupFragment != null) {
							groupFragment.refreshUserTarget((userList.get(j).id));
						}
					}
				}
			});
			// Mark the group owner
			if (userList.get(i).id == BaseApplication
					.getGroupSessionManager()
					.getUserGroupById(Integer.parseInt(targetId)).userId) {
				// The owner is found by comparing each member's id with the userId of the stored
				// group for targetId, and only that member's badge is made visible.
				group_leader = (ImageView) target_view
						.findViewById(R.id.group_leader);
				group_leader.setVisibility(View.VISIBLE);
			}
			gallery.addView(target_view);
			// Caches each member's id, name and photo URI in Rong IM so the conversation can show
			// them.
			RongIM.getInstance().refreshUserInfoCache(
					new UserInfo(userList.get(i).id + "", userList.get(i).name, Uri
							.parse(BaseApplication.userPhotoUrl + userList.get(i).photo)));
		}
		// Runs after every member load, so each reload also flips the panel.
		initMainView();
	}

	private void initUserMember() {
		RequestParams params = new RequestParams();
		// The session IMEI is sent as sid together with the group id.
		params.put("sid", mUserSessionManager.getImei());
		params.put("userGroupId", targetId);
		HttpUtil.post("userGroup/listUserMember", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						// While a relogin is in progress, the dialog is left to the relogin flow.
						if (!isRelogin) {
							dismissLoadingDialog();
						}
						super.onFinish();
					}

					@Override
					public void onStart() {
						if (!isRelogin) {
							showLoadingDialog("正在加载...");
						}
						super.onStart();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						showShortToast("数据刷新失败，请重新登录");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showShortToast("数据刷新失败，请重新登录");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Gson gson = new Gson();
						try {

							// Code 200 carries the member array in data; 101 starts a relogin
							// whose success handler repeats this request; any other code only
							// shows a toast.
							if (response.getInt("code") == 200) {
								JSONArray memberJsonArray = response
										.getJSONArray("data");
								Type userListType = new TypeToken<ArrayList<User>>() {
								}.getType();
								userList = gson.fromJson(
										memberJsonArray.toString(), userListType);
								// The members are also stored in BaseApplication.userList and in the
								// group session manager's member map.
								BaseApplication.userList = userList;
								BaseApplication.getGroupSessionManager().addGroupMember(
										Integer.parseInt(targetId), userList);
								initMemberList();

							} else if (response.getInt("code") == 101) {
								isRelogin = true;
								relogin();
							} else {
								showShortToast("服务器异常");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void enterFragment(Intent intent) {
		if (intent != null) {

			// Links opened by URI carry the conversation type as the last path segment and
			// targetId and title as query parameters, and the fragment is built from its class
			// name.
			if (intent.getData() != null) {
				type = intent.getData().getLastPathSegment();// conversation
																// type
				targetId = intent.getData().getQueryParameter("targetId");
				title = intent.getData().getQueryParameter("title");
				String fragmentName = ConversationFragment.class
						.getCanonicalName();
				talkFragment = Fragment.instantiate(ChatActivity.this,
						fragmentName);
				index = 1;
			} else {
				type = intent.getStringExtra("type");
				targetId = intent.getStringExtra("targetId");
				title = intent.getStringExtra("title");
				final ConversationFragment conversationFragment = new ConversationFragment();

				Uri uri = Uri
						.parse("rong://" + getApplicationInfo().packageName)
						.buildUpon()
						.appendPath("conversation")
						.appendPath(type.toLowerCase())
						.appendQueryParameter("targetId", targetId).build();

				conversationFragment.setUri(uri);
				talkFragment = conversationFragment;
				index = 0;
			}
		}
		initView();

	}

	/**
	 * Returns false for every message, so this callback never claims one.
	 */
	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}

}
