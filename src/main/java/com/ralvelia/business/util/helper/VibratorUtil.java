package com.ralvelia.business.util.helper;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 提醒时振动
 */
public class VibratorUtil {

	/**
	 * 振动指定的毫秒数
	 */
	public static void Vibrate(final Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
