/*
 * Turns a broadcast into a PushService start request tagged ActionRemind and passes the action id
 * along.
 */
package com.ralvelia.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvelia.business.service.PushService;

public class ActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without this extra yields 0, which is still forwarded.
		int actionId = intent.getIntExtra("actionId", 0);
		// Hand the action reminder over to the push service
		Intent outIntent = new Intent(context, PushService.class);
		outIntent.putExtra("actionId", actionId);
		outIntent.putExtra("type", "ActionRemind");
		context.startService(outIntent);
	}
}
