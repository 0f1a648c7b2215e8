/*
 * Shows another user's profile, taken from the session, and lets the viewer send that user a
 * friend request with an optional message. onCreate runs init, which loads the current and other
 * user from the session manager, and then initView, which shows photo, name, last login time,
 * points and level. The add button posts "user/sendFriendRequest". Code 200 confirms and closes
 * the screen, and code 101 runs reLogin(), whose success calls AddFriend() again.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.Constants;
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

public class OtherProfileActivity extends BaseOldActivity implements View.OnClickListener{

	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private UserSessionManager userSessionManager;
	private User currentUser;
	private User otherUser;
	
	private CircleImageView other_profile_update_photo;
	private TextView other_profile_update_tv_name_value,other_profile_tv_time_value ,other_profile_tv_score_value,other_profile_tv_level_value;
	private Button  other_profile_bt_add_friend;
	
	/**
	 * With no locale or zone given, the default locale and time zone of the device are used when
	 * formatting the last login time.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss"); 
	/**
	 * The optional request message field, looked up in initView() and read by AddFriend().
	 */
	EditText content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_profile);
		init();
		// init() must come first, because initView() reads otherUser, which init() sets.
		initView();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_profile_bt_add_friend:
			AddFriend();
			break;
		case R.id.common_ib_back:
			finish();
			break;
		}
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText(otherUser.getAccount()+"的资料");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		
		other_profile_update_photo=(CircleImageView)findViewById(R.id.other_profile_update_photo);
		other_profile_update_tv_name_value=(TextView)findViewById(R.id.other_profile_update_tv_name_value);
		other_profile_tv_time_value=(TextView)findViewById(R.id.other_profile_tv_time_value);
		other_profile_tv_score_value=(TextView)findViewById(R.id.other_profile_update_tv_score_value);
		other_profile_tv_level_value=(TextView)findViewById(R.id.other_profile_tv_level_value);
		
		// A null, empty or "未命名" photo loads nothing, so the layout's own image stays. Any other
		// value is appended to BaseApplication.userPhotoUrl.
		if(otherUser.getPhoto()==null||
				otherUser.getPhoto().equals("")||
				otherUser.getPhoto().equals("未命名")){
		}else{
			Picasso.with(this).load(BaseApplication.userPhotoUrl+otherUser.getPhoto()).fit().centerCrop().into(other_profile_update_photo);
		}
		if(otherUser.getName()==null){
			other_profile_update_tv_name_value.setText("未命名");
		}else{
			other_profile_update_tv_name_value.setText(otherUser.getName());
		}
		
		
		// 最后登录时间为秒级时间戳
		Long time = Long.parseLong(otherUser.getLastLoginTime())*1000L;
		// For example, "1500000000" becomes 1500000000000 ms. A null or non-numeric value makes
		// parseLong throw NumberFormatException.
		other_profile_tv_time_value.setText(formatter.format(new Date(time)));
		// Appending "" turns the value into a string, so setText treats it as text and not as a
		// resource id.
		other_profile_tv_score_value.setText(otherUser.getActionPoint()+"");
		other_profile_tv_level_value.setText(otherUser.getLevel()+"");
		
		other_profile_bt_add_friend=(Button)findViewById(R.id.other_profile_bt_add_friend);
		other_profile_bt_add_friend.setOnClickListener(this);
		
		content = (EditText)findViewById(R.id.add_content);
		
	}

	@Override
	protected void init() {
		userSessionManager = BaseApplication.getUserSessionManager();
		currentUser = userSessionManager.getUser();
		// The profile shown is whatever other user the session holds when this screen opens.
		otherUser=userSessionManager.getOtherUser();
		Constants.myImei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
	}

	/**
	 * Sends the session's device id and the other user's id. The message is added only when the
	 * field is not empty. The same method is rerun after a successful re-login.
	 */
	private void AddFriend() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("friendId", otherUser.getId());
		
		String addContent = content.getText().toString();
		if(!addContent.equals("")){
			params.put("msg", addContent);
		}
		
		HttpUtil.post("user/sendFriendRequest", params,
				newAddFriendCallback());
	}
	
	// 重新登录
		private void reLogin() {
			showShortToast("relogin");
			RequestParams params = new RequestParams();
			params.put("sid", userSessionManager.getImei());
			HttpUtil.post("site/loginByUUID", params, newLoginCallback());
		}
	
	/**
	 * Handles the reply to reLogin(). A loading dialog is shown from start to finish, and a 200
	 * retries AddFriend(). Any other code is shown as "code:msg".
	 */
	private JsonHttpResponseHandler newLoginCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showLoadingDialog("加为好友...");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject response) {
				if (response == null) {
					return;
				}
				try {
					Log.i("TAG", response.getInt("code") + ":"
							+ response.getString("msg"));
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
						AddFriend();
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
	 * Handles the reply to the friend request. 200 shows a success toast and closes the screen,
	 * 101 starts reLogin() and a retry, and any other code is shown as "code:msg".
	 */
	private JsonHttpResponseHandler newAddFriendCallback() {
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
					Throwable throwable, JSONObject response) {
				if (response == null) {
					return;
				}
				try {
					Log.i("TAG", response.getInt("code") + ":"
							+ response.getString("msg"));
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
						showShortToast("提出申请成功");
						finish();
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
}
