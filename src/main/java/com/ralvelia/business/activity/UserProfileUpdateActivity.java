/*
 * Lets the signed-in user edit their name, phone number and avatar, then pushes the changes to the
 * server. The fields start from the user held by UserSessionManager, and a new avatar comes back
 * through onActivityResult from the camera, the gallery or the crop screen. The path of the chosen
 * avatar is kept in trueUrl until it is uploaded. Submitting posts only the changed values to
 * user/update. On success, a loginByUUID call fetches the fresh user, stores it in the session,
 * sets the result code and redraws the form. A 101 response sends control through relogin and the
 * handler, which resends the same update.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.DialogCommonPhotoSelect;
import com.ralvelia.business.util.helper.IsPhoneNumber;
import com.ralvelia.business.util.image.PhotoUtils;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileUpdateActivity extends BaseNetActivity {

	private RelativeLayout common_iv_back_area, common_iv_edit_area;
	private TextView common_title_content;
	private CircleImageView user_profile_update_photo;
	private EditText user_profile_update_name_content,
			user_profile_update_phone_content,
			user_profile_update_location_content;
	private Button user_profile_update_query;
	private String avatarUrl;
	private User mUser;
	private boolean isRelogin = false;
	private UserSessionManager mUserSessionManager;
	// 用于上传的头像路径（大图为裁剪后的路径）
	private String trueUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile_update);
		init();
	}

	/**
	 * The requestCode check and the resultCode switch are separate, so one result may pass through
	 * both when the codes happen to match.
	 */
	@Override
	protected void onActivityResult(
			// int requestCode,设置一个请求码，说明是从哪儿返回的
			// int resultCode,activity给你回传了什么值？结果码
			// Intent data
			// data是finish时传过来的intent;
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 针对拍照
		if (requestCode == Constants.Image.TAKE_PHOTO) {
			// The camera writes to the shared PhotoUtils.path, so the file is read from there
			// rather than from data.
			avatarUrl = PhotoUtils.path;
			Bitmap bitmap = BitmapFactory.decodeFile(avatarUrl);
			// A large photo is not uploaded as is: it goes to the crop screen, and trueUrl is set
			// only when that screen returns CROP_PHOTO. If decoding fails, bitmap is null and
			// nothing changes.
			if (PhotoUtils.bitmapIsLarge(bitmap)) {
				// 是超过一定bitmap的时候才去裁剪图片
				PhotoUtils.cropPhoto(this, UserProfileUpdateActivity.this,
						avatarUrl);
			} else if (bitmap != null) {
				Picasso.with(UserProfileUpdateActivity.this)
						.load("file://" + avatarUrl).fit().centerCrop()
						.into(user_profile_update_photo);
				trueUrl = avatarUrl;
			}
		}
		// The gallery and crop screens report their choice through resultCode and hand the file
		// path back as an Intent extra, under "image_url" and "path" respectively.
		switch (resultCode) {
		// 相册选择
		case Constants.Image.PICK_IMAGE:
			// 获得传过来的图片的路径
			avatarUrl = data
					.getStringExtra("image_url");
			Bitmap bitmap = BitmapFactory.decodeFile(avatarUrl);
			if (PhotoUtils.bitmapIsLarge(bitmap)) {
				// 是超过一定bitmap的时候才去裁剪图片
				PhotoUtils.cropPhoto(this, UserProfileUpdateActivity.this,
						avatarUrl);
			} else if (bitmap != null) {
				Picasso.with(UserProfileUpdateActivity.this)
						.load("file://" + avatarUrl).fit().centerCrop()
						.into(user_profile_update_photo);
				trueUrl = avatarUrl;
			}
			break;
		// 裁剪相片
		case Constants.Image.CROP_PHOTO:
			avatarUrl = data.getStringExtra("path");
			Picasso.with(UserProfileUpdateActivity.this)
					.load("file://" + avatarUrl).fit().centerCrop()
					.into(user_profile_update_photo);

			// 设置传出路径,方便上传使用的true路径
			trueUrl = avatarUrl;
			break;
		}

	}

	@Override
	protected void init() {
		mUserSessionManager = BaseApplication.getUserSessionManager();
		mUser = mUserSessionManager.getUser();
		// After a 101 response, ReLoginSuccess resends the whole update from the current field
		// values, while ReLoginFailed only hides the dialog that the first request left open.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.HandlerMsg.ReLoginSuccess:
					userProfileUpdateUtil();
					break;
				case Constants.HandlerMsg.ReLoginFailed:
					dismissLoadingDialog();
					showShortToast("网络状态异常");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

		initView();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		common_iv_back_area = (RelativeLayout) findViewById(R.id.common_iv_back_area);
		common_iv_back_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		common_title_content = (TextView) findViewById(R.id.common_title_content);
		common_title_content.setText("修改资料");

		common_iv_edit_area = (RelativeLayout) findViewById(R.id.common_iv_edit_area);
		common_iv_edit_area.setVisibility(View.GONE);

		user_profile_update_photo = (CircleImageView) findViewById(R.id.user_profile_update_photo);
		user_profile_update_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DialogCommonPhotoSelect(UserProfileUpdateActivity.this);

			}
		});
		user_profile_update_name_content = (EditText) findViewById(R.id.user_profile_update_name_content);
		user_profile_update_phone_content = (EditText) findViewById(R.id.user_profile_update_phone_content);
		user_profile_update_location_content = (EditText) findViewById(R.id.user_profile_update_location_content);
		user_profile_update_query = (Button) findViewById(R.id.user_profile_update_query);

		initData();
	}

	private void initData() {
		// The stored photo value is a relative name, so it is joined to
		// BaseApplication.userPhotoUrl. When there is no photo, the bundled default image is
		// shown.
		if (mUser.getPhoto() != null) {
			Picasso.with(UserProfileUpdateActivity.this)
					.load(BaseApplication.userPhotoUrl + mUser.getPhoto())
					.centerCrop().fit().into(user_profile_update_photo);
		} else {
			user_profile_update_photo.setImageResource(R.drawable.common_photo);
		}
		if (mUser.getName() != null) {
			user_profile_update_name_content.setText(mUser.getName());
		} else {
			user_profile_update_name_content.setText("");
		}
		if (mUser.getPhone() != null) {
			user_profile_update_phone_content.setText(mUser.getPhone());
		} else {
			user_profile_update_phone_content.setText("");
		}
		// The city id is shown through string concatenation, but it is never read back or sent by
		// userProfileUpdateUtil.
		if (mUser.getCityId() != null) {
			// 显示当前城市
			user_profile_update_location_content.setText(mUser.getCityId() + "");
		} else {
			user_profile_update_location_content.setText("");
		}

		// initData runs again after each successful refresh, and the listener set here simply
		// replaces the earlier one.
		user_profile_update_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNetworkConnected()) {
					String phone = user_profile_update_phone_content.getText()
							.toString();
					// An empty phone number is allowed and is later left out of the request. Any
					// other value must pass IsPhoneNumber.isMobilePhone before anything is sent.
					if (!phone.equals("")) {
						if (IsPhoneNumber.isMobilePhone(phone)) {
							userProfileUpdateUtil();
						} else {
							// 判断手机号码输入有误
							showShortToast("手机号码填写错误");
						}
					} else {
						userProfileUpdateUtil();
					}

				} else {
					// 网络状态异常
					showShortToast("网络状态异常");

				}
			}
		});
	}

	/**
	 * Builds and posts the update request. It is called both from the submit button and from the
	 * handler after re-login, so it reads the fields again each time.
	 */
	private void userProfileUpdateUtil() {
		String name = user_profile_update_name_content.getText().toString();
		String phone = user_profile_update_phone_content.getText().toString();
		RequestParams params = new RequestParams();
		params.put("sid", mUserSessionManager.getImei());
		// 只提交有改动的用户名和手机号
		if (!name.equals("") && !name.equals(mUser.getName())) {
			params.put("name", name);
		}
		if (!phone.equals("") && !phone.equals(mUser.getPhone())) {
			params.put("phone", phone);
		}
		if (trueUrl != null) {
			File file = new File(trueUrl);
			try {
				// If the file is gone, the exception is only printed and the request still goes
				// out without a photo.
				params.put("photo", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		HttpUtil.post("user/update", params, new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				// isRelogin is set when a 101 response arrives and is never cleared in this class.
				// From then on, the update requests neither show nor hide the loading dialog.
				if (!isRelogin) {
					dismissLoadingDialog();
				}
				super.onFinish();
			}

			@Override
			public void onStart() {
				if (!isRelogin) {
					showLoadingDialog("正在修改");
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Code 1000 means nothing changed or the phone number is taken, and 101
					// triggers relogin. Any other code is reported as a server error.
					if (response.getInt("code") == 200) {
						showShortToast("修改成功");
						RequestParams params = new RequestParams();
						params.put("sid", mUserSessionManager.getImei());
						HttpUtil.post("site/loginByUUID", params,
								new JsonHttpResponseHandler() {

									@Override
									public void onFinish() {
							
										super.onFinish();
									}

									@Override
									public void onStart() {
								
										super.onStart();
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											JSONObject response) {
										showShortToast("数据刷新失败，请重新登录");
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, String response,
											Throwable error) {
										showShortToast("数据刷新失败，请重新登录");
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, JSONObject response) {
										Gson gson = new Gson();
										try {
											if (response.getInt("code") == 200) {
												JSONObject userJsonObject = response
														.getJSONObject("data")
														.getJSONObject(
																"userInfo");
												User currentUser = gson
														.fromJson(
																userJsonObject
																		.toString(),
																User.class);
												// The session user is replaced first, so mUser and
												// initData read the refreshed values. setResult lets
												// the calling screen know that the profile changed.
												mUserSessionManager
														.setUser(currentUser);
												// 设置返回码为1007
												setResult(Constants.ActivityResult.UPDATE_USER);
												mUser = mUserSessionManager
														.getUser();
												initData();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

					} else if (response.getInt("code") == 1000) {
						showShortToast("您并没有做任何修改或者手机号已经被注册");
					} else if (response.getInt("code") == 101) {
						isRelogin = true;
						relogin();
					} else {
						showShortToast("服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

}
