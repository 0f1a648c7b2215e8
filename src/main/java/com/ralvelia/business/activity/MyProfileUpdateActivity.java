/*
 * Lets the signed-in user edit their name, phone and avatar, sends the edits to the server and
 * then reloads the session copy of the user. onCreate runs init, which loads the session managers
 * and current user, and then initView, which fills the fields from them. A tap on the avatar opens
 * a camera-or-album dialog, and onActivityResult records the chosen picture in trueUrl. The
 * confirm button calls update(), which posts "user/update". Code 200 leads to refresh(), which
 * rewrites the session user, target, user group and action lists before finishing. Code 101 leads
 * to reLogin(), whose success runs update() again.
 */
package com.ralvelia.business.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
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

public class MyProfileUpdateActivity extends BaseOldActivity implements
		View.OnClickListener {
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private Button my_profile_update_bt_que;

	private EditText my_profile_update_tv_name_value, my_profile_update_tv_phone_value;
	private TextView my_profile_update_tv_location_value;

	private CircleImageView my_profile_update_photo;
	private TextView dialog_tv_take, dialog_tv_album;
	String pictureName;
	/**
	 * trueUrl stays null until a picture is chosen: a cropped one (result 1003) or a small one
	 * that needs no crop. update() attaches a photo only when it is set.
	 */
	private String avatarUrl, trueUrl = null;
	private UserSessionManager userSessionManager;
	private User currentUser;
	TargetGroupSessionManager targetGroupSessionManager;
	private ActionGroupSessionManager actionGroupSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	/**
	 * Set by photoSelect() and kept so onClick can cancel the dialog once one of its entries has
	 * been tapped.
	 */
	Dialog dialog;
	/**
	 * The name and phone texts as read from the fields by the latest update() call.
	 */
	String my_profile_update_tv_name, my_profile_update_tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_update);
		init();
		// init() must run first, because initView() reads currentUser and userSessionManager,
		// which init() sets.
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is keyed on request code. The album is started with request code 0, so
		// the album and crop results are told apart by result code in the second switch.
		switch (requestCode) {
		case Constants.Image.TAKE_PHOTO:
			Bitmap bitmap2 = BitmapFactory.decodeFile(avatarUrl);
			// Only a large bitmap is sent to cropping. A smaller one is shown and used as it is.
			if (PhotoUtils.bitmapIsLarge(bitmap2)) {
				PhotoUtils.cropPhoto(this, this, avatarUrl);
			} else if (bitmap2 != null) {
				Picasso.with(this).load("file://" + avatarUrl).fit().centerCrop()
						.into(my_profile_update_photo);
				trueUrl = avatarUrl;
			}
			break;
		}

		switch (resultCode) {
		case Constants.Image.PICK_IMAGE:
			// The album screen returns the chosen file path in the "image_url" extra, and the same
			// large-or-small rule as for the camera then applies.
			avatarUrl = data.getStringExtra("image_url");
			Bitmap bitmap = BitmapFactory.decodeFile(avatarUrl);
			if (PhotoUtils.bitmapIsLarge(bitmap)) {
				PhotoUtils.cropPhoto(this, this, avatarUrl);
			} else if (bitmap != null) {
				Picasso.with(this).load("file://" + avatarUrl).fit().centerCrop()
						.into(my_profile_update_photo);
				trueUrl = avatarUrl;
			}
			break;
		case Constants.Image.CROP_PHOTO:
			// The crop screen returns the cropped file's path in "path". It is always shown and
			// becomes the file that update() uploads.
			avatarUrl = data.getStringExtra("path");
			Picasso.with(this).load("file://" + avatarUrl).fit().centerCrop()
					.into(my_profile_update_photo);
			trueUrl = avatarUrl;
			break;
		}

	}

	// 调用登录接口,刷新用户信息
	public void refresh() {
		RequestParams params = new RequestParams();
		// The session's device id is the only credential sent. The server answers with the full
		// user data, which newRefreshCallback stores.
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newRefreshCallback());
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("我的资料");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);

		my_profile_update_tv_name_value = (EditText) findViewById(R.id.my_profile_update_tv_name_value);
		my_profile_update_tv_phone_value = (EditText) findViewById(R.id.my_profile_update_tv_phone_value);
		my_profile_update_tv_location_value = (TextView) findViewById(R.id.my_profile_update_tv_location_value);

		my_profile_update_tv_name_value.setText(currentUser.getName());
		// The session gives "未命名" for an unset phone. It is shown as "未填写", and update()
		// treats that text as a changed phone.
		if(userSessionManager.getPhone().equals("未命名")){
			my_profile_update_tv_phone_value.setText("未填写");
		}else{
			my_profile_update_tv_phone_value.setText(currentUser.getPhone());
		}

		// Location cannot be edited: it shows fixed text and is made unfocusable.
		my_profile_update_tv_location_value.setText("该功能暂时未开放");
		my_profile_update_tv_location_value.setFocusable(false);

		my_profile_update_bt_que = (Button) findViewById(R.id.my_profile_update_bt_que);
		my_profile_update_bt_que.setOnClickListener(this);

		my_profile_update_photo = (CircleImageView) findViewById(R.id.my_profile_update_photo);
		my_profile_update_photo.setOnClickListener(this);

		// A null, "未命名" or "default" photo value means no custom avatar, so the bundled
		// placeholder is used. Any other value is appended to BaseApplication.userPhotoUrl to form
		// the image address.
		if (userSessionManager.getPhoto() == null
				|| userSessionManager.getPhoto().equals("未命名")
				|| userSessionManager.getPhoto().equals("default")) {
			my_profile_update_photo.setImageResource(R.drawable.common_photo);
		} else {
			Picasso.with(this)
					.load(BaseApplication.userPhotoUrl
							+ currentUser.getPhoto()).fit().centerCrop()
					.into(my_profile_update_photo);
		}
	}

	@Override
	protected void init() {
		// Stores the telephony device id in the shared static Constants.myImei. getDeviceId needs
		// the phone-state permission.
		Constants.myImei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		targetGroupSessionManager = BaseApplication.getTargetGroupSessionManager();
		actionGroupSessionManager = BaseApplication.getActionGroupSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		userSessionManager = BaseApplication.getUserSessionManager();
		currentUser = userSessionManager.getUser();
		// The result is set before any save, so the caller receives UPDATE_USER even when the user
		// leaves through the back button.
		this.setResult(Constants.ActivityResult.UPDATE_USER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_profile_update_bt_que:
			update();
			break;
		case R.id.my_profile_update_photo:
			photoSelect();
			break;
		case R.id.common_ib_back:
			finish();
			break;
		case R.id.dialog_tv_take:
			startTake();
			dialog.cancel();
			break;
		case R.id.dialog_tv_album:
			startAlbum();
			dialog.cancel();
			break;
		}
	}

	private void update() {
		userSessionManager = BaseApplication.getUserSessionManager();
		my_profile_update_tv_name = my_profile_update_tv_name_value.getText()
				.toString();
		my_profile_update_tv_phone = my_profile_update_tv_phone_value.getText()
				.toString();

		// The "未填写" placeholder is not empty, so a user who never typed a phone still passes this
		// check.
		if (my_profile_update_tv_name.equals("") ||my_profile_update_tv_phone.equals("")) {
			showShortToast("请填写信息");
		} else {
			RequestParams params = new RequestParams();
			params.put("sid", userSessionManager.getImei());
			params.put("name", my_profile_update_tv_name);
			// The phone is sent only when it differs from the session value (or is the
			// placeholder) and also passes isMobilePhone. An unchanged number is left out, and
			// text that isMobilePhone rejects is dropped with no message, so the request then
			// carries only sid and name.
			if((!my_profile_update_tv_phone.equals(userSessionManager.getPhone())) || my_profile_update_tv_phone.equals("未填写") ||my_profile_update_tv_phone.equals("") ){
				if(IsPhoneNumber.isMobilePhone(my_profile_update_tv_phone)){
					params.put("phone", my_profile_update_tv_phone);
				}
			}
			// A photo is attached only if one was picked on this screen. If the file is gone, the
			// exception is printed and the request still goes out without it.
			if (trueUrl != null) {
				File file = new File(trueUrl);
				try {
					params.put("photo", file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			HttpUtil.post("user/update", params, newUpdateCallback());
		}
	}

	// 重新登录
	private void reLogin() {
		// Posts the device-id login. On code 200, newLoginCallback calls update() again, which
		// rereads the fields and repeats the save.
		showShortToast("relogin");
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	private void photoSelect() {
		RelativeLayout photoSelect = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_register_photo, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is two thirds of the screen width, with integer division: a 1080 px screen
		// gives 1080 - 360 = 720 px.
		params.width = this.getWindowManager().getDefaultDisplay()
				.getWidth()
				- this.getWindowManager().getDefaultDisplay().getWidth() / 3;
		dialog.getWindow().setAttributes(params);
		// Setting the content after show() replaces the AlertDialog's default body with the
		// inflated two-entry layout, whose entries are wired to this activity's onClick.
		dialog.getWindow().setContentView(photoSelect);

		dialog_tv_take = (TextView) photoSelect.findViewById(R.id.dialog_tv_take);
		dialog_tv_take.setOnClickListener(this);
		dialog_tv_album = (TextView) photoSelect.findViewById(R.id.dialog_tv_album);
		dialog_tv_album.setOnClickListener(this);
	}

	private void startTake() {
		// takePicture returns the path that the camera will write to. It is kept in avatarUrl so
		// the TAKE_PHOTO branch of onActivityResult can decode that file.
		avatarUrl = PhotoUtils.takePicture(this);
	}

	private void startAlbum() {
		Intent i = new Intent(this, CommonAlbumActivity.class);
		this.startActivityForResult(i, 0);
	}

	/**
	 * Handles the reply to refresh(). Code 200 replaces the session's user and lists, sets the
	 * result and closes the screen. Any other code is shown as "code:msg".
	 */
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject response) {
				// A failure with no JSON body is ignored. Otherwise the server's code and msg are
				// only logged, and the user sees nothing.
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
						// session更新用户信息
						JSONObject userJsonObject = response.getJSONObject("data").getJSONObject("userInfo");
						User user = gson.fromJson(userJsonObject.toString(),User.class);
						userSessionManager.createUserLoginSession(true, user);

						Log.i("LOGIN", response + "");

						// 更新目标组信息
						JSONArray targetJsonObject = response.getJSONObject("data").getJSONArray("targetList");
						// The anonymous TypeToken subclass carries the generic list type, so Gson
						// builds ActionTargetGroup elements instead of untyped maps.
						Type TargetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {}.getType();
						ArrayList<ActionTargetGroup> targetList = gson.fromJson(targetJsonObject.toString(),TargetListType);
						if (targetList != null) {
							targetGroupSessionManager.updateTargetList(targetList);
						} else {
							targetGroupSessionManager.logoutTargetGroup();
						}

						// 更新用户用户组信息
						JSONArray groupArray = response.getJSONObject("data").getJSONArray("userGroupList");
						Type userGroupListType = new TypeToken<ArrayList<UserGroup>>() {}.getType();
						ArrayList<UserGroup> groupList = gson.fromJson(groupArray.toString(),userGroupListType);
						// Unlike the target and action lists, a null user group list leaves the
						// stored groups untouched instead of clearing them.
						if (groupList != null) {

							userGroupSessionManager.updateGroupList(groupList);
						}

						// 更新动作组信息
						JSONArray actionArray = response.getJSONObject("data").getJSONArray("actionList");
						Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {}.getType();
						ArrayList<ActionTarget> actionList = gson.fromJson(actionArray.toString(),actionListType);
						if (actionList != null) {
							actionGroupSessionManager.updateActionList(actionList);
						} else {
							actionGroupSessionManager.logoutActionGroup();
						}
						setResult(Constants.ActivityResult.UPDATE_USER);
						finish();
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
	 * Handles the reply to reLogin(). A 200 retries the profile save through update(), and any
	 * other code is shown as "code:msg".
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
						update();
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
	 * Handles the reply to "user/update". 200 starts refresh() to pull the updated user, 1000
	 * means the server saw no change, 101 triggers reLogin() and a retry, and any other code is
	 * shown as "code:msg".
	 */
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
						refresh();
					} else if (response.getInt("code") == 1000) {
						showShortToast("您并没有做任何修改");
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
