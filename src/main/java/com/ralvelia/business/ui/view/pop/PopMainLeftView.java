/*
 * Builds the app's left slide-out menu on top of an Activity. The constructor attaches a
 * SlidingMenu to that Activity, inflates the menu layout, makes each row open a screen, and then
 * fills the header from the session user. initData reads the cached User for the photo, name,
 * points and gold, and ends by asking the server how many friend requests are waiting, which it
 * shows as a badge. If that request answers with code 101, reLogin logs in again by device id and,
 * on success, repeats the badge request. The Context passed in must be an Activity, because it is
 * cast to one throughout.
 */
package com.ralvelia.business.ui.view.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.MyAccountActivity;
import com.ralvelia.business.activity.MyActionTabActivity;
import com.ralvelia.business.activity.MyFeedBackActivity;
import com.ralvelia.business.activity.MyFriendListActivity;
import com.ralvelia.business.activity.MyTargetActivity;
import com.ralvelia.business.activity.SettingActivity;
import com.ralvelia.business.activity.SignActivity;
import com.ralvelia.business.activity.UserProfileActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.RequestFriend;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopMainLeftView extends SlidingMenu{

	private Context mContext;
	
	private CircleImageView main_left_photo;
	private RelativeLayout main_left_account_area,main_left_friend_area,main_left_target_area,main_left_action_area,
	main_left_feedback_area,main_left_location_area,setting_area;
	private TextView main_left_name,main_left_points_content,main_left_money_content,de_num;
	
	private User mUser;
	private UserSessionManager mUserSessionManager;
	
	public PopMainLeftView(Context context){
		super(context);
		this.mContext = context;
		// init does all the setup, so the menu is attached and its header filled by the time the
		// constructor returns; mContext must be assigned first because init casts it.
		init();
	}

	private void init()
	{

		// This is fetched before initView because initData, called at the end of initView, reads
		// the user from this manager.
		mUserSessionManager = BaseApplication.getUserSessionManager();
		setMode(LEFT);
		// With margin touch mode, only a drag that starts at the screen edge opens the menu, so
		// the content's own views still get the other touches.
		setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// The cast throws ClassCastException if the Context is not an Activity.
		attachToActivity((Activity)mContext, SLIDING_CONTENT);
		//菜单后方留出屏幕宽度的五分之一
		setBehindOffset(((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth()*1/5);
		//设置渐入渐出效果的值
		setFadeDegree(0.35f);
		// This must come before initView, because the findViewById calls there look up ids in this
		// inflated menu layout.
		setMenu(R.layout.main_left_menu);
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		
		main_left_photo = (CircleImageView) findViewById(R.id.main_left_photo);
		// The photo row uses startActivityForResult with request code 0, so the host Activity's
		// onActivityResult runs when the profile screen finishes; the other rows use plain
		// startActivity and return nothing.
		main_left_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserProfileActivity.class);
				((Activity)mContext).startActivityForResult(intent, 0);
			}
		});
		
		main_left_account_area = (RelativeLayout)findViewById(R.id.main_left_account_area);
		main_left_account_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyAccountActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_left_friend_area = (RelativeLayout)findViewById(R.id.main_left_friend_area);
		main_left_friend_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyFriendListActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_left_target_area = (RelativeLayout)findViewById(R.id.main_left_target_area);
		main_left_target_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyTargetActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_left_action_area = (RelativeLayout)findViewById(R.id.main_left_action_area);
		main_left_action_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyActionTabActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_left_feedback_area = (RelativeLayout)findViewById(R.id.main_left_feedback_area);
		main_left_feedback_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyFeedBackActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_left_location_area = (RelativeLayout)findViewById(R.id.main_left_location_area);
		main_left_location_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SignActivity.class);
				mContext.startActivity(intent);
			}
		});
		setting_area = (RelativeLayout)findViewById(R.id.setting_area);
		setting_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SettingActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_left_name = (TextView)findViewById(R.id.main_left_name);
		main_left_points_content = (TextView)findViewById(R.id.main_left_points_content);
		main_left_money_content = (TextView)findViewById(R.id.main_left_money_content);
		// de_num is the friend-request badge; initRequestNumber fills it or hides it after the
		// server replies.
		de_num = (TextView)findViewById(R.id.de_num);
		initData();
	}
	
	/**
	 * 初始化用户信息
	 */
	public void initData(){
		
		// getUser must not return null, because every line below dereferences mUser.
		mUser = mUserSessionManager.getUser();
		
		if(mUser.getPhoto() != null){
			// The URL is the base userPhotoUrl with the stored photo value appended; fit() scales
			// the image to the view's bounds and centerCrop fills it without distortion.
			Picasso.with(mContext).load(BaseApplication.userPhotoUrl+mUser.getPhoto()).fit().centerCrop().into(main_left_photo);
		}else{
			main_left_photo.setImageResource(R.drawable.common_photo);
		}
		
		if(mUser.getName() != null){
			main_left_name.setText(mUser.getName() + "");
		}else{
			// With no name, the user id is shown after the prefix; for example, id 42 shows as
			// "用户42".
			main_left_name.setText("用户"+mUser.getId());
		}
		
		// The +"" concatenation hands setText a String, whatever type the getter returns.
		main_left_points_content.setText(mUser.getActionPoint()+"");
		main_left_money_content.setText(mUser.getActionGold()+"");
		// initData is public, so each call re-reads the user and fetches the badge count again.
		initRequestNumber();
	}
	
	/**
	 * 根据变化 来更新好友邀请数目
	 */
	private void initRequestNumber(){
		RequestParams params = new RequestParams();
		// The session's device id is sent as "sid" to identify the user.
		params.put("sid", mUserSessionManager.getImei());
		HttpUtil.post("user/getFriendRequest",params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// Only codes 200 and 101 are handled; any other code leaves the badge as it
					// was.
					if(response.getInt("code") == 200){
						JSONArray requestFriendArray = response.getJSONArray("data");
						// The TypeToken keeps the generic type, so Gson builds an ArrayList of
						// RequestFriend rather than a raw list.
						Type friendRequestListType = new TypeToken<ArrayList<RequestFriend>>(){}.getType();
						ArrayList<RequestFriend> friendRequestList = gson.fromJson(requestFriendArray.toString(),
								friendRequestListType);
						
						// For example, three pending requests show the badge with "3"; an empty or
						// null list uses INVISIBLE, which hides the badge but keeps its space in
						// the layout.
						if(friendRequestList != null && friendRequestList.size()>0){
							de_num.setVisibility(View.VISIBLE);
							de_num.setText(friendRequestList.size()+"");
						}else{
							de_num.setVisibility(View.INVISIBLE);
						}
					}else if(response.getInt("code") == 101){//重新登录
						// reLogin calls initRequestNumber again on success, so the badge is
						// fetched again after each successful login.
						reLogin();
					}
				} catch (JSONException e) {
					// A missing or mistyped "code" or "data" key lands here, and the badge stays
					// unchanged.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 重新登录
	 */
	private void reLogin(){
		
		RequestParams params = new RequestParams();
		params.put("sid", mUserSessionManager.getImei());
		
		// Only code 200 triggers the new badge request; any other reply ends here with no further
		// attempt.
		HttpUtil.post("site/loginByUUID",params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					if(response.getInt("code") == 200){
						initRequestNumber();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
