/*
 * Main screen of the app: on creation it sets the global login flag, records the device IMEI,
 * shows a two-step guide overlay when no user is stored, posts an upgrade check and builds a
 * three-tab bottom bar over one fragment container. The upgrade reply either opens an update
 * dialog or goes straight to a resource check, and the dialog path still runs the resource check
 * right after showing. Clicks from the bottom tabs and the popup "add" buttons all go through the
 * single onClick, which sets index and then switches fragments by hiding the old one and adding or
 * showing the new one. A friend-request fetch and a re-login request call each other on a session
 * error code. Results from launched screens refresh the action and message fragments.
 */
package com.bk;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.AddActionActivity;
import com.ralvelia.business.activity.AddGroupActivity;
import com.ralvelia.business.activity.AddTargetActivity;
import com.ralvelia.business.activity.MyAccountActivity;
import com.ralvelia.business.activity.MyActionActivity;
import com.ralvelia.business.activity.MyFeedBackActivity;
import com.ralvelia.business.activity.MyFriendListActivity;
import com.ralvelia.business.activity.MyTargetActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.fragment.ActionFragment;
import com.ralvelia.business.fragment.GroupFragment;
import com.ralvelia.business.fragment.MessageFragment;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.RequestFriend;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.CheckUpdate;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bk_mainactivity extends BaseOldActivity implements OnClickListener{

	/**
	 * Holds the tab fragments in the same order as mTabs: 0 action, 1 group, 2 message, so one
	 * index selects both a button and its fragment.
	 */
	private Fragment[] fragments;

	private ActionFragment actionFragment;
	private GroupFragment groupFragment;
	private MessageFragment messageFragment;

	// 底部按钮
	private Button[] mTabs;

	/**
	 * 当前fragment的index
	 */
	private int currentTabIndex;
	/**
	 * 按钮点击时对应的index
	 */
	private int index;
	private RelativeLayout action_tv_left_my_target_re;
	private RelativeLayout action_tv_left_my_friendlist_re;
	private RelativeLayout action_tv_left_my_action_re;
	private RelativeLayout action_tv_left_my_feedback_re;
	private RelativeLayout action_tv_left_my_account_re;
	private View v;
	private ImageButton action_ib_addaction;
	private ImageButton action_ib_addtarget;
	private ImageButton action_ib_addgroup;
	private CircleImageView action_ci_left_photo;
	private TextView action_tv_left_my_name;
	private TextView action_tv_left_my_money;
	private TextView action_tv_left_my_points;
	private TextView action_tv_left_my_target;
	private TextView action_tv_left_my_action;
	private TextView action_tv_left_my_friendList;
	private TextView action_tv_left_my_feedback;
	private TextView action_tv_left_my_account;
	private PopupWindow action_menu;
	private RelativeLayout common_bt_addmenu;
	FragmentManager fragmentManager;

	private TextView mUnreadNumView;
	private TextView de_num;
	/**
	 * Static, so it is shared by every instance; the friend-request callback sets it to the number
	 * of pending requests, or 0.
	 */
	public static int count = 0;

	private UserSessionManager userSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private User currentUser;

	private CheckUpdate checkUpdate;

	/**
	 * Local client version, sent as clientVer in the upgrade check and compared with the server's
	 * reported version.
	 */
	private float vercode = 2;
	/**
	 * Read by the loading button's click handler; the rotation starts only while this is false.
	 */
	boolean isStart = false;
	AlertDialog.Builder builder;
	AlertDialog alertDialog;
	private Button cancel_ll;
	private Button query_ll;
	SlidingMenu menu;
	private RelativeLayout common_beside_bar;
	public Button loadingButton;
	private TextView content;
	
	public static String token=null;
	
	private ImageView yindao;
	private ImageView yindao2;

	/**
	 * Lists six conversation types: private, discussion, group, system, app public service and
	 * public service.
	 */
	final Conversation.ConversationType[] conversationTypes = {
			Conversation.ConversationType.PRIVATE,
			Conversation.ConversationType.DISCUSSION,
			Conversation.ConversationType.GROUP,
			Conversation.ConversationType.SYSTEM,
			Conversation.ConversationType.APP_PUBLIC_SERVICE,
			Conversation.ConversationType.PUBLIC_SERVICE, };

	// 未读消息数变化时更新角标
	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
		@Override
		public void onMessageIncreased(int count) {
			// 0 hides the badge and 1 to 99 shows the number. Anything else, such as 150, only
			// makes the badge visible and leaves its previous text in place.
			if (count == 0) {
				mUnreadNumView.setVisibility(View.GONE);
			} else if (count > 0 && count < 100) {
				mUnreadNumView.setVisibility(View.VISIBLE);
				mUnreadNumView.setText(count + "");
			} else {
				mUnreadNumView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		BaseApplication.isLogin = true;
		// setContentView must come before init, because init looks up the guide overlay images in
		// this layout.
		init();
		initView();
	}	

	@Override
	protected void initView() {
		
		common_bt_addmenu = (RelativeLayout) findViewById(R.id.common_bt_addmenu);
		common_bt_addmenu.setOnClickListener(this);
		
		common_beside_bar = (RelativeLayout) findViewById(R.id.common_main_beside_area);
		common_beside_bar.setOnClickListener(this);
		mUnreadNumView = (TextView) findViewById(R.id.de_num);

		// Button positions match the fragments array, so the same index selects both a button and
		// its fragment.
		mTabs = new Button[3];
		mTabs[0] = (Button) findViewById(R.id.main_bottom_action);
		mTabs[1] = (Button) findViewById(R.id.main_bottom_group);
		mTabs[2] = (Button) findViewById(R.id.main_bottom_message);

		mTabs[0].setOnClickListener(this);
		mTabs[1].setOnClickListener(this);
		mTabs[2].setOnClickListener(this);
		mTabs[0].setClickable(true);
		actionFragment = new ActionFragment();
		groupFragment = new GroupFragment();
		messageFragment = new MessageFragment();
		fragments = new Fragment[3];
		fragments[0] = actionFragment;
		fragments[1] = groupFragment;
		fragments[2] = messageFragment;

		fragmentManager = getSupportFragmentManager();
		// replace puts only the action fragment in the container. The other two are added later by
		// switchFragment, the first time their tab is chosen.
		FragmentTransaction transaction = fragmentManager.beginTransaction()
				.replace(R.id.main_fragment_container, actionFragment);
		transaction.commit();
		index = 0;
		// Both indexes start at 0. This makes the tab-switch test in onClick compare against the
		// fragment that is actually showing.
		currentTabIndex = index;
		mTabs[index].setSelected(true);
		initPop();
		
		initSlideMenu();
		
		//加载旋转效果
		final Animation anim = AnimationUtils.loadAnimation(bk_mainactivity.this, R.anim.round_loading);//加载动画
		loadingButton = (Button) findViewById(R.id.loading_button);
		loadingButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The round_loading animation starts only while isStart is false; clicks made
					// while it is true do nothing.
					if (!bk_mainactivity.this.isStart)//始状态是false，表示没有开始转动
					{
						bk_mainactivity.this.loadingButton.startAnimation(anim);
						new Handler().postDelayed(new Runnable(){ 
							  public void run() {
								  
							  } 
							 }, 1000);
					}
				}
		});
		
	}

	private void initSlideMenu() {
	}

	@Override
	protected void init() {
		/**
		 * 获取IMEI
		 */
		Constants.myImei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		userSessionManager = BaseApplication.getUserSessionManager();
		currentUser = BaseApplication.getUserSessionManager().getUser();
		// With no stored user, the guide shows in two steps: tapping the first image hides it and
		// shows the second, and tapping the second hides it too.
		if (userSessionManager.getUser()==null){
			yindao=(ImageView)findViewById(R.id.yingdao);
			yindao2=(ImageView)findViewById(R.id.yingdao2);
			yindao.setVisibility(View.VISIBLE);
			yindao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					yindao.setVisibility(View.INVISIBLE);
					yindao2.setVisibility(View.VISIBLE);
				}
			});
			yindao2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					yindao2.setVisibility(View.INVISIBLE);
				}
			});
		}
		// The device id from the session manager is sent as sid, with osType 1 and the local
		// version. The reply is handled by initCheckCallBack.
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("osType", 1);
		params.put("clientVer", Float.valueOf(vercode));
		HttpUtil.post("site/checkUpgrade", params, this.initCheckCallBack());
	}
	
	/**
	 * Returns the installed package's versionName. If it is null or empty, or getPackageInfo
	 * throws (the exception is logged), the result is "".
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * The reply is acted on only when code is 200. Its data object is mapped by Gson into
	 * checkUpdate, which the update dialog later reads for its URL. Other codes do nothing, and
	 * JSON errors are printed.
	 */
	private JsonHttpResponseHandler initCheckCallBack() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("MAIN", response + "");
				JSONObject data = null;
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						data = response.getJSONObject("data");
						checkUpdate = gson.fromJson(data.toString(),
								CheckUpdate.class);
						// With vercode 2, a serverVer of 3 gives 2 < 3, so the update dialog
						// opens. A serverVer of 2 or lower skips the dialog and checks resources
						// at once.
						if (vercode < checkUpdate.serverVer) {
							appUpdate();
						}else{
							checkResource();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish(){
				super.onFinish();
			}
		};
	}
	
	/**
	 * Builds a confirm dialog from the dialog_commonselect layout and fills its content, confirm
	 * and cancel views.
	 */
	private void appUpdate() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_commonselect, null);
		builder = new AlertDialog.Builder(this);
		alertDialog = builder.create();
		alertDialog.setView(view);
		content = (TextView) view.findViewById(R.id.content);
		content.setText("现在就去更新吗?");
		query_ll = (Button) view.findViewById(R.id.query);
		query_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				// Opens upgradeUrl from the last upgrade reply with an ACTION_VIEW intent, which
				// hands the link to whatever app handles it.
				Uri uri = Uri.parse(checkUpdate.upgradeUrl); 
				Intent it = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(it);
			}
		});
		cancel_ll = (Button) view.findViewById(R.id.cancel);
		cancel_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
		// show() does not wait for the user, so the resource check goes out while the dialog is
		// still open, whatever the user then picks.
		this.checkResource();
	}
	
	/**
	 * Posts sid and osType to the resource endpoint. Its reply is only logged, by
	 * initResourceCallBack.
	 */
	public void checkResource(){
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("osType",1);
		HttpUtil.post("site/checkResource", params, this.initResourceCallBack());
	}

	@Override
	public void onClick(View v) {
		// A new transaction is begun on every click but is committed only inside switchFragment,
		// when the tab index changes.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Intent intent;
		switch (v.getId()) {
		case R.id.action_ib_addaction:
			intent = new Intent(this, AddActionActivity.class);
			startActivityForResult(intent, 0);
			// Only the three popup cases assign index: adding an action or target picks tab 0,
			// adding a group picks tab 1. Every other id leaves index as it was.
			index = 0;
			action_menu.dismiss();
			break;
		case R.id.action_ib_addtarget:
			intent = new Intent(this, AddTargetActivity.class);
			startActivityForResult(intent, 0);
			index = 0;
			action_menu.dismiss();
			break;
		case R.id.action_ib_addgroup:
			intent = new Intent(this, AddGroupActivity.class);
			startActivityForResult(intent, 0);
			index = 1;
			action_menu.dismiss();
			break;
		case R.id.action_tv_left_my_friendlist:
			startActivity(MyFriendListActivity.class);
			break;
		case R.id.action_tv_left_my_account:
			startActivity(MyAccountActivity.class);
			break;
		case R.id.action_tv_left_my_action:
			startActivity(MyActionActivity.class);
			break;
		case R.id.action_tv_left_my_feedback:
			startActivity(MyFeedBackActivity.class);
			break;
		case R.id.action_tv_left_my_target:
			intent = new Intent(this, MyTargetActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
		// Example: showing tab 0, a tap on add group sets index 1. Tab 1 is selected and tabs 0
		// and 2 are cleared, the action fragment is hidden and the group fragment is added or
		// shown, and currentTabIndex becomes 1.
		if (currentTabIndex != index) {
			for (int i = 0; i < fragments.length; i++) {
				if (i == index) {
					mTabs[index].setSelected(true);
				} else {
					mTabs[i].setSelected(false);
				}
			}
			switchFragment(fragments[currentTabIndex], fragments[index],
					transaction);
			currentTabIndex = index;
		}
	}

	/**
	 * Asks the server for pending friend requests; newFriendRequestCallback updates the badge from
	 * the reply.
	 */
	private void initMessage() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("user/getFriendRequest", params,
				this.newFriendRequestCallback());
	}

	/**
	 * Logs in again by device id. On success, newLoginCallback calls initMessage again, so the two
	 * requests can take turns while the server keeps answering 101 and then 200.
	 */
	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, this.newLoginCallback());
	}

	/**
	 * Code 200 maps the data array with Gson into a list of RequestFriend, using a TypeToken so
	 * the element type is kept for the generic list.
	 */
	private JsonHttpResponseHandler newFriendRequestCallback() {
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				JSONArray data = null;
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
					data = response.getJSONArray("data");
					Type FriendRequestListType = new TypeToken<ArrayList<RequestFriend>>() {
					}.getType();
					java.util.ArrayList<RequestFriend> friendRequestListTemp = null;
					friendRequestListTemp = gson.fromJson(data.toString(),
							FriendRequestListType);
					// Example: three pending requests set de_num to "3", show it and set count to
					// 3. An empty or null list hides the badge and resets count to 0.
					if (friendRequestListTemp != null) {
						if (friendRequestListTemp.size() > 0) {
							de_num.setText(friendRequestListTemp.size() + "");
							de_num.setVisibility(View.VISIBLE);
							count = friendRequestListTemp.size();
						} else {
							de_num.setVisibility(View.INVISIBLE);
							count = 0;
						}
					} else {
						de_num.setVisibility(View.INVISIBLE);
						count = 0;
					}
					} else if (response.getInt("code") == 101) {
						// Code 101 triggers a re-login instead of a badge update; all other codes
						// are ignored.
						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Handles the device-id login reply: success fetches friend requests again, and a non-200 code
	 * is shown as a "code:msg" toast.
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
				String code;
				String msg;
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					code = errorResponse.getInt("code") + "";
					msg = errorResponse.getString("msg");
					Log.i("TAG", code + ":" + msg);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			// Called when the failure body is not JSON; the raw response text is logged as it is.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// Only a 200 login leads on to the friend-request fetch. Any other code ends
					// the chain with a toast.
					if (response.getInt("code") == 200) {
						initMessage();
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
	 * The first switch to a fragment adds it to the container; later switches only show it. from
	 * is hidden either way, so earlier fragments keep their state instead of being replaced.
	 */
	private void switchFragment(Fragment from, Fragment to,
			FragmentTransaction transaction) {
		if (!to.isAdded()) {
			transaction.hide(from)
					.add(R.id.main_fragment_container, to).commit();
		} else {
			transaction.hide(from).show(to).commit();
		}
	}

	/**
	 * Adds hide operations for each non-null tab fragment but does not commit; the caller must
	 * commit the transaction.
	 */
	private void hideAllContentFragment(FragmentTransaction transaction) {
		if (actionFragment != null) {
			transaction.hide(actionFragment);
		}
		if (groupFragment != null) {
			transaction.hide(groupFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
	}
	
	/**
	 * On code 200, reads data.resourceList and logs it. A missing key throws a JSONException,
	 * which is printed.
	 */
	private JsonHttpResponseHandler initResourceCallBack() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void  onSuccess(int statusCode, Header[] headers,
					JSONObject response){
				JSONObject data = null;
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						data = response.getJSONObject("data");
						JSONObject resourceList= data.getJSONObject("resourceList");
						Log.i("resource", resourceList+"");
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish(){
				super.onFinish();
			}
		};
	}

	/**
	 * Logs any successful reply and does nothing else.
	 */
	private JsonHttpResponseHandler newGroupMessageCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.i("MAINACTIVITY",response+"");
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		};
	}

	/**
	 * Casts slot 2, so it depends on the message fragment staying at index 2 of fragments.
	 */
	public void refreshMessageFragment(){
		((MessageFragment)fragments[2]).actionRefreshMessage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Chooses by resultCode, not requestCode; every launch in onClick uses requestCode 0, so
		// the child screen's result code decides what to refresh.
		switch (resultCode) {
		case Constants.ActivityResult.DELETE_ACTION:
			((ActionFragment) fragments[0]).refresh();
			((MessageFragment) fragments[2]).actionRefreshMessage();
			break;
		case Constants.ActivityResult.UPDATE_ACTION:
			((ActionFragment) fragments[0]).refresh();
			((MessageFragment) fragments[2]).actionRefreshMessage();
			break;
		case Constants.ActivityResult.ADD_ACTION:
			((ActionFragment) fragments[0]).refresh();
			((MessageFragment) fragments[2]).actionRefreshMessage();
			break;
		// Lets a child screen close this activity by returning SYSTEM_EXIT.
		case Constants.ActivityResult.SYSTEM_EXIT:
			finish();
			break;
		// Target changes refresh only the action fragment, while action changes also refresh the
		// message fragment.
		case Constants.ActivityResult.DELETE_TARGET:
			((ActionFragment) fragments[0]).refresh();
			break;
		case Constants.ActivityResult.UPDATE_TARGET:
			((ActionFragment) fragments[0]).refresh();
			break;
		case Constants.ActivityResult.ADD_TARGET:
			((ActionFragment) fragments[0]).refresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Dropdown of the three add buttons. view is the anchor that rotates on show and dismiss, and
	 * clicks go to the activity's onClick.
	 */
	private class ShowPop extends PopupWindow {
		View view;

		private bk_mainactivity mContext;

		public ShowPop(bk_mainactivity mContext, View view) {
			this.view = view;
			this.mContext = mContext;
			initView();
		}

		private void initView() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates the menu layout and stores it and its buttons in the activity's fields, so
			// the activity's onClick can match their ids.
			v = inflater
					.inflate(R.layout.action_pop_menu, null);
			action_ib_addaction = (ImageButton) v
					.findViewById(R.id.action_ib_addaction);
			action_ib_addaction.setOnClickListener(mContext);

			action_ib_addtarget = (ImageButton) v
					.findViewById(R.id.action_ib_addtarget);
			action_ib_addtarget.setOnClickListener(mContext);

			action_ib_addgroup = (ImageButton) v
					.findViewById(R.id.action_ib_addgroup);
			action_ib_addgroup.setOnClickListener(mContext);

			int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
			int w = mContext.getWindowManager().getDefaultDisplay().getWidth();

			// Spans the full display width with content height, and is focusable so it takes input
			// while it is open.
			this.setContentView(v);
			this.setWidth(w);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.update();
			ColorDrawable dw = new ColorDrawable(0x00000000);
			this.setBackgroundDrawable(dw);
		}

		@Override
		public void showAsDropDown(View v) {
			// Rotates the constructor's view, not the anchor passed in here, from 0 to 45 degrees
			// over 300 ms.
			super.showAsDropDown(v);
			// 这里是旋转动画
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
					0f, 45f);
			animator.setDuration(300);
			animator.start();
		}

		@Override
		public void dismiss() {
			super.dismiss();
			// Reverses the show rotation, 45 back to 0 degrees over 300 ms, after the popup
			// closes, leaving the view in its first position.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
					45f, 0f);
			animator.setDuration(300);
			animator.start();
		}
	}
	
	public void initPop(){
	}
}
