/*
 * Renders the friend-request-accepted message type in a conversation. newView builds a small
 * centred TextView, and bindView fills it from getContentSummary, so the bubble and any other
 * caller of the summary show the same text. A tap opens the friend list.
 */
package com.ralvelia.business.rongyun.message;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvelia.business.activity.MyFriendListActivity;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 会话中好友通知（同意好友请求）的显示：居中一行文字，点击打开好友列表
 */
public class ContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<DeAgreedFriendRequestMessage> {

	public View newView(Context context, ViewGroup group) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(12);
		return textView;
	}

	public void bindView(View v, int position, DeAgreedFriendRequestMessage content, Message message) {
		((TextView) v).setText(getContentSummary(content));
	}

	public Spannable getContentSummary(DeAgreedFriendRequestMessage data) {
		String text = data.getMessage();
		// An empty or missing message falls back to a fixed placeholder, so the row is never
		// blank.
		return new SpannableString(text == null || text.length() == 0 ? "[好友通知]" : text);
	}

	public void onItemClick(View view, int position, DeAgreedFriendRequestMessage content, Message message) {
		// Starts from the view's own context, so no activity reference is needed.
		Intent intent = new Intent(view.getContext(), MyFriendListActivity.class);
		view.getContext().startActivity(intent);
	}
}
