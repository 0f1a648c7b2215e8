/*
 * Binds a list of ActionTarget items to rows of a list view. Each row shows the action name, drawn
 * normally when status is 0 and grey with a strike-through otherwise. Tapping the name or the
 * comment icon starts ActionActivity with that item's id, using the Activity passed to the
 * constructor. The adapter keeps the list reference it was given, so callers change that list and
 * call notifyDataSetChanged to redraw.
 */
package com.ralvelia.business.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionGroupSessionManager;

import java.util.List;

public class ActionListAdapter extends BaseAdapter implements View.OnClickListener{
	private Activity mContext;
	private List<ActionTarget> actionList;
	private LayoutInflater inflater;
	private ActionGroupSessionManager actionGroupSessionManager;

	public ActionListAdapter(Activity context, List<ActionTarget> actionList) {
		this.mContext = context;
		this.actionList = actionList;
		this.inflater = LayoutInflater.from(mContext);
		actionGroupSessionManager = BaseApplication.getActionGroupSessionManager();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return actionList == null ? 0 : actionList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView, so grey text or a
		// strike-through from an earlier item can never remain on a recycled row.
		final ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.item_action, parent, false);
		holder.item_action_radio = (ImageView) view
				.findViewById(R.id.item_action_radio);
		holder.item_action_content = (TextView) view
				.findViewById(R.id.item_action_content);
		holder.item_action_comment = (ImageView) view
				.findViewById(R.id.item_action_comment);
		holder.item_action_checked = (ImageView) view
				.findViewById(R.id.item_action_checked);
		initView(holder, position);
		return view;
	}

	// 初始化数据
	public void initView(final ViewHolder holder,final int  position) {
		// Only status 0 gets the normal icon. Any other value, for example 1 or -1, gets the
		// active icon, grey text and a strike-through.
		if(actionList.get(position).status == 0){
			holder.item_action_radio.setImageResource(R.drawable.item_action_normal);
			holder.item_action_content.setText(actionList.get(position).name);
		}else{
			holder.item_action_radio.setImageResource(R.drawable.item_action_active);
			holder.item_action_content.setText(actionList.get(position).name);
			holder.item_action_content.setTextColor(Color.GRAY);
			holder.item_action_content.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
		}
		holder.item_action_radio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		holder.item_action_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(mContext, ActionActivity.class);
				// The item is read from the list at tap time, using the position captured when the
				// row was bound.
				intent.putExtra("actionId", actionList.get(position).id);
				mContext.startActivity(intent);
			}
		});
		holder.item_action_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(mContext, ActionActivity.class);
				intent.putExtra("actionId", actionList.get(position).id);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Holds the four views found in one row while initView fills them. It is not stored on the
	 * view, so it lasts for a single getView call.
	 */
	static class ViewHolder {
		ImageView item_action_radio;
		TextView item_action_content;
		ImageView item_action_comment;
		ImageView item_action_checked;
	}
}
