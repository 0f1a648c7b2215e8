/*
 * Settings screen with a back button and one row that opens the notification settings; init() only
 * delegates to initView().
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseActivity;

public class SettingActivity extends BaseActivity {
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	
	private RelativeLayout setting_remaind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}
	
	@Override
	protected void init() {
		initView();
	}
	
	@Override
	protected void initView() {
		comment_title_content=(TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("设置");
		common_ib_back=(ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setting_remaind=(RelativeLayout) findViewById(R.id.setting_remaind);
		setting_remaind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens SettingRemindActivity, which holds the reminder switches.
				startActivity(SettingRemindActivity.class);
			}
		});
	}
}
