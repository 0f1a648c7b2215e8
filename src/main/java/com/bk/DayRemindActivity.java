/*
 * Shows a reminder window with fixed text that wakes the screen, raises the music volume to
 * maximum, plays a bundled sound twice and vibrates for five seconds. onCreate calls init, which
 * calls initView; initView sizes the window, wires the two buttons and starts the alert through
 * tixing. Confirm opens MainActivity and finishes, while cancel only finishes. onDestroy releases
 * the player.
 */
package com.bk;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.util.helper.VibratorUtil;

import java.io.IOException;

public class DayRemindActivity extends BaseOldActivity {
	private TextView dialog_date_title;
	private TextView dialog_warning_content;
	private RelativeLayout apply, cancel;
	/**
	 * Counts replays: the completion listener restarts playback only while this is below 1, so the
	 * sound plays twice in total.
	 */
	int replays = 0;
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bk_activity_dayremind);
		// Taps outside the window do not close it, so only the two buttons dismiss the reminder.
		setFinishOnTouchOutside(false);
		// 保持屏幕高亮
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// The flags set just before this turn the screen on, keep it on and dismiss the keyguard
		// while this window shows.
		init();
	}

	@Override
	protected void initView() {
		RelativeLayout warning = (RelativeLayout) findViewById(R.id.warning);
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) warning.getLayoutParams();
		// Width is three quarters of the display: 1080 px gives 1080 - 270 = 810.
		p.width = getWindowManager().getDefaultDisplay().getWidth() - getWindowManager().getDefaultDisplay().getWidth()
				/ 4;
		warning.setLayoutParams(p);

		dialog_date_title = (TextView) findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("提示语");

		dialog_warning_content = (TextView) findViewById(R.id.dialog_warning_content);
		dialog_warning_content.setText("主人，您辛苦了，今天干得不错！计划一下明天的工作吧！");

		apply = (RelativeLayout) findViewById(R.id.apply);
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DayRemindActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		});
		cancel = (RelativeLayout) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// 提醒语
		tixing();
	}

	@Override
	protected void init() {

		initView();
	}

	// 提醒语
	private void tixing() {
		AudioManager am;
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Sets the music stream to its maximum with flags 0, so no volume panel is shown.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

		mediaPlayer = MediaPlayer.create(this, R.raw.dayremaind);
		// Errors from prepare are only printed, and start is called either way.
		try {
			mediaPlayer.prepare();// 准备同步
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();// 开始播放
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {// 播放结束监听
				// 再重播一次
				if (replays < 1) {
					mediaPlayer.start();
					replays++;
				}
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaplayer) {// 准备同步监听
			}
		});
		/** 震动5秒 **/
		VibratorUtil.Vibrate(this, 5000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭提醒时停止铃声
		if (mediaPlayer != null) {
			// Releasing here also stops the sound if the window closes while it is still playing.
			mediaPlayer.release();
		}
	}
}
