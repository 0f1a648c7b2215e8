/*
 * Binds Message objects to item_message rows using the view-holder pattern. A new row is inflated
 * once and its child views are cached in the tag; recycled rows reuse them. A tap on a row opens
 * ActionActivity with the message's id as actionId. setMessageList can replace the list at any
 * time, and a null list shows no rows.
 */
package com.ralvelia.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.model.Message;

import java.util.List;

/**
 * 消息列表适配器：行动提醒与点赞通知共用，点击条目打开对应行动
 */
public class MessageListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * May be null, in which case getCount reports zero. getItem and getView are only reached when
	 * the count is positive.
	 */
	private List<Message> messageList;

	public MessageListAdapter(Context context, List<Message> messageList) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.messageList = messageList;
	}

	/**
	 * Only swaps the reference. Call notifyDataSetChanged afterwards to redraw the list.
	 */
	public void setMessageList(List<Message> messageList) {
		this.messageList = messageList;
	}

	@Override
	public int getCount() {
		// 列表为空时不显示条目
		return messageList == null ? 0 : messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, parent, false);
			holder = new ViewHolder();
			holder.item_message = (RelativeLayout) convertView.findViewById(R.id.item_message);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Message message = messageList.get(position);
		holder.title.setText(message.title);
		holder.content.setText(message.message);
		// A new listener is attached on every bind, so a recycled row always opens the message now
		// at its position, never the one it showed before.
		holder.item_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提醒条目为行动id，点赞条目为被点赞行动的id
				Intent intent = new Intent(mContext, ActionActivity.class);
				// The adapter's context must be an Activity, because the click casts it to start
				// the screen for a result.
				intent.putExtra("actionId", message.id);
				// 以 startActivityForResult 打开，返回时主界面按结果码刷新
				((Activity) mContext).startActivityForResult(intent, 0);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout item_message;
		TextView title;
		TextView content;
	}
}
