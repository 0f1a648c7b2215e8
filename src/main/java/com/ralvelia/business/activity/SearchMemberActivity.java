/*
 * Looks up another user by account and shows the match as a clickable row that opens
 * OtherPersonActivity. searchMember() checks the typed text locally before posting it with the
 * session sid. The response callback either hides the row for an empty result or parses the user,
 * stores it in BaseApplication.searchUser and fills the row. On code 101 it logs in again, and a
 * successful login reruns searchMember(), which reads the text field afresh.
 */
package com.ralvelia.business.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMemberActivity extends BaseOldActivity implements View.OnClickListener{
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private EditText member_et_account;
	private ImageButton member_ib_serach;
	private RelativeLayout member_re_main;
	private CircleImageView member_photo;
	private TextView member_name;
	private TextView member_account;
	
	private UserSessionManager userSessionManager;
	/**
	 * Read once in init(). Only its account is used, to stop users from searching for themselves.
	 */
	private User currentUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_member);
		init();
		// initView() runs after init(), but neither reads the other's fields.
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_ib_back:
			finish();
			break;
		case R.id.member_ib_serach:
			searchMember();
			break;
		case R.id.member_re_main:
			startActivity(OtherPersonActivity.class);
			break;
		}
	}
	
	@Override
	protected void init() {
		// Stores the device id in a global. Requests send userSessionManager.getImei() as sid.
		Constants.myImei = ((TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();
		userSessionManager=BaseApplication.getUserSessionManager();
		currentUser=userSessionManager.getUser();
	}
	
	@Override
	protected void initView() {
		initTitleView();
		initSearchView();
	}
	
	private void initTitleView(){
		comment_title_content=(TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("搜索账号");
		common_ib_back=(ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
	}
	
	private void initSearchView(){
		member_et_account=(EditText) findViewById(R.id.member_et_account);
		member_ib_serach=(ImageButton) findViewById(R.id.member_ib_serach);
		member_ib_serach.setOnClickListener(this);
		member_re_main=(RelativeLayout) findViewById(R.id.member_re_main);
		member_photo=(CircleImageView) findViewById(R.id.member_photo);
		member_name=(TextView) findViewById(R.id.member_name);
		member_account=(TextView) findViewById(R.id.member_account);
	}
	
	/**
	 * The click listener is attached only here, so the row can open OtherPersonActivity only after
	 * a match has been shown.
	 */
	private void initSearchResult(User user){
		member_re_main.setVisibility(View.VISIBLE);
		member_re_main.setOnClickListener(this);
		// With no photo the image view is left as it is.
		if(user.getPhoto()!=null&&!user.getPhoto().equals("")){
			Picasso.with(SearchMemberActivity.this).load(BaseApplication.userPhotoUrl+user.getPhoto()).fit().centerCrop().into(member_photo);
		}
		member_name.setText(user.getName());
	}
	
	private void searchMember(){
		String account=member_et_account.getText().toString();
		// An empty query hides the result row and sends no request.
		if(account.equals("")){
			showShortToast("请输入账号");
			member_re_main.setVisibility(View.INVISIBLE);
		}else if(account.equals(currentUser.getAccount())){
			showShortToast("不能邀请自己");
		}else{
			RequestParams params=new RequestParams();
			params.put("sid", userSessionManager.getImei());
			params.put("account", account);
			HttpUtil.post("user/searchUser", params, searchUserCallback());
		}
	}
	
	private void reLogin(){
		RequestParams params=new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}
	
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
				try {
					Log.i("TAG", response.getInt("code") + ":"+ response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				Log.i("TAG", responseString);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Gson gson = new Gson();
				try {
					// The retry goes through searchMember(), so the current field text is checked
					// and sent again.
					if(response.getInt("code")==200){
						searchMember();
					}else{
						showShortToast(response.getInt("code")+":"+response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private JsonHttpResponseHandler searchUserCallback(){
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
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Gson gson = new Gson();
				try {
					if(response.getInt("code")==200){
						// The server sends the string "[]" for no match and a JSON object
						// otherwise. The string comparison tells the two apart before
						// getJSONObject is tried.
						if(response.getString("data").equals("[]")){
							member_re_main.setVisibility(View.INVISIBLE);
							showShortToast("没有该用户，请确定填写正确");
						}else{
							JSONObject userJsonObject=response.getJSONObject("data");
							User user=gson.fromJson(userJsonObject.toString(), User.class);
							// The account is taken from the text field as it is when the reply
							// arrives, not from the parsed JSON.
							user.account=member_et_account.getText().toString();
							member_account.setText(user.account);
							// Stored in shared static state before the row becomes clickable.
							BaseApplication.searchUser=user;
							initSearchResult(user);
						}
					}else if(response.getInt("code")==101){
						// Code 101 leads to reLogin(), which reruns the search on success.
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
	
}
