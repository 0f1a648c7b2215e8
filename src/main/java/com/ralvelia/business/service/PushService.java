/*
 * Started service that turns reminder intents into notifications. onStartCommand reads the "type"
 * extra; for "DayRemind" or "ActionRemind" it checks the matching switch in
 * BaseApplication.settingSessionManager, raises the music stream to its maximum and posts a
 * notification that opens MainActivity, plays the raw alarm sound on that stream, vibrates and
 * repeats its sound until the notification is cancelled or the shade is opened. Action reminders
 * look the action up by the "actionId" extra and post nothing if it is not found. Binding returns
 * no binder.
 */
package com.ralvelia.business.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.ActionTarget;

import java.util.Random;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service on its own; type then stays
		// null and neither branch runs.
		String type = intent == null ? null : intent.getStringExtra("type");
		// Both switches default to true, so reminders post unless the user turned them off; a
		// given type matches at most one of the two branches.
		if("DayRemind".equals(type)&&BaseApplication.settingSessionManager.getDayRemaind()){
			initMaxVolumn();
			initDayRemind(intent);
		}
		if("ActionRemind".equals(type)&&BaseApplication.settingSessionManager.getActionRemaind()){
			initMaxVolumn();
			initActionRemind(intent);
		}
		// Keeps the base Service start mode, under which a restart can deliver the null intent
		// handled above.
		return super.onStartCommand(intent, flags, startId);
	}
	private void initMaxVolumn() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flags 0 change the volume silently, with no volume panel or click; the raised volume
		// stays after the notification, since the alarm sound below plays on this same music
		// stream.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,0);
	}
	
	private void initDayRemind(Intent intent){
		NotificationManager mn = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);			
		Intent notificationIntent = new Intent(this, MainActivity.class);
		// Request code 0 and flags 0 give both reminder kinds the same PendingIntent for
		// MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.icon);
		builder.setTicker("邦邦提醒");
		builder.setContentText("今天的作业完成了吗？");
		builder.setContentTitle("邦邦提醒 ");
		builder.setAutoCancel(true);
		// Builds an android.resource URI of the form package name, then the numeric id of the raw
		// alarm resource.
		builder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/"+R.raw.alarm), AudioManager.STREAM_MUSIC);
		Notification notification = builder.getNotification();
		notification.defaults |=Notification.DEFAULT_VIBRATE;
		notification.flags |=Notification.FLAG_INSISTENT;
		// The id is the current time cast to int, so successive reminders normally get different
		// ids and stack instead of replacing each other.
		mn.notify((int)System.currentTimeMillis(), notification);
	}
	private void initActionRemind(Intent intent){
		// A missing extra yields 0, which is then looked up like any other id.
		int actionId = intent.getIntExtra("actionId", 0);
		ActionTarget currentActionTarget=BaseApplication.getActionGroupSessionManager().getTheActionById(actionId);
		// 本机已没有这个行动（如已退出登录）时不提醒
		if (currentActionTarget == null) {
			return;
		}
		NotificationManager mn = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);			
		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.icon);
		// Shows at most the first five characters of the name; for a name "Morning run" and
		// remaindTime 15 the ticker is "Morni...15分钟后开始".
		builder.setTicker(currentActionTarget.name.substring(0, Math.min(5, currentActionTarget.name.length()))+"..."+currentActionTarget.remaindTime+"分钟后开始");
		String temp=null;
		// nextInt(7)+1 yields 1 to 7, selecting one of the messages under cases 1 to 7.
		switch(new Random().nextInt(7)+1){
			case 1:
				 temp = "行动不一定带来快乐，\n但没有行动则肯定没有快乐。";
				 break;
			case 2:
				 temp ="所有的目标都是通过行动实现的!";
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
				 temp ="幸运降临给下定决心且行动的人，\n什么时候开始懒惰，\n幸运就告别了。";
				 break;
			case 7:
				 temp ="如果你不比别人干得更多，\n你的价值也就不会比别人更高。";
				 break;
			case 8:
				 temp ="成功,必须要有行动!";
				 break;
		}
		builder.setContentText(temp);
		// The title repeats the ticker text built above.
		builder.setContentTitle(currentActionTarget.name.substring(0, Math.min(5, currentActionTarget.name.length()))+"..."+currentActionTarget.remaindTime+"分钟后开始");
		builder.setAutoCancel(true);
		builder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/"+R.raw.alarm), AudioManager.STREAM_MUSIC);
		Notification notification = builder.getNotification();
		notification.defaults |=Notification.DEFAULT_VIBRATE;
		notification.flags |=Notification.FLAG_INSISTENT;
		mn.notify((int)System.currentTimeMillis(), notification);
	}
}
