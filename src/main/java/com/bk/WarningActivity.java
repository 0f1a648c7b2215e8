/*
 * Shows a reminder screen for one action: it wakes and unlocks the display, sizes its panel to
 * three quarters of the screen width, shows a shortened title with the remaining minutes, picks
 * one of seven motivational lines at random, then plays a sound at full music volume and vibrates.
 * onCreate must run init before initView, because the title is built from the action that init
 * looks up by the actionId extra. The apply button opens ActionActivity for the same action and
 * the cancel button just closes; either way onDestroy releases the player.
 */
package com.bk;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.util.helper.VibratorUtil;

import java.io.IOException;
import java.util.Random;

public class WarningActivity extends BaseOldActivity {

	private ActionGroupSessionManager actionGroupSessionManager;

	private int actionId;

	private RelativeLayout apply;

	private RelativeLayout cancel;

	private TextView dialog_date_title;

	private ActionTarget currentActionTarget;

	TextView dialog_warning_content;

	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.ralvelia.business.R.layout.bk_activity_warninig);

		// Tapping outside the window does not finish it, so the reminder is ended through its
		// buttons.
		setFinishOnTouchOutside(false);
		// Together these flags turn the screen on, dismiss a non-secure keyguard and keep the
		// display lit while the reminder is showing.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		init();
		initView();
	}

	@Override
	protected void init() {
		actionGroupSessionManager = BaseApplication
				.getActionGroupSessionManager();
		// Falls back to 0 when the extra is missing; the same id is handed on when apply opens
		// ActionActivity.
		actionId = getIntent().getIntExtra("actionId", 0);
		currentActionTarget = actionGroupSessionManager
				.getTheActionById(actionId);

	}

	@Override
	protected void initView() {
		RelativeLayout warning = (RelativeLayout) findViewById(com.ralvelia.business.R.id.warning);
		Display display = this.getWindowManager().getDefaultDisplay();
		ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) warning
				.getLayoutParams(); // 取控件当前的布局参数

		// Integer division: on a 1080-pixel-wide display this gives 1080 - 270 = 810, about three
		// quarters of the width.
		linearParams.width = getWindowManager().getDefaultDisplay().getWidth()
				- getWindowManager().getDefaultDisplay().getWidth() / 4;
		warning.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

		dialog_warning_content = (TextView) findViewById(com.ralvelia.business.R.id.dialog_warning_content);
		dialog_date_title = (TextView) findViewById(com.ralvelia.business.R.id.dialog_date_title);

		// Names longer than 8 characters are cut to their first 5 plus "...", so a 9-character
		// name shows only 5; names of 8 or fewer are shown whole, followed directly by the
		// remaining minutes and suffix.
		if (currentActionTarget.name.length() > 8) {
			dialog_date_title.setText(currentActionTarget.name.substring(0, 5)
					+ "..." + currentActionTarget.remaindTime + "分钟后开始");
		} else {
			dialog_date_title.setText(currentActionTarget.name
					+ currentActionTarget.remaindTime + "分钟后开始");

		}
		initYanYu();

		apply = (RelativeLayout) findViewById(com.ralvelia.business.R.id.apply);
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WarningActivity.this,
						ActionActivity.class);
				i.putExtra("actionId", actionId);
				startActivity(i);
				// Finishing after starting the next screen keeps the reminder out of the back
				// stack.
				WarningActivity.this.finish();
			}
		});
		cancel = (RelativeLayout) findViewById(com.ralvelia.business.R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WarningActivity.this.finish();
			}
		});

		tiXing();
	}

	private void initYanYu() {
		String temp = null;
		Random rand = new Random();
		// nextInt(7) yields 0 to 6, so adding 1 selects one of cases 1 to 7 with equal chance.
		int i = rand.nextInt(7) + 1;
		// ...生成[1,7]

		switch (i) {
		case 1:
			temp = "行动不一定带来快乐，\n但没有行动则肯定没有快乐。";
			break;
		case 2:
			temp = "所有的目标都是通过行动实现的!";

			break;
		case 3:
			temp = "行动养成习惯，\n习惯形成性格，\n性格决定命运。";
			break;
		case 4:
			temp = "行动，\n只有行动，\n才能创造价值。";
			break;
		case 5:
			temp = "成功者不是比你聪明，\n只是在最短的时间采取合适的行动。";
			break;
		case 6:
			temp = "幸运降临给下定决心且行动的人，\n什么时候开始懒惰，\n幸运就告别了。";
			break;
		case 7:
			temp = "如果你不比别人干得更多，\n你的价值也就不会比别人更高。";
			break;

		case 8:
			temp = "成功,必须要有行动!";
			break;

		}

		dialog_warning_content.setText(temp);

	}

	/**
	 * Counts extra plays for the completion listener; it starts at 0 for each activity instance
	 * and is never reset, so the sound plays at most four times in all.
	 */
	int replays = 0;

	private void tiXing() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Raises the music stream to its maximum; the flag 0 shows no volume panel while doing so.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
				0);

		mediaPlayer = MediaPlayer.create(this, R.raw.bangbang);
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
		// Registered after start(); each completion restarts the same player until replays reaches
		// 3.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				// 播放完后再重复最多三次
				if (replays < 3) {
					mp.start();
					replays++;
				}

			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

			}
		});

		VibratorUtil.Vibrate(this, 5000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭提醒时停止铃声
		if (mediaPlayer != null) {
			// release frees the player's resources, so no further completion callbacks restart the
			// sound once the screen closes.
			mediaPlayer.release();
		}
	}
}
