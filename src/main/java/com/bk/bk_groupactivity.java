/*
 * Shows one group's screen, with a strip of member avatars above a container that holds one of two
 * fragments, and joins the group's chat through RongIM. The group id comes from the "targetId"
 * query parameter of the launching Intent's data URI. If the group is missing from the local group
 * session, the user leaves the chat group and the screen closes; otherwise the members are fetched
 * from the server. The member response builds the strip, then joins the chat group (directly, or
 * after fetching a token and connecting when the URI carries push=true), and finally loads the
 * fragments. Results from child screens set the refresh flag and repeat the member request so that
 * only the strip is rebuilt, while a 101 response code triggers a login by device id and then a
 * retry.
 */
package com.bk;

import android.content.Context;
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

public class bk_groupactivity extends BaseOldActivity implements View.OnClickListener{
    ImageView group_leader;
    /**
     * Set when the delete-group response returns code 101, so the login callback knows to take the
     * delete branch instead of repeating the member request; the login callback clears it.
     */
    private boolean delete=false;
    private boolean mySwitch=false;
    LinearLayout gallery;
    private ImageButton common_ib_back;
    private RelativeLayout common_iv_delete;;
    private ImageView group_item_comment;//项目圈和团队圈转换按钮
    private ImageView group_tv_invite;//邀请按钮
    private TextView group_tv_number;
    private TextView comment_title_content;
    private LayoutInflater mInflater;
    FragmentManager fragmentManager;
    /**
     * index is the tab that should be showing (0 for GroupProFragment, 1 for GroupTalkFragment)
     * and currentTabIndex is the tab actually shown; onClick swaps fragments only when the two
     * differ.
     */
    private int index;
    private int currentTabIndex;
    private Fragment[] fragments;//项目圈fragment和团队圈fragment
    private Button[] mTabs;//项目圈按钮和团队圈按钮
    private Conversation.ConversationType mConversationType;
    private HorizontalScrollView group_scollview;
    private GroupProFragment groupProFragment;
    private GroupTalkFragment groupTalkFragment;
    private UserGroupSessionManager userGroupSessionManager;//管理界面数据session
    private UserGroup userGroup;//对象
    private User currentUser;
    private UserSessionManager userSessionManager;
    /**
     * Holds the members from the last successful member response and is null until then, so every
     * method that walks it must run after that response arrives.
     */
    private List<User> userList;//后台返回的数据
    /**
     * When true, the next member response rebuilds only the header strip instead of running the
     * first-time setup; refreshHeader resets it.
     */
    private boolean refresh=false;
    private TextView mUnreadNumView;
    private ImageView yindao;
    /**
     * Conversation types whose unread counts feed mCountListener once initMain registers it.
     */
    final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.GROUP,
            Conversation.ConversationType.SYSTEM, Conversation.ConversationType.APP_PUBLIC_SERVICE,
            Conversation.ConversationType.PUBLIC_SERVICE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        mInflater = LayoutInflater.from(this);
        
        init();  
    }
    /**
     * True when the URI carries push=true; the chat connection is then made with a fresh token
     * before the fragments load.
     */
    boolean push=false;
    @Override
	protected void  init() {
    	Log.i("123", getIntent()+"");
    	// The device id is stored globally and sent as "sid" with the member and login requests.
    	Constants.myImei = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();// 唯一标识码
    	userGroupSessionManager=BaseApplication.getGroupSessionManager();
    	// Integer.parseInt throws if targetId is absent or not numeric, so the launching URI must
    	// carry a numeric targetId.
    	userGroup=userGroupSessionManager.getUserGroupById(Integer.parseInt(getIntent().getData().getQueryParameter("targetId")));
    	userSessionManager=BaseApplication.getUserSessionManager();
    	currentUser=userSessionManager.getUser();//单例的用户信息对象
    	int userGroupIds=Integer.parseInt(getIntent().getData().getQueryParameter("targetId"));
    	// A group that is missing from the local session is treated as one the user no longer
    	// belongs to, so the user leaves the chat group instead of loading members.
    	if(userGroup==null){
    		leaveRongYun();
    	}else{
    		initUserMember();
    	}
	}
    private void initUserMember() {
		// The response goes to newGroupMemberCallback, which shows a loading dialog for the
		// duration of the request and decides between the first-time setup and a header refresh.
		RequestParams params = new RequestParams();
        params.put("sid", Constants.myImei);
        params.put("userGroupId", userGroup.id);
        HttpUtil.post("userGroup/listUserMember", params, newGroupMemberCallback());
	}
	private void initMain() {
		// Builds both fragments and picks the starting one from BaseApplication.isTalk: true
		// starts on GroupTalkFragment with index 1, false on GroupProFragment with index 0.
		// replace is used so the container starts with exactly one fragment, which switchFragment
		// later hides or shows.
		fragments=new Fragment[2];
		fragmentManager=getSupportFragmentManager();
		group_item_comment = (ImageView) findViewById(R.id.group_item_comment);
		group_item_comment.setOnClickListener(this);
		groupProFragment=new GroupProFragment();
		groupTalkFragment=new GroupTalkFragment();
		fragments[0]=groupProFragment;
		fragments[1]=groupTalkFragment;
		if(BaseApplication.isTalk){
			index=1;
        	group_item_comment.setImageResource(R.drawable.group_record);
			FragmentTransaction trasaction = fragmentManager.beginTransaction().replace(R.id.main_fragment_container, groupTalkFragment);
			//将首页面Fragment加载到Fragment管理器
	        trasaction.commit();
			currentTabIndex=index;
		}else{
			index=0;
        	group_item_comment.setImageResource(R.drawable.group_item_talk);
			FragmentTransaction trasaction = fragmentManager.beginTransaction().replace(R.id.main_fragment_container, groupProFragment);
			//将首页面Fragment加载到Fragment管理器
	        trasaction.commit();
			currentTabIndex=index;
		}
		 // The unread listener is registered 500 ms after the transaction is committed. On every
		 // path, mUnreadNumView has already been looked up, because initMain is only reached after
		 // initMemberListView.
		 Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					//对聊天会话未读数的监听可在此处设置，如果未读数改变就会接到通知，调用onMessageIncreased方法。
		            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
				}
			}, 500);
	}
	/**
	 * The chat group is left with the same targetId; the toast and finish happen only on success,
	 * and on error the screen stays open.
	 */
	private void leaveRongYun() {
		RongIM.getInstance().getRongIMClient().quitGroup(Integer.parseInt(getIntent().getData().getQueryParameter("targetId"))+"", new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				showShortToast("你已经不在该组或者你已被移出");
				finish();
			}

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
			}
		});
	}
	/**
	 * Called only from initMemberListView, so userList is filled. On the push path, hasInit and
	 * push are set and the fragments load later from the connect callback, so the block below is
	 * skipped. Otherwise the group is joined once, guarded by hasInit, members are cached, and
	 * initMain runs.
	 */
	private void initGroupTalk() {
		if(getIntent().getData().getQueryParameter("push")!=null&&getIntent().getData().getQueryParameter("push").equals("true")){
			push=true;
			hasInit=true;
			initRongYun();	
		}
		if (!push){
			if(!hasInit){
				RongIM.getInstance().getRongIMClient().joinGroup(getIntent().getData().getQueryParameter("targetId")+"", userGroup.getName(), new RongIMClient.OperationCallback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
					}
				});
				for(User userTemp:userList) {
					// Caches each member's id, name and photo URI in RongIM so the chat can show
					// them; the URI is BaseApplication.userPhotoUrl followed by the stored photo
					// name.
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(userTemp.getId() + "",
							userTemp.getName(), Uri.parse(BaseApplication.userPhotoUrl+userTemp.photo)));
				}
				hasInit=true;
			}
			initMain();
		}	
	}
	/**
	 * Asks the server for a new chat token for the current user (refresh=1); the answer goes to
	 * newTokenCallback.
	 */
	private void initRongYun(){
		RequestParams params = new RequestParams();
		params.put("sid",userSessionManager.getImei());
		params.put("userId", userSessionManager.getUser().getId());
		params.put("refresh", 1);
		HttpUtil.post("site/getRongYunToken", params, newTokenCallback());
		
	}
	private JsonHttpResponseHandler newTokenCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				String token;
				Gson gson = new Gson();
				try {
					// Only code 200 goes on to connect with the token in data.token; other codes
					// and JSON errors end here.
					if (response.getInt("code") == 200) {
					  token = response.getJSONObject("data").getString("token");
					  httpGetTokenSuccess(token);
					  
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		};
	}
	boolean hasInit=false;
	/**
	 * Connects to the chat server with the token. All three outcomes end in initMain, so the
	 * fragments appear even when connecting fails, but only success joins the group and caches
	 * member info.
	 */
	private void httpGetTokenSuccess(String token) {
		 /**
	     * 建立与融云服务器的连接
	     */
	    RongIM.connect(token, new RongIMClient.ConnectCallback() {

	    @Override
	     /**
	     * Token 错误
	     */
	    public void onTokenIncorrect() {
	    	showShortToast("融云服务器出现异常,请尝试重新登录");
	    	initMain();
	    }

	    @Override
	     /**
	     * 连接融云成功
	     * @param userid 当前 token 对应的用户 id
	     */
	    public void onSuccess(String userid) {
	    	RongIM.getInstance().getRongIMClient().joinGroup(getIntent().getData().getQueryParameter("targetId")+"",userGroup.getName(), new RongIMClient.OperationCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
				}
			});
	    	for (User userTemp:userList) {
				RongIM.getInstance().refreshUserInfoCache(new UserInfo(userTemp.getId() + "",
						userTemp.getName(), Uri.parse(BaseApplication.userPhotoUrl+userTemp.photo)));
			}
	    	initMain();
	    }
	    
	    @Override
	     /**
	     * 连接融云失败
	     * @param arg0 错误码
	     */
	    public void onError(RongIMClient.ErrorCode arg0) {
	    	showShortToast("融云服务器出现异常,请尝试重新登录");
	    	initMain();
	    }
	   });
		
	}
	/**
	 * First-time setup after the member list arrives: it looks up the header views, binds click
	 * listeners and sets the title to the name plus the count, so a group named "Sales" with 5
	 * members shows "Sales(5)". It then fills the avatar strip and hands off to initGroupTalk.
	 */
	private void initMemberListView() {
		common_ib_back=(ImageButton)findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		common_iv_delete=(RelativeLayout) findViewById(R.id.common_iv_delete);
		common_iv_delete.setOnClickListener(this);
		group_tv_invite=(ImageView) findViewById(R.id.group_tv_invite);
		group_tv_invite.setOnClickListener(this);
		mUnreadNumView=(TextView) findViewById(R.id.de_num);
		comment_title_content.setText(userGroup.getName()+"(" + userList.size() +")"+ "");
		gallery=(LinearLayout)findViewById(R.id.id_gallery);
		// Clearing first keeps repeated calls from adding duplicate avatars.
		gallery.removeAllViews();
		for(int i= 0; i < userList.size(); i++){
			View target_view = mInflater.inflate(R.layout.item_group_member, gallery, false);
			CircleImageView  circleImageView=(CircleImageView)target_view.findViewById(R.id.group_photo);
			// Only a null photo falls back to the default image here; refreshHeader also treats
			// other values as missing.
			if(userList.get(i).getPhoto()!=null){
				Picasso.with(this).load(BaseApplication.userPhotoUrl+userList.get(i).getPhoto()).fit().centerCrop().into(circleImageView);
			}else{
				circleImageView.setImageResource(R.drawable.common_photo);
			}
			// j is a final copy of the loop index for the listener. A tap acts only while the
			// GroupProFragment tab is shown and the fragments exist, and it passes that member's
			// id to refreshUserTarget.
			final int j=i;
			 target_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(currentTabIndex!=1&&fragments!=null){   //项目圈
						((GroupProFragment)fragments[0]).refreshUserTarget(userList.get(j).id);
					}
				}
			});
			// The leader badge is shown on the member whose id equals the group's userId.
			if(userList.get(i).id==userGroup.userId){
				group_leader=(ImageView)target_view.findViewById(R.id.group_leader);
				group_leader.setVisibility(View.VISIBLE);
			}
		 	gallery.addView(target_view);
		} 
		initGroupTalk();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		// The next time initMain runs, this makes the screen start on the GroupTalkFragment tab.
		BaseApplication.isTalk=true;
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, because every child screen is started with
		// request code 0. INVITE_FRIEND also sets isTalk to false, but this only takes effect the
		// next time initMain runs, since refresh rebuilds only the header.
		switch (resultCode) {
		case Constants.ActivityResult.UPDATE_GROUP:
			refresh(); 
			break;
		 case Constants.ActivityResult.DELETE_GROUP:
			 refresh();
            break;
		case Constants.ActivityResult.INVITE_FRIEND:
			 BaseApplication.isTalk=false;
			 refresh();
			 break;
        default:
            break;
		}
	}

	private void refresh() {
		// The flag must be set before the request so the callback takes the refreshHeader branch.
		refresh=true;
		initUserMember();
	}
	/** 刷新顶部的成员列表 */
	private void refreshHeader() {
		// Requires that initMemberListView has run, since comment_title_content and gallery are
		// only looked up there. It redraws the title and avatars without joining the chat or
		// touching the fragments, and it also treats an empty string or "未命名" as a missing photo.
		comment_title_content.setText(userGroup.getName() + "(" + userList.size() +")"+ "");
		gallery.removeAllViews();
		for(int i= 0; i < userList.size(); i++){
			View target_view = mInflater.inflate(R.layout.item_group_member, gallery, false);
			CircleImageView  circleImageView=(CircleImageView)target_view.findViewById(R.id.group_photo);
			if(userList.get(i).getPhoto()!=null&&!(userList.get(i).getPhoto().equals("未命名"))&&!(userList.get(i).getPhoto().equals(""))){
				Picasso.with(this).load(BaseApplication.userPhotoUrl+userList.get(i).getPhoto()).fit().centerCrop().into(circleImageView);
			}else{
				circleImageView.setImageResource(R.drawable.common_photo);
			}
			final int j=i;
			 target_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentTabIndex!=1&&fragments!=null){   //项目圈
						((GroupProFragment)fragments[0]).refreshUserTarget(userList.get(j).id);
					}
				}
			});
			if(userList.get(i).id==userGroup.userId){
				group_leader=(ImageView)target_view.findViewById(R.id.group_leader);
				group_leader.setVisibility(View.VISIBLE);
			}
		 	gallery.addView(target_view);
		} 
		refresh = false;
	}
	@Override
	public void onClick(View v) {
		// A transaction is begun on every click but is committed only if the tab changes below.
		android.support.v4.app.FragmentTransaction trasaction;
		trasaction = getSupportFragmentManager().beginTransaction();
		Intent intent;
		switch (v.getId()){
		case R.id.group_tv_invite:
			intent =new Intent(this,MyFriendListActivity.class); 
			intent.putExtra("groupId",getIntent().getData().getQueryParameter("targetId")+"");
			startActivityForResult(intent, 0);
		  break;
		case R.id.group_item_comment:
			// Only flips index and the toggle icon; the fragment swap happens after the switch.
			if(index==0){    //项目圈
				index=1;
				group_item_comment.setImageResource(R.drawable.group_record);
			}else{        //团队圈
				index=0;
				group_item_comment.setImageResource(R.drawable.group_item_talk);
			}
		  break;
		case R.id.common_ib_back:
			 finish();
			break;
		case R.id.common_iv_delete:
			Intent intent2=new Intent(this,AboutGroupActivity.class);
			intent2.putExtra("groupId", userGroup.id + "");
			startActivityForResult(intent2, 0);
		 break;
			
		}
		// The back and invite clicks leave index unchanged, so no swap happens for them.
		if (currentTabIndex != index) {
            switchFragment(fragments[currentTabIndex],fragments[index],trasaction);
            currentTabIndex = index;
        }
	}
	/**
	 * Hides the current fragment, then adds the target the first time it is shown or shows it
	 * otherwise, so both instances and their state stay alive. For example, after starting on tab
	 * 0, the first toggle adds GroupTalkFragment and later toggles only show and hide.
	 */
	private void switchFragment(Fragment from,Fragment to,FragmentTransaction transaction){
        if(!to.isAdded()){
            transaction.hide(from).add(R.id.main_fragment_container,to).commit();
        }else{
            transaction.hide(from).show(to).commit();
        }
    }
	/**
	 * Logs in again using the device id as "sid"; newLoginCallback decides what to retry.
	 */
	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", Constants.myImei);
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}
	@Override
	protected void initView() {
		
	}
	/**
	 * On code 200 it parses data into a list of User through a Gson TypeToken, saves the group and
	 * its members in the session, rebuilds intList, and then either refreshes the header or runs
	 * the first-time setup. Code 101 triggers reLogin, and any other code is shown as "code:msg".
	 */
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
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                try {
                    if (response.getInt("code") == 200) {
                    	Log.i("TAG", response+"");
                        JSONArray memberJsonArray = response.getJSONArray("data");
                        Type userListType = new TypeToken<ArrayList<User>>() {}.getType();
                    	List<User> userListTemp = gson.fromJson(memberJsonArray.toString(), userListType);
                    	userList=userListTemp;
                    	userGroupSessionManager.setCurrentUserGroup(userGroup);  //现进行本地保存UserGroup
                    	userGroupSessionManager.addGroupMember(userGroup.id, userList);  //进行本地保存数据
                    	// Cleared and refilled so the membership check below reflects only this
                    	// response.
                    	intList.clear();
                        for(int i=0;i<userList.size();i++){
                    		intList.add(userList.get(i).id);
                    	}
                        if(refresh){//刷新标志
                        	refreshHeader();    //刷新Header 
                        }else{
                        	initMemberListView();//初始化组对象UI、
                        }
                    	// Runs after the UI is built: with member ids [3, 7, 9] and a current user
                    	// id of 5, the user leaves the chat group and the screen closes on
                    	// success.
                    	if(!intList.contains(currentUser.id)){
                    		leaveRongYun();
                    	}
                    } else if (response.getInt("code") == 101) {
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
	/**
	 * Member ids from the latest member response, used for the membership check.
	 */
	List<Integer> intList = new ArrayList<Integer>();
	/**
	 * On code 200 it removes the group from the local session, returns DELETE_GROUP to the caller
	 * and closes; on code 101 it marks delete and logs in again.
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
						userGroupSessionManager.deleteUserGroupById(Integer.parseInt(getIntent().getData().getQueryParameter("targetId")));
							setResult(Constants.ActivityResult.DELETE_GROUP);
						finish();
					}else if (response.getInt("code") == 101) {
						delete=true;
						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	}
	/**
	 * After a successful login, a pending delete flag is cleared and the delete branch is taken;
	 * otherwise the member request is repeated. Non-200 codes are shown as "code:msg".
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
	        		Throwable error, JSONObject response) {
	        }
	        @Override
	        public void onFailure(int statusCode, Header[] headers, String response,
	        		Throwable error) {
	        	Log.i("TAG", response);
	        }
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	            Gson gson = new Gson();
	            try {
	                if (response.getInt("code") == 200) {
	                	if(delete){
	                		delete=false;
	                		 newDeleteGroupCallback();
	                	}else
	                	 initUserMember();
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
	 * Updates the unread badge: a count of 0 hides it, 1 to 99 shows the number (42 shows "42"),
	 * and any other value, including negatives, shows a fixed number.
	 */
	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {

		@Override
		public void onMessageIncreased(int count) {
	           if(count==0){
	            	mUnreadNumView.setVisibility(View.GONE);
	            }else if(count>0&&count<100){
	            	mUnreadNumView.setVisibility(View.VISIBLE);
	            	mUnreadNumView.setText(count+"");
	            }else{
	            	mUnreadNumView.setVisibility(View.VISIBLE);
	            	mUnreadNumView.setText(123+"");
	            } 
	     
		}
	};
}
