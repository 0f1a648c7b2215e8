/*
 * Shows a reminder dialog for one action that can appear over the lock screen. init reads the
 * action id from the launching intent and looks the action up in the application's session
 * manager. initView then sizes the dialog and fills a title with the action's name and remaining
 * minutes, plus a randomly chosen line of motivating text. The apply button opens ActionActivity
 * for the same id and closes the dialog, while cancel only closes it. onCreate must call init
 * before initView, because the view setup reads the action that init looked up.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionGroupSessionManager;

import java.util.Random;

public class WarningActivity extends BaseOldActivity{
	private RelativeLayout apply;
	private RelativeLayout cancel;
	private ActionGroupSessionManager actionGroupSessionManager;
	private ActionTarget currentActionTarget;
	private int actionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_warninig);
		// Touches outside the dialog-styled window do not close it, so only the two buttons finish
		// the activity.
		this.setFinishOnTouchOutside(false);
		// These flags light the screen, keep it on and dismiss the keyguard, so the reminder can
		// be seen on a locked device.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		init();
		initView();
	}

	@Override
	protected void initView() {
		// 弹出对话框自适应
		RelativeLayout warning = (RelativeLayout) findViewById(R.id.warning);
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay();
		android.view.ViewGroup.MarginLayoutParams dParams = (android.view.ViewGroup.MarginLayoutParams) warning.getLayoutParams();
		// The dialog is three quarters of the screen width, computed with integer math: for
		// example, 1080 - 1080/4 = 1080 - 270 = 810 pixels.
		dParams.width = getWindowManager().getDefaultDisplay().getWidth() - getWindowManager().getDefaultDisplay().getWidth()/4;
		warning.setLayoutParams(dParams);
		
		//修改目标内容
		dialog_warning_content = (TextView) findViewById(R.id.dialog_warning_content);
		dialog_date_title = (TextView) findViewById(R.id.dialog_date_title);
		// Names longer than 8 characters are cut to their first 5 plus "...". A 10-character name
		// becomes 5 characters, then "...", then the remaining minutes and the suffix.
		if(currentActionTarget.name.length()>8){
			dialog_date_title.setText(currentActionTarget.name.substring(0, 5) + "..."
					+ currentActionTarget.remaindTime + "分钟后开始");
		}else{
		dialog_date_title.setText(currentActionTarget.name 
				+ currentActionTarget.remaindTime + "分钟后开始");
		}
		initYanYu();
		apply = (RelativeLayout) findViewById(R.id.apply);
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WarningActivity.this, ActionActivity.class);
				intent.putExtra("actionId", actionId);
				WarningActivity.this.startActivity(intent);
				// Finishing after starting ActionActivity keeps the reminder out of the back
				// stack.
				WarningActivity.this.finish();
			}
		});
		cancel = (RelativeLayout) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WarningActivity.this.finish();
			}
		});
	}

	@Override
	protected void init() {
		actionGroupSessionManager = BaseApplication.getActionGroupSessionManager();
		// If the extra is missing, the id is 0, and that value is passed to the lookup unchanged.
		actionId = getIntent().getIntExtra("actionId", 0);
		currentActionTarget = actionGroupSessionManager.getTheActionById(actionId);
	}
	TextView dialog_warning_content;
	private TextView dialog_date_title;
	
	private void initYanYu() {
		Random random=new Random();
		// nextInt(7) returns 0 to 6, so no is 1 to 7 and selects one of the texts below for the
		// content view.
		int no=random.nextInt(7)+1;
		String temp = null;
		switch(no){
		case 1: temp="行动不一定带来快乐，\n但没有行动则肯定没有快乐。";break;
		case 2: temp="所有的目标都是通过行动实现的!";break;
		case 3: temp="行动养成习惯，\n习惯形成性格，\n性格决定命运。";break;
		case 4: temp="行动，\n只有行动，\n才能创造价值。";break;
		case 5: temp="成功者不是比你聪明，\n只是在最短的时间采取合适的行动。";break;
		case 6: temp="幸运降临给下定决心且行动的人，\n什么时候开始懒惰，\n幸运就告别了。";break;
		case 7: temp="如果你不比别人干得更多，\n你的价值也就不会比别人更高。";break;
		case 8: temp="成功,必须要有行动!";break;
		}
		dialog_warning_content.setText(temp);
	}
}
