package com.ralvelia.business.util.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.ralvelia.business.receiver.ActionReceiver;

import java.util.Date;
import java.util.List;

/**
 * 系统工具：屏幕尺寸、行动提醒闹钟
 */
public class SystemUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 为新建的行动设置提醒：第 i 个时间段的行动 id 为 actionId + i，
	 * 在其开始时间之前 remaindTime 分钟广播给 ActionReceiver。
	 * 请求码即行动 id，删除或修改行动时按同一 id 取消或替换。
	 */
	public static void addActionAlarm(Context context, int actionId,
			int remaindTime, List<String> startTimes) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < startTimes.size(); i++) {
			Date start = DateUtil.strToDateLong(startTimes.get(i));
			if (start == null) {
				continue;
			}
			long triggerTime = start.getTime() - remaindTime * 60L * 1000L;
			if (triggerTime < System.currentTimeMillis()) {
				// 提醒时间已过
				continue;
			}
			Intent intent = new Intent(context, ActionReceiver.class);
			intent.putExtra("actionId", actionId + i);
			PendingIntent pi = PendingIntent.getBroadcast(context,
					actionId + i, intent, 0);
			am.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
		}
	}
}
