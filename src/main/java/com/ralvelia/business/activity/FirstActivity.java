/*
 * Shows the activity_first layout with a single start button that leads on to the welcome screen.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseActivity;

/**
 * 首次启动界面（SplashActivity 在从未登录过时打开），点击“开始使用”进入欢迎界面
 */
public class FirstActivity extends BaseActivity {
	private Button first_btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		init();
	}

	@Override
	protected void init() {
		initView();
	}

	@Override
	protected void initView() {
		first_btn_start = (Button) findViewById(R.id.first_btn_start);
		first_btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(WelcomeActivity.class);
				// Finishing removes this screen from the back stack, so Back from the welcome
				// screen does not return here.
				finish();
			}
		});
	}
}
