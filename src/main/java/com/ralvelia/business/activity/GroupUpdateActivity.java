/*
 * Edits an existing user group's name, description and photo. On creation, init loads the group
 * from the group session manager by the numeric "groupId" extra, and initView then fills the title
 * and fields from it. Tapping the photo opens a take-or-album dialog, and the chosen picture comes
 * back through onActivityResult, which may send it to cropping before it is kept in trueUrl.
 * Saving posts the form to "userGroup/updateUserGroup". A 200 reply writes the new values into the
 * cached group and finishes with a result, while a 101 reply logs in again by device id and then
 * resubmits the form.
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
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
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

public class GroupUpdateActivity extends BaseOldActivity implements View.OnClickListener {

	// title
	private ImageButton common_ib_back;
	private TextView comment_title_content;

	// context
	private CircleImageView add_group_iv_photo;
	private EditText group_et_add_name;
	private EditText group_et_add_describe;
	private Button action_bt_add_group;

	/**
	 * Kept as a field so that the take and album clicks in onClick can cancel the dialog
	 * photoSelect opened.
	 */
	Dialog dialog;

	private TextView dialog_tv_take;
	private TextView dialog_tv_album;

	private UserSessionManager userSessionManager;
	private UserGroupSessionManager userGroupSessionManager;

	private User currentUser;
	private UserGroup userGroup;

	private String avatarUrl;
	/**
	 * Stays null until a picture is chosen: a small one at once, a large one when the crop result
	 * 1003 supplies its final path; only a non-null value makes updateGroup attach a photo file.
	 */
	private String trueUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_group);
		// init must run first, because initTitleView and initMainView both read userGroup, which
		// only init assigns.
		init();
		initView();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1002 decodes the file at avatarUrl as last set (startTake sets it) and sends it
		// to cropping when bitmapIsLarge reports it as large; a smaller picture is shown and kept
		// for upload as it is.
		if (requestCode == Constants.Image.TAKE_PHOTO) {
			Bitmap bitmap = BitmapFactory.decodeFile(avatarUrl);
			if (PhotoUtils.bitmapIsLarge(bitmap)) {
				PhotoUtils.cropPhoto(GroupUpdateActivity.this, GroupUpdateActivity.this, avatarUrl);
			} else if (bitmap != null) {
				Picasso.with(GroupUpdateActivity.this).load("file://" + avatarUrl).fit().centerCrop().into(add_group_iv_photo);
				trueUrl = avatarUrl;
			}
		}
		// This switches on resultCode, not requestCode. 1001 carries an "image_url" extra that may
		// still need cropping (a small picture is kept as it is); 1003 carries the finished "path",
		// which is shown and kept for upload.
		switch (resultCode) {
		case Constants.Image.PICK_IMAGE:
			avatarUrl = data.getStringExtra("image_url");
			Bitmap bitmap = BitmapFactory.decodeFile(avatarUrl);
			if (PhotoUtils.bitmapIsLarge(bitmap)) {
				PhotoUtils.cropPhoto(GroupUpdateActivity.this, GroupUpdateActivity.this, avatarUrl);
			} else if (bitmap != null) {
				Picasso.with(GroupUpdateActivity.this).load("file://" + avatarUrl).fit().centerCrop().into(add_group_iv_photo);
				trueUrl = avatarUrl;
			}
			break;
		case Constants.Image.CROP_PHOTO:
			avatarUrl = data.getStringExtra("path");
			Picasso.with(GroupUpdateActivity.this).load("file://" + avatarUrl).fit().centerCrop().into(add_group_iv_photo);
			trueUrl = avatarUrl;
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		initTitleView();
		initMainView();
	}

	private void initTitleView() {
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);

		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		// The title shows the group name as loaded, not as edited, and saving finishes the screen,
		// so it is never refreshed.
		comment_title_content.setText(userGroup.name);
	}

	private void initMainView() {
		add_group_iv_photo = (CircleImageView) findViewById(R.id.add_group_iv_photo);
		add_group_iv_photo.setOnClickListener(this);
		group_et_add_name = (EditText) findViewById(R.id.group_et_add_name);
		group_et_add_describe = (EditText) findViewById(R.id.group_et_add_describe);
		action_bt_add_group = (Button) findViewById(R.id.action_bt_add_group);
		action_bt_add_group.setOnClickListener(this);

		// Only a non-null, non-empty photo name is loaded, prefixed with
		// BaseApplication.userGroupPhotoUrl; otherwise the layout's default image stays.
		if (userGroup.photo != null && !userGroup.photo.equals("")) {
			Picasso.with(GroupUpdateActivity.this).load(BaseApplication.userGroupPhotoUrl + userGroup.photo).centerCrop().fit().into(add_group_iv_photo);
		}
		group_et_add_name.setText(userGroup.getName());
		group_et_add_describe.setText(userGroup.getDemo());
	}

	@Override
	protected void init() {
		// Stores the device id in the shared Constants.myImei for code outside this class; the
		// requests here take their sid from userSessionManager.getImei() instead.
		Constants.myImei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		// The group id travels as a string extra, so the caller must pass "groupId" as a decimal
		// string; a missing or non-numeric value makes parseInt throw.
		userGroup = userGroupSessionManager.getUserGroupById(Integer.parseInt(getIntent().getStringExtra("groupId")));
		currentUser = userSessionManager.getUser();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击头像
		case R.id.add_group_iv_photo:
			photoSelect();
			break;
		case R.id.action_bt_add_group:
			updateGroup();
			break;
		case R.id.dialog_tv_take:
			startTake();
			dialog.cancel();
			break;
		case R.id.dialog_tv_album:
			startAlbum();
			dialog.cancel();
			break;
		case R.id.common_ib_back:
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 弹出选择框
	 */
	private void photoSelect() {
		RelativeLayout photoSelect = (RelativeLayout) LayoutInflater.from(GroupUpdateActivity.this).inflate(R.layout.dialog_register_photo, null);
		dialog = new AlertDialog.Builder(GroupUpdateActivity.this).create();
		dialog.setCancelable(true);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Two thirds of the display width, with integer division: a 1080-pixel display gives 1080
		// - 360 = 720, and 1081 gives 1081 - 360 = 721.
		params.width = getWindowManager().getDefaultDisplay().getWidth() - getWindowManager().getDefaultDisplay().getWidth() / 3;
		dialog.getWindow().setAttributes(params);
		// The custom layout is placed in the window after show(), and the two option listeners are
		// bound on that inflated layout, routing back to onClick.
		dialog.getWindow().setContentView(photoSelect);
		dialog_tv_take = (TextView) photoSelect.findViewById(R.id.dialog_tv_take);
		dialog_tv_take.setOnClickListener(this);
		dialog_tv_album = (TextView) photoSelect.findViewById(R.id.dialog_tv_album);
		dialog_tv_album.setOnClickListener(this);
	}

	/**
	 * 拍照
	 */
	private void startTake() {
		// The returned path is stored before the camera result arrives, because the TAKE_PHOTO
		// branch of onActivityResult decodes whatever avatarUrl then holds.
		avatarUrl = PhotoUtils.takePicture(this);
	}

	/**
	 * 跳转到相册
	 */
	private void startAlbum() {
		Intent intent = new Intent(this, AlbumActivity.class);
		// Request code 0 is never checked; the album's answer is recognised in onActivityResult
		// only by its PICK_IMAGE resultCode.
		startActivityForResult(intent, 0);
	}

	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// On a 200 reply the login callback calls updateGroup again, which re-reads both fields,
		// so the retry sends the form as it stands at that moment.
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	/**
	 * 修改项目组
	 */
	private void updateGroup() {
		String group_et_add_name_value = group_et_add_name.getText().toString();
		String group_et_add_describe_value = group_et_add_describe.getText().toString();
		// Only a fully empty name is refused; a name of spaces passes and is sent as typed.
		if (group_et_add_name_value.equals("")) {
			showShortToast("请填写项目组名！");
		} else {
			RequestParams params = new RequestParams();
			params.put("sid", userSessionManager.getImei());
			params.put("id", userGroup.id);
			params.put("name", group_et_add_name_value);
			if (group_et_add_describe_value != "") {
				params.put("memo", group_et_add_describe_value);
			}
			// A photo is attached only after a picture was accepted or cropped; otherwise the
			// request updates only the name and memo.
			if (trueUrl != null) {
				File file = new File(trueUrl);
				try {
					params.put("photo", file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			HttpUtil.post("userGroup/updateUserGroup", params, newUpdateGroupCallback());
		}
	}

	/**
	 * Failures here are only logged, so a failed re-login leaves the user with no message, and a
	 * non-200 reply shows its code and message as a toast.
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
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A failure with no JSON body returns without logging anything.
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
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				Log.i("TAG", responseString);
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						updateGroup();
					} else {
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private JsonHttpResponseHandler newUpdateGroupCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				// onFinish follows success and failure alike, so the loading dialog opened in
				// onStart is always closed.
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在修改...");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// As in the login callback, a failure without a JSON body is ignored silently.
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
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				Log.i("TAG", responseString);
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				Gson gson = new Gson();

				try {
					if (response.getInt("code") == 200) {
						// 1062 tells the calling screen that the group changed; the stored group
						// takes the new name and description first.
						userGroup.name = group_et_add_name.getText().toString();
						userGroup.memo = group_et_add_describe.getText().toString();
						// Writes the changed group back through the same manager init loaded it
						// from; the photo field of the cached group is left unchanged.
						userGroupSessionManager.updateGroup(userGroup);
						setResult(Constants.ActivityResult.UPDATE_GROUP);
						finish();
					} else if (response.getInt("code") == 101) {
						// 101 starts reLogin, whose success calls updateGroup again; every further
						// 101 reply repeats this cycle.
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
