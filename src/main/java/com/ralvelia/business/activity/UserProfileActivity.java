/*
 * Shows the logged-in user's profile from the session manager: photo, name, phone, city id, record
 * time and three completion percentages drawn as circle progress views. init fetches the user and
 * rate objects once, initView binds the views, then initData fills them. Editing opens
 * UserProfileUpdateActivity for a result; on UPDATE_USER the user is reread and the views
 * refilled, and the same result goes to this screen's caller. The quit button logs out and returns
 * SYSTEM_EXIT to the caller.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserRate;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.CircleProgressView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserProfileActivity extends BaseActivity {
	
	private TextView common_title_content;
	private RelativeLayout common_iv_back_area;
	private RelativeLayout common_iv_edit_area;
	private CircleImageView my_profile_photo;
	private Button user_profile_quit;
	private TextView user_profile_name_content;
	private TextView user_profile_phone_content;
	private TextView user_profile_location_content;
	private TextView user_profile_recordTime_content;
	private CircleProgressView user_profile_targetRate;
	private CircleProgressView user_profile_actionRate;
	private CircleProgressView user_profile_actionImportantRate;
	private TextView user_profile_targetRate_content;
	private TextView user_profile_actionRate_content;
	private TextView user_profile_actionImportantRate_content;
	/**
	 * Cached from the session; only mUser is reread after an edit, so the rate figures keep the
	 * values read in init.
	 */
	private User mUser;
	private UserSessionManager mUserSessionManager;
	private UserRate mUserRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; every edit launch uses request code 0.
		switch (resultCode) {
		case Constants.ActivityResult.UPDATE_USER:
			// Forwarding UPDATE_USER tells the caller the profile changed even though this screen
			// stays open.
			this.setResult(Constants.ActivityResult.UPDATE_USER);
			mUser = mUserSessionManager.getUser();
			initData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void init() {
		mUserSessionManager = BaseApplication.getUserSessionManager();
		mUser = mUserSessionManager.getUser();
		mUserRate = mUserSessionManager.getUserRate();
		initView();
	}

	@Override
	protected void initView() {
		common_iv_back_area = (RelativeLayout)findViewById(R.id.common_iv_back_area);
		common_iv_back_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserProfileActivity.this.finish();
			}
		});
		common_iv_edit_area = (RelativeLayout)findViewById(R.id.common_iv_edit_area);
		common_iv_edit_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivityForResult(UserProfileUpdateActivity.class, null, 0);
			}
		});
		common_title_content = (TextView)findViewById(R.id.common_title_content);
		common_title_content.setText("我的资料");
		my_profile_photo  = (CircleImageView)findViewById(R.id.my_profile_photo);
		user_profile_quit  = (Button)findViewById(R.id.user_profile_quit);
		user_profile_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserSessionManager.logout();
				// Logout runs before SYSTEM_EXIT is set, so the session is already cleared when
				// the caller handles that result.
				UserProfileActivity.this.setResult(Constants.ActivityResult.SYSTEM_EXIT);
				UserProfileActivity.this.finish();
			}
		});
		user_profile_name_content  = (TextView)findViewById(R.id.user_profile_name_content);
		user_profile_phone_content  = (TextView)findViewById(R.id.user_profile_phone_content);
		user_profile_location_content  = (TextView)findViewById(R.id.user_profile_location_content);
		user_profile_recordTime_content  = (TextView)findViewById(R.id.user_profile_recordTime_content);
		user_profile_targetRate  = (CircleProgressView)findViewById(R.id.user_profile_targetRate);
		user_profile_actionRate  = (CircleProgressView)findViewById(R.id.user_profile_actionRate);
		user_profile_actionImportantRate  = (CircleProgressView)findViewById(R.id.user_profile_actionImportantRate);
		user_profile_targetRate_content  = (TextView)findViewById(R.id.user_profile_targetRate_content);
		user_profile_actionRate_content  = (TextView)findViewById(R.id.user_profile_actionRate_content);
		user_profile_actionImportantRate_content  = (TextView)findViewById(R.id.user_profile_actionImportantRate_content);
		initData();
	}
	
	private void initData(){
		// A null photo name shows the bundled default directly; otherwise Picasso loads the base
		// URL joined with the photo name, using the same default while loading and on error.
		if (mUser.getPhoto()!=null) {
			Picasso.with(this)
			.load(""+BaseApplication.userPhotoUrl+mUser.getPhoto())
			.placeholder(R.drawable.common_photo)
			.error(R.drawable.common_photo)
			.resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size)
			.centerInside()
			.into(my_profile_photo);
		}
		else{
			my_profile_photo.setImageResource(R.drawable.common_photo);
		}
		
		// A missing name or phone shows 未填写 and turns that field into a shortcut to the edit
		// screen; the click listener is added only in the missing case.
		if (mUser.getName()==null) {
			user_profile_name_content.setText("未填写");
			user_profile_name_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivityForResult(UserProfileUpdateActivity.class, null, 0);
				}
			});
		}
		else {
			user_profile_name_content.setText(mUser.getName());
		}
		if (mUser.getPhone()==null) {
			user_profile_phone_content.setText("未填写");
			user_profile_phone_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivityForResult(UserProfileUpdateActivity.class, null, 0);
				}
			});
		}
		else {
			user_profile_phone_content.setText(mUser.getPhone());
		}
		
		// Concatenating with an empty string hands setText the city id value as text.
		user_profile_location_content.setText(mUser.getCityId()+"");
		user_profile_recordTime_content.setText(mUser.getRecordTime());
		int targetRate = 0;
		int actionRate = 0;
		int actionImportantRate = 0;
		// Each percentage is a whole number from integer division, truncated: 3 finished of 7
		// gives 300/7 = 42. A null rate object or a zero total shows 0% and avoids division by
		// zero.
		if (mUserRate==null) {
			targetRate =  0;
			actionRate = 0;
			actionImportantRate = 0;
		}
		else {
			if (mUserRate.getTargetAllCount()==0) {
				targetRate = 0;
			}
			else {
				targetRate = mUserRate.getTargetFinishCount()*100/mUserRate.getTargetAllCount();
			}
			if (mUserRate.getActionAllCount()==0) {
				actionRate = 0;
				actionImportantRate = 0;
			}
			else {
				actionRate =  mUserRate.getActionFinishCount()*100/mUserRate.getActionAllCount();
				// Weight-A actions are divided by all actions, the same total as actionRate, so a
				// zero action total sets both rates to 0.
				actionImportantRate = mUserRate.getActionWeightACount()*100/mUserRate.getActionAllCount();
			}
		}
		user_profile_targetRate_content.setText("目标达成率:"+targetRate+"%");
		user_profile_actionRate_content.setText("行动完成率:"+actionRate+"%");
		user_profile_actionImportantRate_content.setText("时间有效率:"+actionImportantRate+"%");
		user_profile_targetRate.initView(targetRate);
		user_profile_actionRate.initView(actionRate);
		user_profile_actionImportantRate.initView(actionImportantRate);
	}

}
