/*
 * Feeds a list view with one row per ActionTargetGroup and shows only each group's name. getCount
 * reports zero for a null list. getView inflates item_my_target, looks up its four views into a
 * ViewHolder and hands that holder to initView, which fills the name text from the list entry at
 * that row position.
 */
package com.ralvelia.business.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.model.ActionTargetGroup;

import java.util.List;

public class TargetListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mContext;
	/**
	 * Kept as passed in and may be null, which getCount treats as an empty list.
	 */
	private List<ActionTargetGroup> targetList;

	public TargetListAdapter(Activity mContext,
			List<ActionTargetGroup> targetList) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.targetList = targetList;
	}

	@Override
	public int getCount() {
		return targetList == null ? 0 : targetList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an entry's id changes when rows before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built fresh on every call and is not stored as a tag; it only carries the
		// looked-up views into initView.
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.item_my_target, parent, false);
		holder.my_target_rl_item = (RelativeLayout) view
				.findViewById(R.id.my_target_rl_item);
		holder.my_target_tv_name = (TextView) view
				.findViewById(R.id.my_target_tv_name);
		holder.my_target_tv_date = (TextView) view
				.findViewById(R.id.my_target_tv_date);
		holder.my_target_tv_action_number = (TextView) view
				.findViewById(R.id.my_target_tv_action_number);
		initView(holder, position);
		return view;
	}

	private void initView(ViewHolder holder, final int position) {
		// The position must be within getCount, since it indexes targetList directly; a null list
		// never gets here because getCount then returns zero.
		holder.my_target_tv_name.setText(targetList.get(position).name);
	}

	static class ViewHolder {
		RelativeLayout my_target_rl_item;
		TextView my_target_tv_name;
		TextView my_target_tv_date;
		TextView my_target_tv_action_number;
	}

}
