/*
 * Edits the signed-in user's name, phone and avatar, sends them to the server, and then reloads
 * the session data. A photo comes from the camera or an album screen chosen in a small dialog.
 * onActivityResult may send it through a crop screen, and it stores the final path in trueUrl for
 * update() to attach. update() posts user/update. On success refresh() calls site/loginByUUID
 * again, replaces the stored user, target, group and action data, and closes the screen. When the
 * server answers that the session is gone, reLogin() runs first and then calls update() again.
 */
package com.bk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.helper.IsPhoneNumber;
import com.ralvelia.business.util.image.PhotoUtils;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bk_userprofileupdateactivity extends BaseOldActivity implements View.OnClickListener {

	private ImageButton common_ib_back;
	private TextView comment_title_content;
	private CircleImageView my_profile_update_photo;
	private EditText my_profile_update_tv_name_value, my_profile_update_tv_phone_value;
	private Button my_profile_update_bt_que;
	private TextView dialog_tv_take, dialog_tv_album;
	private TextView my_profile_update_tv_location_value;
	/**
	 * Path of the latest image. startTake() sets it before the camera opens; the album and crop
	 * results overwrite it with the path they return.
	 */
	private String avatarUrl;
	/**
	 * Created by photoSelect(); the take and album click cases cancel it after launching their
	 * screen.
	 */
	Dialog dialog;
	/**
	 * Path of the image to upload. It stays null until an image is shown, either uncropped or
	 * after a crop, and update() adds a photo part only when it is non-null.
	 */
	private String trueUrl = null;
	String pictureName;
	String my_profile_update_tv_name;
	String my_profile_update_tv_phone;
	private UserSessionManager userSessionManager;
	TargetGroupSessionManager targetGroupSessionManager;
	private ActionGroupSessionManager actionGroupSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile_update);
		init();
		initView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1002 is the camera return. avatarUrl was set by startTake() before the
		// camera opened, so it already names the captured file. The image is cropped only when
		// PhotoUtils judges it large; otherwise it is shown and kept as it is.
		if (requestCode == Constants.Image.TAKE_PHOTO) {
			Bitmap bitmap = BitmapFactory.decodeFile(avatarUrl);
			if (PhotoUtils.bitmapIsLarge(bitmap)) {
				PhotoUtils.cropPhoto(this, this, avatarUrl);
			} else {
				Picasso.with(this).load("file://" + avatarUrl).fit().centerCrop()
						.into(my_profile_update_photo);
				trueUrl = avatarUrl;
			}
		}

		// The album and crop screens are told apart by the result code they return, not by a
		// request code; startAlbum() always uses request code 0.
		switch (resultCode) {
		case Constants.Image.PICK_IMAGE:
			// The album screen returns its path under "image_url", while the crop screen uses
			// "path".
			avatarUrl = data.getStringExtra("image_url");
			Bitmap bitmap1 = BitmapFactory.decodeFile(avatarUrl);
			if (PhotoUtils.bitmapIsLarge(bitmap1)) {
				PhotoUtils.cropPhoto(this, this, avatarUrl);
			} else {
				Picasso.with(this).load("file://" + avatarUrl).fit().centerCrop()
						.into(my_profile_update_photo);
				trueUrl = avatarUrl;
			}
			break;

		// Crop result: its path arrives under "path". A large picture sets trueUrl only here, so
		// update() attaches it only after a crop has returned here.
		case Constants.Image.CROP_PHOTO:
			avatarUrl = data.getStringExtra("path");
			Picasso.with(this).load("file://" + avatarUrl).fit().centerCrop()
					.into(my_profile_update_photo);
			trueUrl = avatarUrl;
			break;
		}
	}

	// 更新用户信息后刷新更新全局数据
	public void refresh() {
		// Logging in again by device ID returns the full user state, which newRefreshCallback
		// stores before closing the screen.
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newRefreshCallback());

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void init() {
		// Stores the device ID in a static shared through Constants; the requests in this class
		// read the ID from userSessionManager.getImei() instead.
		Constants.myImei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		// Session managers come from the application object, so writes made through them here are
		// seen by other screens.
		userSessionManager = BaseApplication.getUserSessionManager();
		targetGroupSessionManager = BaseApplication.getTargetGroupSessionManager();
		actionGroupSessionManager = BaseApplication.getActionGroupSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		userSessionManager = BaseApplication.getUserSessionManager();
		// Holds the user as read at start-up; the refresh callback stores its new user through
		// setUser and does not change this field.
		currentUser = userSessionManager.getUser();
		// Set at start-up so the caller receives UPDATE_USER even when the user leaves with the
		// back button without saving.
		this.setResult(Constants.ActivityResult.UPDATE_USER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each dialog entry starts its screen first and then closes the dialog.
		case R.id.dialog_tv_take:
			startTake();
			dialog.cancel();
			break;
		case R.id.dialog_tv_album:
			startAlbum();
			dialog.cancel();
			break;
		case R.id.common_ib_back:
			finish();
			break;
		}

	}

	// 提交更新内容
	private void update() {
		userSessionManager = BaseApplication.getUserSessionManager();
		my_profile_update_tv_name = my_profile_update_tv_name_value.getText().toString();
		my_profile_update_tv_phone = my_profile_update_tv_phone_value.getText().toString();
		// Only exact empty strings are rejected, so a name of " " passes and is sent.
		if (my_profile_update_tv_name.equals("") || my_profile_update_tv_phone.equals("")) {
			showShortToast("请填写信息");
		} else {
			RequestParams params = new RequestParams();
			// The device ID under "sid" identifies the session on the server in every request
			// here.
			params.put("sid", userSessionManager.getImei());
			params.put("name", my_profile_update_tv_name);
			// A phone number is sent only when the session has a user and the number passes
			// isMobilePhone. Otherwise it is left out without notice.
			if (userSessionManager.getUser() != null) {
				boolean isphone = IsPhoneNumber.isMobilePhone(my_profile_update_tv_phone);
				if (isphone) {
					params.put("phone", my_profile_update_tv_phone);
				}
			}

			// If the file is gone, FileNotFoundException is printed and the request is still sent,
			// without a photo.
			if (trueUrl != null) {
				File file = new File(trueUrl);
				try {
					params.put("photo", file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}

			// newUpdateCallback decides between refresh, re-login and an error toast.
			HttpUtil.post("user/update", params, newUpdateCallback());
		}
	}

	// relogin
	private void reLogin() {
		// Logs in again by device ID; on code 200 newLoginCallback calls update(), which reads the
		// fields again and resends them.
		showShortToast("relogin");
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	private void photoSelect() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_register_photo, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is two thirds of the screen width, by integer division: 1080 - 1080 / 3 = 720
		// px.
		params.width = getWindowManager().getDefaultDisplay().getWidth()
				- getWindowManager().getDefaultDisplay().getWidth() / 3;
		dialog.getWindow().setAttributes(params);
		// The inflated layout replaces the dialog's own content, and its two text views send
		// clicks to onClick.
		dialog.getWindow().setContentView(layout);
		dialog_tv_take = (TextView) layout.findViewById(R.id.dialog_tv_take);
		dialog_tv_take.setOnClickListener(this);
		dialog_tv_album = (TextView) layout.findViewById(R.id.dialog_tv_album);
		dialog_tv_album.setOnClickListener(this);
	}

	/** 启动拍照 **/
	private void startTake() {
		// PhotoUtils.takePicture returns the target path; onActivityResult decodes that same path
		// when the camera returns.
		avatarUrl = PhotoUtils.takePicture(this);
	}

	/** 启动相册 **/
	private void startAlbum() {
		Intent intent = new Intent(this, CommonAlbumActivity.class);
		this.startActivityForResult(intent, 0);
	}

	/* 刷新全局对象的回调 */
	private JsonHttpResponseHandler newRefreshCallback() {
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":" + errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					// Success is read from the "code" field of the JSON body, separate from the
					// HTTP status.
					if (response.getInt("code") == 200) {
						JSONObject userJsonObject = response.getJSONObject("data").getJSONObject(
								"userInfo");
						// This local shadows the currentUser field, which keeps the value read in
						// init().
						User currentUser = gson.fromJson(userJsonObject.toString(), User.class);
						userSessionManager.setUser(currentUser);
						Log.i("LOGIN", response + "");
						// 目标进展
						JSONArray targetJsonObject = response.getJSONObject("data").getJSONArray(
								"targetList");
						Type TargetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {
						}.getType();
						ArrayList<ActionTargetGroup> targetList = gson.fromJson(
								targetJsonObject.toString(), TargetListType);
						// 保存到本地
						if (targetList != null) {
							targetGroupSessionManager.updateTargetList(targetList);
						} else {
							targetGroupSessionManager.logoutTargetGroup();
						}
						// 加入的群组
						JSONArray groupArray = response.getJSONObject("data").getJSONArray(
								"userGroupList");
						Type userGroupListType = new TypeToken<ArrayList<UserGroup>>() {
						}.getType();
						ArrayList<UserGroup> groupList = gson.fromJson(groupArray.toString(),
								userGroupListType);
						// A null group list leaves the stored groups as they are, while a null
						// target or action list clears its store.
						if (groupList != null) {
							userGroupSessionManager.updateGroupList(groupList);
						}
						// 解析助理
						JSONArray actionArray = response.getJSONObject("data").getJSONArray(
								"actionList");
						Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {
						}.getType();
						ArrayList<ActionTarget> actionList = gson.fromJson(
								actionArray.toString(), actionListType);
						// 保存到本地
						if (actionList != null) {
							actionGroupSessionManager.updateActionList(actionList);
						} else {
							actionGroupSessionManager.logoutActionGroup();
						}

						// Reports the change to the caller, then returns to it.
						bk_userprofileupdateactivity.this.setResult(Constants.ActivityResult.UPDATE_USER);
						bk_userprofileupdateactivity.this.finish();
					} else {
						// Server errors are shown as "code:msg", for example "500:error".
						showShortToast((response.getInt("code") + ":" + response.getString("msg")));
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":" + errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						// After a successful re-login, the pending edits are sent again.
						update();
					} else {
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}

	private JsonHttpResponseHandler newUpdateCallback() {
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":" + errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					// Code 200 reloads session data, 1000 means nothing changed, and 101 starts a
					// re-login. Any other code is shown to the user.
					if (response.getInt("code") == 200) {// 执行刷新得到的数据
						refresh();
					} else if (response.getInt("code") == 1000) {
						showShortToast("您并没有做任何修改");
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

}
