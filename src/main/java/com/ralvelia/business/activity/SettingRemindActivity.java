/*
 * Notification settings screen with two switches, one for day reminders and one for action
 * reminders. The switches are first set from BaseApplication.settingSessionManager, and then
 * listeners are attached. Each later toggle writes its flag back immediately, with no separate
 * save step.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.lib.view.SwitchButton;

public class SettingRemindActivity extends BaseActivity {
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	
	private SwitchButton remaind_day;
	private SwitchButton remaind_action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_remaind);
		init();
	}
	
	@Override
	protected void init() {
		initView();
	}
	
	@Override
	protected void initView() {
		comment_title_content=(TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("消息通知");
		common_ib_back=(ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		remaind_day=(SwitchButton) findViewById(R.id.remaind_day);
		remaind_action=(SwitchButton) findViewById(R.id.remaind_action);
		
		// Saved states are applied before listeners exist, so restoring them never calls the
		// setters below.
		initViewStatus();
		initViewListener();
	}
	
	private void initViewStatus(){
		remaind_day.setState(BaseApplication.settingSessionManager.getDayRemaind());
		remaind_action.setState(BaseApplication.settingSessionManager.getActionRemaind());
	}
	
	private void initViewListener(){
		remaind_day.setSwitchListener(new SwitchButton.switchListener() {
			@Override
			public void open() {
				BaseApplication.settingSessionManager.setDayRemaind(true);
			}
			@Override
			public void close() {
				BaseApplication.settingSessionManager.setDayRemaind(false);
			}
		});
		remaind_action.setSwitchListener(new SwitchButton.switchListener() {
			@Override
			public void open() {
				BaseApplication.settingSessionManager.setActionRemaind(true);
			}
			@Override
			public void close() {
				BaseApplication.settingSessionManager.setActionRemaind(false);
			}
		});
	}
	
}
