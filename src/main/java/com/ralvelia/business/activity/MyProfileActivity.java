/*
 * Shows the signed-in user's profile from the session: photo, name, phone, a fixed notice for
 * location, and the record time. onCreate runs init, which fetches the session managers and the
 * current user, before initView, which reads them to fill the views. The edit icon opens
 * MyProfileUpdateActivity for a result. When it comes back with UPDATE_USER, this screen re-reads
 * the session, refills the views and passes UPDATE_USER on to its own caller. Quit clears the
 * login flag and returns SYSTEM_EXIT.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.session.UserSessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyProfileActivity extends BaseOldActivity implements
		View.OnClickListener {

	private CircleImageView my_profile_photo;
	private TextView my_profile_tv_name_value;
	private TextView my_profile_tv_phone_value;
	private TextView my_profile_tv_location_value;
	private TextView my_profile_tv_begintime_value;
	private Button my_profile_quit;

	private User currentUser;
	private UserSessionManager userSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private ActionGroupSessionManager actionGroupSessionManager;
	private TargetGroupSessionManager targetGroupSessionManager;
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private ImageView common_iv_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);

		init();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code, not the request code, so any child that finishes with
		// UPDATE_USER triggers the reload.
		switch (resultCode) {
		case Constants.ActivityResult.UPDATE_USER:
			// The caller also receives UPDATE_USER when this screen later finishes.
			this.setResult(Constants.ActivityResult.UPDATE_USER);
			init();
			initView();
			break;
		}
	}

	@Override
	protected void init() {
		userSessionManager = BaseApplication.getUserSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		actionGroupSessionManager = BaseApplication
				.getActionGroupSessionManager();
		targetGroupSessionManager = BaseApplication
				.getTargetGroupSessionManager();

		currentUser = userSessionManager.getUser();
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("我的资料");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		common_iv_edit = (ImageView) findViewById(R.id.common_iv_edit);
		common_iv_edit.setOnClickListener(this);
		my_profile_photo = (CircleImageView) findViewById(R.id.my_profile_photo);
		// The bundled default image is shown when the stored photo name is the unset marker or
		// empty, or when the phone is null. Otherwise the name is appended to
		// BaseApplication.userPhotoUrl.
		if (userSessionManager.getPhoto().equals("未命名")
				|| userSessionManager.getPhoto().equals("")
				|| userSessionManager.getPhone() == null) {
			my_profile_photo.setImageResource(R.drawable.common_photo);
		} else {
			// Picasso shows the default image while loading and on failure, and scales the picture
			// to fit inside a square of list_detail_image_size while keeping its proportions.
			Picasso
					.with(this)
					.load(BaseApplication.userPhotoUrl
							+ userSessionManager.getPhoto())
					.placeholder(R.drawable.common_photo)
					.error(R.drawable.common_photo)
					.resizeDimen(R.dimen.list_detail_image_size,
							R.dimen.list_detail_image_size).centerInside()
					.into(my_profile_photo);
		}
		my_profile_tv_name_value = (TextView) findViewById(R.id.my_profile_tv_name_value);
		my_profile_tv_name_value.setText(currentUser.getName());
		my_profile_tv_phone_value = (TextView) findViewById(R.id.my_profile_tv_phone_value);
		// The session gives "未命名" for an unset phone, and that is shown as "未填写".
		if (userSessionManager.getPhone().equals("未命名")) {
			my_profile_tv_phone_value.setText("未填写");
		} else {
			my_profile_tv_phone_value.setText(currentUser.getPhone());
		}
		my_profile_tv_location_value = (TextView) findViewById(R.id.my_profile_tv_location_value);
		my_profile_tv_location_value.setText("该功能暂时未开放");
		my_profile_tv_begintime_value = (TextView) findViewById(R.id.my_profile_tv_begintime_value);
		my_profile_tv_begintime_value.setText(currentUser.getRecordTime());

		my_profile_quit = (Button) findViewById(R.id.my_profile_quit);
		my_profile_quit.setOnClickListener(this);

		initData();
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_profile_quit:
			// The login flag is cleared before the result is set, so the caller receives
			// SYSTEM_EXIT with the session already logged out.
			userSessionManager.setIsLogin(false);
			this.setResult(Constants.ActivityResult.SYSTEM_EXIT);
			finish();
			break;
		case R.id.common_ib_back:
			finish();
			break;
		case R.id.common_iv_edit:
			Intent intent = new Intent(this, MyProfileUpdateActivity.class);
			// onActivityResult does not check request code 0.
			this.startActivityForResult(intent, 0);
			break;
		}
	}

}
