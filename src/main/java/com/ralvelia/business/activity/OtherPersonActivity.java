/*
 * Shows the profile of the user stored in BaseApplication.searchUser and lets the signed-in user
 * send that person a friend request with an optional message. onCreate runs init, which reads the
 * session manager and both users, and then initView, which binds the views and fills them from
 * otherUser. Tapping the add button posts user/sendFriendRequest. If the reply code is 101,
 * reLogin posts site/loginByUUID, and a 200 reply to that calls AddFriend again, so the request is
 * repeated after each successful re-login. A 200 reply to the friend request closes the screen.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherPersonActivity extends BaseNetActivity implements View.OnClickListener{
	
	/**
	 * Used only for the last-login time, which is shown with year, month and day labels followed
	 * by a 24-hour clock.
	 */
	SimpleDateFormat formatter=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");  //规定时间的格式化 
	
	private UserSessionManager userSessionManager;
	
	/**
	 * otherUser is the profile on display and is set in init from the application-wide searchUser,
	 * so it must be set before this screen opens.
	 */
	private User currentUser,otherUser;
	
	
	private RelativeLayout common_iv_back_area;
	private RelativeLayout common_iv_edit_area;
	private TextView common_title_content;
	
	
	private CircleImageView other_profile_update_photo;
	private TextView other_profile_update_tv_name_value,other_profile_tv_time_value,other_profile_tv_score_value,other_profile_tv_level_value;
	
	private Button other_profile_bt_add_friend;
	private ImageButton common_ib_back;
	
	/**
	 * Optional request message, bound at the end of initView and read by AddFriend on every send,
	 * including the repeat after re-login.
	 */
	EditText content = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_profile);

		// init must run first, because initView dereferences otherUser and would fail while it is
		// still null.
		init();
		initView();
	}

	public void onClick(View view) {
		// Only the add-friend button uses this listener; the back area has its own anonymous
		// listener.
		switch(view.getId()){
		case R.id.other_profile_bt_add_friend:
			AddFriend();
			break;
		}
		
	}
	
	@Override
	protected void initView() {
		common_title_content = (TextView)findViewById(R.id.common_title_content);
		common_title_content.setText(otherUser.getAccount()+"的资料");
		
		common_iv_back_area = (RelativeLayout)findViewById(R.id.common_iv_back_area);
		common_iv_back_area.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		common_iv_edit_area = (RelativeLayout)findViewById(R.id.common_iv_edit_area);
		// Hides the edit button, so the only action on this page is adding a friend.
		common_iv_edit_area.setVisibility(View.INVISIBLE);
		
		
		other_profile_update_photo = (CircleImageView)findViewById(R.id.other_profile_update_photo);
		other_profile_update_tv_name_value = (TextView)findViewById(R.id.other_profile_update_tv_name_value);
		other_profile_tv_time_value= (TextView)findViewById(R.id.other_profile_tv_time_value);
		other_profile_tv_score_value= (TextView)findViewById(R.id.other_profile_update_tv_score_value);
		other_profile_tv_level_value= (TextView)findViewById(R.id.other_profile_tv_level_value);
		
		// The photo is loaded only when the value is non-null, non-empty and not the same
		// placeholder text used for a missing name; otherwise the layout's default image stays.
		if(otherUser.getPhoto() !=null&&!otherUser.getPhoto().equals("")&&!otherUser.getPhoto().equals("未命名")){
			Picasso.with(this).load(BaseApplication.userPhotoUrl+otherUser.getPhoto()).fit().centerCrop().into(other_profile_update_photo);
		}
		if(otherUser.getName()==null){
			other_profile_update_tv_name_value.setText("未命名");
		}else {
			other_profile_update_tv_name_value.setText(otherUser.getName());
		}
		// 最后登录时间以秒为单位，转换为毫秒
		Long time=Long.parseLong(otherUser.getLastLoginTime())*1000;
		// time is in milliseconds, for example 1500000000 seconds becomes 1500000000000. parseLong
		// throws NumberFormatException if getLastLoginTime returns null or non-numeric text.
		other_profile_tv_time_value.setText(formatter.format(new Date(time)));
		// Appending "" turns the value into a String before it is passed to setText.
		other_profile_tv_score_value.setText(otherUser.getActionPoint() + "");
		other_profile_tv_level_value.setText(otherUser.getLevel() + "");
		
		other_profile_bt_add_friend = (Button)findViewById(R.id.other_profile_bt_add_friend);
		other_profile_bt_add_friend.setOnClickListener(this);
		
		content = (EditText)findViewById(R.id.add_content);
	}

	@Override
	protected void init() {
		userSessionManager = BaseApplication.getUserSessionManager();
		currentUser = userSessionManager.getUser();
		otherUser = BaseApplication.searchUser;
	}
	
	
	/**
	 * 点击添加好友访问网络
	 */
	private void AddFriend() {

		// sid is the IMEI held in the session, and friendId identifies the person being added. The
		// reply is handled by newAddFriendCallback.
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("friendId", otherUser.getId());//此处为被添加者的ID
		String addContent = content.getText().toString();
		// An empty message field leaves out the msg parameter entirely rather than sending an
		// empty string.
		if(!addContent.equals("")){
			params.put("msg", addContent);
		}
		HttpUtil.post("user/sendFriendRequest", params, newAddFriendCallback());
		
	}
	/**
	 * Restores the server session for this device by posting the same IMEI as sid. Its callback
	 * repeats AddFriend on success, so the friend request is resent without another tap.
	 */
	private void reLogin(){
		showShortToast("relogin");
		RequestParams params = new RequestParams();
		params.put("sid",userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());	
	}
	//数据解析
		private JsonHttpResponseHandler newLoginCallback() {
			// Handles the re-login reply. Failures are only logged, and a 200 code sends the
			// pending friend request again.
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
					// Failures are only logged; the user sees no message.
					// 网络错误时没有响应体
					if (errorResponse == null) {
						return;
					}
					try {
						Log.i("TAG", errorResponse.getInt("code") + ":"
								+ errorResponse.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Log.i("TAG", responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Gson gson = new Gson();
					try {
						// AddFriend reads the message field again, so the resent request carries
						// whatever text is in the field at that moment.
						if (response.getInt("code") == 200) {
							AddFriend();
							
						} else {
							showShortToast(response.getInt("code") + ":"	+ response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}
	
	
	/**
	 * 返回处理结果
	 */
	private JsonHttpResponseHandler newAddFriendCallback() {

		// Handles the reply to the friend request. Code 200 closes the screen, 101 starts a
		// re-login, and any other code is shown to the user.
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
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}

				try {
					Log.i("TAG", errorResponse.getInt("code") + ":"
							+ errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i("TAG", responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						// finish() returns to the previous screen once the request has been
						// accepted by the server.
						showShortToast("提出申请成功");
						finish();
						
					} else if(response.getInt("code") == 101){
						// 会话失效，重新登录后再次发送请求
						reLogin();
					} else {
						// Any other code is shown as "code:msg" taken from the response body.
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

}
