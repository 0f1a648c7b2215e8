/*
 * Lists the actions under one target, showing each one's shortened name, formatted start time and
 * status. Tapping a row opens ActionActivity for that action. Rows are inflated fresh on every
 * getView call.
 */
package com.ralvelia.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.base.BaseListAdapter;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.util.helper.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 目标下的行动adapter
 */
public class TargetActionListAdapter  extends BaseListAdapter{

	private Context mContext;
	private ArrayList<ActionTarget> theActionList; // 行动列表
	private LayoutInflater inflater;
	
	static class ViewHolderAction {
		RelativeLayout action_main;
		TextView action_name;
		TextView action_recordtime;
		TextView action_status;
	}
	/**
	 * Replaced on every getView, so it only ever holds the row currently being built.
	 */
	private ViewHolderAction holder;

	public TargetActionListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void setData(ArrayList<ActionTarget> theActionList) {
		this.theActionList = theActionList;
	}

	@Override
	public int getCount() {
		return theActionList == null ? 0 : theActionList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holder = new ViewHolderAction();
		View v = inflater.inflate(R.layout.item_target_action, parent, false);
		
		holder.action_main = (RelativeLayout) v
				.findViewById(R.id.action_main);
		holder.action_main.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ActionActivity.class);
				i.putExtra("actionId", theActionList.get(position).id);
				// Uses plain startActivity, unlike the other action lists, so no result returns to
				// the caller.
				mContext.startActivity(i);
			}
		});

		holder.action_name = (TextView) v.findViewById(R.id.action_name);
		holder.action_recordtime = (TextView) v
				.findViewById(R.id.action_recordtime);
		holder.action_status = (TextView) v.findViewById(R.id.action_status);

		initData(holder, position);
		return v;
	}

	public void initData(ViewHolderAction holder, int position) {
		// Names longer than 6 characters keep only their first 3 plus "..."; a 7-character name
		// becomes 3 + "...".
		if (theActionList.get(position).name.length() > 6){
			holder.action_name.setText(theActionList.get(position).name.substring(0, 3) + "...");
		} else {
			holder.action_name.setText(theActionList.get(position).name);
		}
		// The record-time view actually shows startTime, parsed by strToDateLong and reformatted
		// by dateToStr.
		holder.action_recordtime.setText(DateUtil.dateToStr(DateUtil.strToDateLong(theActionList.get(position).startTime)));
		Date dateNow = new Date();
		
		Date date = DateUtil.strToDateLong(theActionList.get(position).endTime);
		
		// Status 1 means done. Otherwise, an endTime after now shows green 进行中, and any other
		// endTime, including one equal to now, shows red 未完成. Unlike MyActionListAdapter, there is
		// no planned state.
		if (theActionList.get(position).status == 1) {
			holder.action_status.setText("已完成");
			holder.action_status.setTextColor(Color.rgb(24, 168, 71));
		} else {
			if (date.getTime() - dateNow.getTime() > 0) {
				holder.action_status.setText("进行中");
				holder.action_status.setTextColor(Color.rgb(24, 168, 71));
			} else {
				holder.action_status.setText("未完成");
				holder.action_status.setTextColor(Color.RED);
			}
		}
	}
}
