/*
 * Forwards each broadcast it receives to PushService as a DayRemind request with no other data;
 * the incoming intent's extras are not read.
 */
package com.ralvelia.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvelia.business.service.PushService;

public class DayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Hand the daily reminder over to the push service
		Intent outIntent = new Intent(context, PushService.class);
		outIntent.putExtra("type", "DayRemind");
		context.startService(outIntent);
	}
}
