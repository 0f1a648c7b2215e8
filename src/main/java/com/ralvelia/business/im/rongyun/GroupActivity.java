package com.ralvelia.business.im.rongyun;

import android.content.Intent;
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
import android.widget.Button;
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
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.fragment.GroupProFragment;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.model.Constants;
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

/**
 * Opened from a URI whose query must carry "targetId" as a decimal integer and may carry "push".
 * Loads the member list from the server, draws the avatar strip, joins the IM group, then shows
 * one of two fragments.
 */
public class GroupActivity extends BaseOldActivity implements View.OnClickListener{
	

	
	
	 private Conversation.ConversationType mConversationType;
	private Button[] mTabs;
    private LayoutInflater mInflater;
	private ImageButton common_ib_back;
	private ImageView yindao;
	private LinearLayout gallery;
	private RelativeLayout common_iv_delete;
	private GroupProFragment groupProFragment;  
    private GroupTalkFragment groupTalkFragment;  
    FragmentManager fragmentManager;
    private int currentTabIndex; 
    private int index; 
    private Fragment[] fragments; 
	private TextView comment_title_content;
	
	private ImageView group_item_comment;
	
	private HorizontalScrollView group_scollview;  
	private TextView group_tv_number;
	
	private boolean delete = false;
	
	private boolean mySwitch = false;
	private boolean refresh = false;
	
	

    private UserSessionManager userSessionManager;
 	private UserGroupSessionManager userGroupSessionManager;
 	
 	
	private User currentUser;
	private UserGroup userGroup;
	
	private List<User> userList;
	
	/**
	 * Unread-count listener covers all these conversation types, so the badge counts more than
	 * this group.
	 */
	final Conversation.ConversationType[] conversationTypes = {
			Conversation.ConversationType.PRIVATE,
			Conversation.ConversationType.DISCUSSION,
			Conversation.ConversationType.GROUP,
			Conversation.ConversationType.SYSTEM,
			Conversation.ConversationType.APP_PUBLIC_SERVICE,
			Conversation.ConversationType.PUBLIC_SERVICE
            };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		
		
        mInflater = LayoutInflater.from(this);
		
		init();
		
	}
	
	@Override
	protected void init() {
		
		Log.i("123", getIntent()+"");
		
		 TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		 // Shared static; later requests send it as "sid". GroupTalkFragment overwrites it the
		 // same way.
		 Constants.myImei = tm.getDeviceId();
		 
		 userGroupSessionManager = BaseApplication.getGroupSessionManager();
		 
		 // A missing or non-numeric targetId throws here. Null means the local session does not
		 // hold this group.
		 userGroup = userGroupSessionManager.getUserGroupById(Integer.parseInt(getIntent().getData()
					.getQueryParameter("targetId")));//传递过来的id
		 
		 userSessionManager=BaseApplication.getUserSessionManager();
		 
		 currentUser = userSessionManager.getUser();//当前用户
		 
		
		 // With no local group nothing else is initialized; the activity closes only if quitting
		 // the IM group succeeds.
		 if(userGroup==null){//融云中有该组，但自己却不在改组内
			 
			 leaveRongYun();//离开融云中的组
			 
		 }else{
			 
		 initUserMember();//获取最新人员
		 
		 }
		
	
}
	/**
	 * Needs userGroup non-null. The refresh flag decides whether the response rebuilds the whole
	 * screen or only the header.
	 */
	private void initUserMember() {
		RequestParams params = new RequestParams();
		params.put("sid", Constants.myImei);
		params.put("userGroupId", userGroup.id);
		HttpUtil.post(
				"userGroup/listUserMember",
				params,
				newGroupMemberCallback());
	}
	
	/**
	 * Runs again on every non-refresh member load, each time building new fragments and replacing
	 * the container. index and currentTabIndex start equal, so onClick switches only after a
	 * toggle.
	 */
	private void initMain(){
		
		fragments= new Fragment[2];
		
		 
		 fragmentManager = getSupportFragmentManager();
			
		group_item_comment = (ImageView) findViewById(R.id.group_item_comment);
		group_item_comment.setOnClickListener(this);

		groupProFragment = new GroupProFragment();  
	    groupTalkFragment = new GroupTalkFragment();  
	    fragments[0] = groupProFragment;
	    fragments[1] = groupTalkFragment;
	    if(BaseApplication.isTalk){
	    	
	    	index = 1;
			group_item_comment.setImageResource(R.drawable.group_record);
			FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.main_fragment_container, groupTalkFragment);
			transaction.commit();	  
			currentTabIndex = index;
	    	
	    }else{
	    	
	    	index = 0;
			group_item_comment.setImageResource(R.drawable.group_item_talk);
			FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.main_fragment_container, groupProFragment);
			transaction.commit();
			currentTabIndex = index;
	    }
		
		
	    // mCountListener writes to mUnreadNumView, which initMemberListView has already bound
	    // before this point.
	    Handler handler  = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				//小图标更新
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
			}
		}, 500);
		
		
	}
	
	/**
	 * 如果群组解散或者人员被移除，就离开融云中的群
	 */
	private void leaveRongYun(){
		 // targetId goes through parseInt and back to a string, so a non-numeric id throws before
		 // the quit call. Errors are ignored and the activity stays open.
		 RongIM.getInstance().getRongIMClient().quitGroup(
					 Integer.parseInt(getIntent()
										.getData()
										.getQueryParameter("targetId")) + "", new RongIMClient.OperationCallback() {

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
	
	boolean push = false;
	/**
	 * 初始化融云
	 */
	private boolean hasInit=false;
	
	/**
	 * With push=true the IM connection is made first and initMain runs from the connect success.
	 * Otherwise the group is joined directly. push is never reset, so later calls do nothing.
	 * hasInit makes the direct join happen once.
	 */
	private void initGroupTalk(){
		
		if(getIntent().getData().getQueryParameter("push")!=null && getIntent().getData().getQueryParameter("push").equals("true")){//推送
			push = true;
			hasInit=true;
			initRongYun();
		
		}
		if(!push){//非推送
		if(!hasInit){//已经连接融云服务器，直接加入群组列表
			
			
			  RongIM.getInstance().getRongIMClient().joinGroup(
					 	
		    	getIntent().getData().getQueryParameter("targetId") + "",
		    	userGroup.getName(), 
		    	new RongIMClient.OperationCallback() {
					
					@Override
					public void onSuccess() {
						
						
					}
					
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						
					}
				});
			
			// User ids are cached as decimal strings. The photo URL is userPhotoUrl followed by
			// the photo name; a null photo appends the text "null".
			for (final User user : userList) { 
				RongIM.getInstance().refreshUserInfoCache(new UserInfo(user.getId() + "",
						user.getName(), 
						Uri.parse(BaseApplication.userPhotoUrl + user.photo)));
			}
			
			hasInit=true;
		}	
	
		initMain();
		}
	}

	/**
	 * Here the sid comes from userSessionManager, not FzxConstants.myImei.
	 */
	private void initRongYun(){
		 RequestParams params = new RequestParams();
			params.put("sid", userSessionManager.getImei());
			params.put("userId", userSessionManager.getId());
			params.put("refresh", 1);
			HttpUtil.post("site/getRongYunToken",
					params, newTokenCallback());
	}

	private JsonHttpResponseHandler newTokenCallback() {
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
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	            Gson gson = new Gson();
	            try {
	                // Only code 200 continues. Other codes and failures end silently with no
	                // retry.
	                if (response.getInt("code") == 200) {
	                	String token =response.getJSONObject("data").getString("token");
	                	httpGetTokenSuccess(token);
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    };
	}
	
    private void httpGetTokenSuccess(String token){
    	
        // Token and connect errors show a message and the fragments; only success joins the
        // group.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
				showShortToast("融云服务器出现异常,请尝试重新登录");
				initMain();
			}

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
				showShortToast("融云服务器出现异常,请尝试重新登录");
				initMain();
			}

			@Override
			public void onSuccess(String arg0) {
				
				 RongIM.getInstance().getRongIMClient().joinGroup(
						 	
			    	getIntent().getData().getQueryParameter("targetId") + "",
			    	userGroup.getName(), 
			    	new RongIMClient.OperationCallback() {
						
						@Override
						public void onSuccess() {
							
							
						}
						
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							
						}
					});
				
				for (final User user : userList) { 
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(user.getId() + "",
							user.getName(), 
							Uri.parse(BaseApplication.userPhotoUrl + user.photo)));
				}
				
				initMain();//更新
			}
        	
        });
    }

	
	/* 头像的标题栏等数据请求完成时回调 */
	private void initMemberListView() {
		/*
		 * 头像标题栏初始化
		 */
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		// Runs on non-refresh loads and ends in initGroupTalk, so IM setup starts only after
		// userList is filled.
		common_ib_back.setOnClickListener(this);
		group_tv_invite = (ImageView) findViewById(R.id.group_tv_invite);
		group_tv_invite.setOnClickListener(this);
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		common_iv_delete = (RelativeLayout	) findViewById(R.id.common_iv_delete);
		common_iv_delete.setOnClickListener(this);
        
		mUnreadNumView = (TextView) findViewById(R.id.de_num);//角标
	
		
		/*
		 * 头像结束
		 */

		comment_title_content.setText(userGroup.getName() + "(" + userList.size() + ")");

		// 初始化头像集合
		gallery = (LinearLayout) findViewById(R.id.id_gallery);
		// Cleared first so a repeated load does not duplicate avatars.
		gallery.removeAllViews();

		for (int i = 0; i < userList.size(); i++) {

			View target_view = mInflater.inflate(R.layout.item_group_member, gallery, false);

			CircleImageView circleImageView = (CircleImageView) target_view.findViewById(R.id.group_photo);

			if (userList.get(i).getPhoto() != null) {
				Picasso.with(this)
						.load(BaseApplication.userPhotoUrl + userList.get(i).getPhoto())
						.fit().centerCrop().into(circleImageView);
			} else {
				circleImageView.setImageResource(R.drawable.common_photo);
			}
			// Reads userList when clicked, so after a reload this index points into the new list.
			final int j = i;
			target_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // Avatar clicks act only while the GroupProFragment tab is current.
					 if (currentTabIndex!=1 && fragments!=null) {
						 ((GroupProFragment) fragments[0]).refreshUserTarget(userList.get(j).id);
						}
				}
			});

			// Marks the member whose id equals the group's userId.
			if (userList.get(i).id == userGroup.userId) {
				group_leader = (ImageView) target_view
						.findViewById(R.id.group_leader);
				group_leader.setVisibility(View.VISIBLE);
			}

			gallery.addView(target_view);

		}
		
		//初始化融云
		initGroupTalk();
	}
	
    @Override
    public void onPause() {
    
        super.onPause();
    }


    @Override
    public void onStop() {
    	
    	// Next open of any group starts on the talk tab; only result 1071 sets it back to false.
    	BaseApplication.isTalk=true;
    	
        super.onStop();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode; every child activity is started with request code 0. Other codes
		// are ignored.
		switch (resultCode) {
		case Constants.ActivityResult.UPDATE_GROUP:
			refresh();
			break;
		case Constants.ActivityResult.DELETE_GROUP://解散成功

			refresh();
			break;
		case Constants.ActivityResult.INVITE_FRIEND:
			BaseApplication.isTalk=false;

			refresh();
			break;
		}

	}
	
	
	/**
	 * Refresh redraws only the header and avatars; fragments and the IM group are left as they
	 * are.
	 */
	private void refresh(){
		 refresh = true;
		 initUserMember();
	}
	
	/* 刷新人员头像 */

	private void refreshHeader() {

		// 头像标题栏初始化
		
		comment_title_content.setText(userGroup.getName() + "(" + userList.size() + ")");

		// 初始化头像集合

		gallery.removeAllViews();

		for (int i = 0; i < userList.size(); i++) {

			View target_view = mInflater.inflate(
					R.layout.item_group_member, gallery, false);

			CircleImageView circleImageView = (CircleImageView) target_view
					.findViewById(R.id.group_photo);

			// Unlike initMemberListView, an empty photo or the literal "未命名" also falls back to
			// the default image.
			if (userList.get(i).getPhoto() != null && !userList.get(i).getPhoto().equals("未命名")&&!userList.get(i).getPhoto().equals("") ) {
				Picasso.with(this)
						.load(BaseApplication.userPhotoUrl + userList.get(i).getPhoto())
						.fit().centerCrop().into(circleImageView);
			} else {
				circleImageView.setImageResource(R.drawable.common_photo);
			}

			final int j = i;
			
			target_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 if (currentTabIndex!=1 && fragments!=null) {
						 ((GroupProFragment) fragments[0]).refreshUserTarget(userList.get(j).id);
						}
					
				}
			});

			if (userList.get(i).id == userGroup.userId) {
				group_leader = (ImageView) target_view
						.findViewById(R.id.group_leader);
				group_leader.setVisibility(View.VISIBLE);
			}

			gallery.addView(target_view);

		}

		// Cleared so the next non-flagged load rebuilds the full screen.
		refresh = false;
	}
    private   TextView mUnreadNumView;
	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            // 0 hides the badge and 1–99 shows the count. 100 or more, and any negative count,
            // show the fixed text.
            if (count == 0)
                mUnreadNumView.setVisibility(View.GONE);
            else if (count > 0 && count < 100) {
                mUnreadNumView.setVisibility(View.VISIBLE);
                mUnreadNumView.setText(count + "");
            } else {
                mUnreadNumView.setVisibility(View.VISIBLE);
                mUnreadNumView.setText("123");
            }
        }

    };
    private  ImageView group_tv_invite;
	@Override
	public void onClick(View v) {


		  // Committed only inside switchFragment; when the tab does not change it is dropped
		  // uncommitted.
		  FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.group_tv_invite:
			Intent intent = new Intent(this, MyFriendListActivity.class);
			intent.putExtra("groupId", getIntent().getData()
					.getQueryParameter("targetId") + "");
			startActivityForResult(intent, 0);
			break;
		case R.id.group_item_comment:
	               // Only flips index and the icon; the fragment switch happens after the switch
	               // statement.
	               if(index==0){
	            	   index =  1;
		                group_item_comment.setImageResource(R.drawable.group_record);

	               }else{
	            	   index = 0;

		                group_item_comment.setImageResource(R.drawable.group_item_talk);
	               }
			break;
		case R.id.common_ib_back:
			finish();
			break;

		case R.id.common_iv_delete:
			Intent intent1 = new Intent(this, AboutGroupActivity.class);
			intent1.putExtra("groupId", userGroup.id + "");
			startActivityForResult(intent1, 0);
			break;
		}

	    /** 点击不同的按钮切换fragment*/
        if (currentTabIndex != index) {
    
            switchFragment(fragments[currentTabIndex], fragments[index], transaction);  
            currentTabIndex = index;  
        }

	
	}
	
	/** 
     * 切换fragment 
     * @param from 
     * @param to 
     * @param transaction 
     */  
    private void switchFragment(Fragment from, Fragment to, FragmentTransaction transaction) {
        // The first fragment was added by replace in initMain. Hide/show keeps both fragments and
        // their state.
        if (!to.isAdded()) { // 先判断是否被add过  
        	
            transaction.hide(from).add(R.id.main_fragment_container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中  
        } else { 
        	
            transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个  
        }  
    }
	
	
	
	/**
	 * 重新登录
	 */
	private void reLogin(){
	 	 // Called on code 101; the login callback then retries the pending work.
	 	 RequestParams params = new RequestParams();
		 params.put("sid", Constants.myImei);
		 HttpUtil.post("site/loginByUUID",
				params,
				newLoginCallback());
	}

	@Override
	protected void initView() {
		
	}

	ImageView group_leader;

	

	private JsonHttpResponseHandler newGroupMemberCallback() {
		return new JsonHttpResponseHandler() {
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				
				try {
					// 200 stores the members. 101 triggers re-login, which repeats this request.
					// Other codes show "code:msg".
					if (response.getInt("code") == 200) {
						Log.i("TAG", response + "");
						
						final 	JSONArray memberJsonArray = response
								.getJSONArray("data");

						Type userListType = new TypeToken<ArrayList<User>>() {}
								.getType();
						
						List<User> userListTemp = gson.fromJson(
								memberJsonArray.toString(), userListType);
						
						userList = userListTemp;

						// Must be set before initMain: GroupTalkFragment reads the current group
						// from the session when it is created.
						userGroupSessionManager.setCurrentUserGroup(userGroup);
						userGroupSessionManager.addGroupMember(userGroup.id, userList);

						
						// Rebuilt from scratch on each load; it holds the member ids used for the
						// membership check below.
						intList.clear();
						
						
						for (int i = 0; i < userList.size(); i++) {
							intList.add(userList.get(i).id);
						}
						
						if(refresh){
							refreshHeader();
						}else{
							initMemberListView();
						}
						
						// Runs after the screen is drawn; if the current user is no longer a
						// member, the IM group is quit and the activity closes on success.
						if(!intList.contains(currentUser.id)){//当前用户已不在该组内
						
							leaveRongYun();
						}
						
					} else if (response.getInt("code") == 101) {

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

		List<Integer> intList = new ArrayList<Integer>();		
		
		/**
		 * On 200 the group is removed locally, result 1063 goes to the caller and the activity
		 * closes. On 101 the delete flag is set before re-login.
		 */
		private JsonHttpResponseHandler newDeleteGroupCallback() {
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
				try {
					if (response.getInt("code") == 200) {

						showShortToast("解散成功");

						userGroupSessionManager.deleteUserGroupById(Integer.parseInt(getIntent().getData()
								.getQueryParameter("targetId")));

						setResult(Constants.ActivityResult.DELETE_GROUP);

						finish();
						
						

					} else if (response.getInt("code") == 101) {
						delete = true;

						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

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
					Throwable error, JSONObject response) {
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				Log.i("TAG", response);
				
				
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						// Cleared before use so the flag steers only one login.
						if (delete) {
							delete = false;
							newDeleteGroupCallback();
						} else {
							initUserMember();
						}
					} else {
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	


}
