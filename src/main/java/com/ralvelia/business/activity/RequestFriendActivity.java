/*
 * Shows one pending friend request, picked by index from the shared request list, and lets the
 * user accept or reject it. init() must run before initView() because it resolves
 * currentRequestFriend from the "position" extra, and every view is filled from that object.
 * Accept and reject each post the request id with the session sid. On code 200 the handler sets a
 * result, removes the request from the shared list and finishes. On code 101 it calls reLogin(),
 * and the login callback repeats whichever action the accept flag records.
 */
package com.ralvelia.business.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bk.bk_mainactivity;
import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.RequestFriend;
import com.ralvelia.business.model.net.Friend;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFriendActivity extends BaseOldActivity implements View.OnClickListener{
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	
	private CircleImageView photo;
	private TextView name;
	private TextView time;
	private TextView score;
	private TextView level;
	private RelativeLayout beizhu;
	private TextView add_content;
	/**
	 * Formats the last-login time as year, month, day and 24-hour time.
	 */
	SimpleDateFormat  formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");  
    
	private RelativeLayout my_profile_query;
	private RelativeLayout my_profile_cancel;
	
	private UserSessionManager userSessionManager;
	/**
	 * Shared static list from BaseApplication, not a copy. Removing an entry here changes what
	 * other screens see.
	 */
	private List<RequestFriend> requestFriendList;
	private int position;
	/**
	 * Same reference as the list element, so remove(currentRequestFriend) later finds and drops
	 * exactly this entry.
	 */
	private RequestFriend currentRequestFriend;
	
	private List<Friend> friendList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_friend);
		// Order matters: initView() reads currentRequestFriend, which init() sets.
		init();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.my_profile_query:
			apply();
			break;
		case R.id.my_profile_cancel:
			cancel();
			break;
		case R.id.common_ib_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void initView() {
		comment_title_content=(TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText(currentRequestFriend.name+"的资料");
		common_ib_back=(ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		
		photo=(CircleImageView) findViewById(R.id.other_profile_update_photo);
		name=(TextView) findViewById(R.id.other_profile_update_tv_name_value);
		time=(TextView) findViewById(R.id.other_profile_tv_time_value);
		score=(TextView) findViewById(R.id.other_profile_update_tv_score_value);
		level=(TextView) findViewById(R.id.other_profile_tv_level_value);
		
		my_profile_query=(RelativeLayout) findViewById(R.id.my_profile_query);
		my_profile_query.setOnClickListener(this);
		my_profile_cancel=(RelativeLayout) findViewById(R.id.my_profile_cancel);
		my_profile_cancel.setOnClickListener(this);
		
		// A null photo, an empty photo or the placeholder text all fall back to the bundled
		// default avatar. Anything else is appended to the shared photo URL base.
		if(currentRequestFriend.photo==null||currentRequestFriend.photo.equals("")||currentRequestFriend.photo.equals("未命名")){
			photo.setImageResource(R.drawable.common_photo);
		}else{
			Picasso.with(this).load(BaseApplication.userPhotoUrl+currentRequestFriend.photo).fit().centerCrop().into(photo);
		}
		if(currentRequestFriend.name==null){
			name.setText("未命名");
		}else{
			name.setText(currentRequestFriend.name);
		}
		// lastLoginTime is in seconds
		Long time_long=Long.parseLong(currentRequestFriend.lastLoginTime)*1000;
		// parseLong throws on a null or non-numeric string. A value of "1500000000" becomes
		// 1500000000000 ms before formatting.
		time.setText(formatter.format(new Date(time_long)));
		
		// Concatenating with "" turns the numeric fields into text for setText.
		score.setText(currentRequestFriend.actionPoint+"");
		level.setText(currentRequestFriend.level+"");
		
		beizhu=(RelativeLayout) findViewById(R.id.beizhu);
		add_content=(TextView) findViewById(R.id.add_content);
		// With no message, the whole remark row is removed from the layout instead of showing an
		// empty box.
		if(currentRequestFriend.msg==null){
			beizhu.setVisibility(View.GONE);
		}else{
			add_content.setText(currentRequestFriend.msg);
		}
	}

	@Override
	protected void init() {
		// Stores the device id in a global. The requests below send userSessionManager.getImei()
		// as sid instead.
		Constants.myImei = ((TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();
		userSessionManager=BaseApplication.getUserSessionManager();
		requestFriendList=BaseApplication.requestFriendList;
		
		// The index arrives as a string extra. A missing extra makes parseInt throw, and an index
		// outside requestFriendList makes get() throw.
		position=Integer.parseInt(getIntent().getStringExtra("position"));
		currentRequestFriend=requestFriendList.get(position);
	}
	
	
	/**
	 * Records which action is in flight: 0 means accept and 1 means reject. The login callback
	 * reads it to repeat the right request after re-login.
	 */
	private int accept;
	private void apply(){
		accept=0;
		RequestParams params=new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("requestId", currentRequestFriend.requestId);
		HttpUtil.post("user/acceptFriend", params, newQueryCallback());
	}
	private void cancel() {
		accept=1;
		RequestParams params=new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("requestId", currentRequestFriend.requestId);
		HttpUtil.post("user/rejectFriend", params, newCancelCallback());
	}
	
	private void reLogin(){
		RequestParams params=new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}
	
	
	/**
	 * Shows a loading dialog in onStart and dismisses it in onFinish. The dialog therefore closes
	 * whether the response parses or not.
	 */
	private JsonHttpResponseHandler newQueryCallback(){
		return new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("正在同意...");
				super.onStart();
			}
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Gson gson = new Gson();
				try {
					// Success decrements the shared counter bk_mainactivity.count, then reports
					// the result before finish(), so the caller receives it.
					if(response.getInt("code")==200){
						bk_mainactivity.count--;
						setResult(Constants.ActivityResult.ACCEPT_FRIEND);
						requestFriendList.remove(currentRequestFriend);
						finish();
					}else if(response.getInt("code")==101){
						reLogin();
					}else{
						// Any other code is shown to the user as "code:msg".
						showShortToast(response.getInt("code")+":"+response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	private JsonHttpResponseHandler newCancelCallback(){
		return new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("正在拒绝...");
				super.onStart();
			}
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Gson gson = new Gson();
				try {
					// Unlike accept, rejecting leaves bk_mainactivity.count unchanged.
					if(response.getInt("code")==200){
						setResult(Constants.ActivityResult.REJUEST_FRIEND);
						requestFriendList.remove(currentRequestFriend);
						finish();
					}else if(response.getInt("code")==101){
						reLogin();
					}else{
						showShortToast(response.getInt("code")+":"+response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * Shows no loading dialog, so the retried request supplies its own.
	 */
	private JsonHttpResponseHandler newLoginCallback(){
		return new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {
				// 网络错误时没有响应体
				if (response == null) {
					return;
				}
				// A JSON error body is only logged, so the user sees nothing when re-login fails
				// this way.
				try {
					Log.i("TAG", response.getInt("code") + ":"+ response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// Non-JSON failure bodies are logged as plain text.
				Log.i("TAG", responseString);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Gson gson = new Gson();
				try {
					if(response.getInt("code")==200){
						// retry the action that was interrupted by the expired session
						if(accept==0){
							apply();
						}else if(accept==1){
							cancel();
						}
					}else{
						showShortToast(response.getInt("code")+":"+response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
}
