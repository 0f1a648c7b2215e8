/*
 * Lists the user's targets. Each row shows a shortened name, the start/end dates, a progress ring
 * with its percent, and a status. The status depends on whether percent is 100 and whether endTime
 * has passed. Tapping a row opens TargetActivity for a result, keyed by the target id. Every row
 * is inflated fresh.
 */
package com.ralvelia.business.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.TargetActivity;
import com.ralvelia.business.base.BaseNetAdapter;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.ui.view.CirclePercentView;
import com.ralvelia.business.util.helper.DateUtil;

import java.util.ArrayList;

/**
 * 我的目标adapter
 */
public class MyTargetListAdapter extends BaseNetAdapter {

	/**
	 * Stored as an Activity because the row click calls startActivityForResult on it directly.
	 */
	private Activity mContext;
	private ArrayList<ActionTargetGroup> targetList = new ArrayList<ActionTargetGroup>(); // 目标列表
	private LayoutInflater inflater;

	static class ViewHolder {
		RelativeLayout my_target_rl_item;
		TextView my_target_tv_name;
		TextView my_target_tv_date;
		TextView my_target_tv_action_number;
		CirclePercentView target_iv_percent;
		TextView my_target_tv_percent;
	}

	public MyTargetListAdapter(Activity context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void setData(ArrayList<ActionTargetGroup> targetList) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View v = inflater.inflate(R.layout.item_my_target, parent, false);
		holder.my_target_rl_item = (RelativeLayout) v
				.findViewById(R.id.my_target_rl_item);
		holder.my_target_rl_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(mContext, TargetActivity.class);
				// This extra is keyed "id", unlike the "actionId" key the action adapters use.
				i.putExtra("id", targetList.get(position).id);
				mContext.startActivityForResult(i, 0);
			}
		});
		holder.my_target_tv_name = (TextView) v
				.findViewById(R.id.my_target_tv_name);

		holder.my_target_tv_date = (TextView) v
				.findViewById(R.id.my_target_tv_date);

		holder.my_target_tv_action_number = (TextView) v
				.findViewById(R.id.my_target_tv_action_number);

		holder.target_iv_percent = (CirclePercentView) v
				.findViewById(R.id.my_target_iv_percent);

		holder.my_target_tv_percent = (TextView) v
				.findViewById(R.id.my_target_tv_percent);

		initView(holder, position);
		return v;
	}

	private void initView(ViewHolder holder, int position) {
		// Milliseconds left until endTime. A positive value means the end is still ahead.
		long date = DateUtil.strToDateLong(targetList.get(position).endTime)
				.getTime() - DateUtil.getNowDate().getTime();

		// A percent of exactly 100 counts as done no matter the date. Otherwise date decides: at
		// 40% with the end one day past, date is negative, so the row shows red 未完成 and the ring
		// gets false.
		if (targetList.get(position).percent == 100) {
			holder.target_iv_percent.initView(targetList.get(position).getPercent(), 10,
					true);
			holder.my_target_tv_action_number.setText("已完成");
			holder.my_target_tv_action_number.setTextColor(Color.rgb(24, 168, 71));
		} else {
			if (date > 0) {
				holder.target_iv_percent.initView(targetList.get(position).getPercent(), 10,
						true);
				holder.my_target_tv_action_number.setText("进行中");
				holder.my_target_tv_action_number.setTextColor(Color.rgb(24, 168, 71));
			} else {
				holder.target_iv_percent.initView(targetList.get(position).getPercent(), 10,
						false);
				holder.my_target_tv_action_number.setText("未完成");
				holder.my_target_tv_action_number.setTextColor(Color.RED);
			}
		}
		
		// The text uses the percent field, while the ring is drawn from getPercent().
		holder.my_target_tv_percent.setText(targetList.get(position).percent + "%");

		// Names longer than 8 characters are cut to 6 plus "..."; a 9-character name becomes 6 +
		// "...".
		if (targetList.get(position).name.length() > 8){
			holder.my_target_tv_name.setText(targetList.get(position).name.substring(0, 6) + "...");
		} else {
			holder.my_target_tv_name.setText(targetList.get(position).name);
		}

		// Takes the first 10 characters of each time, so a string shorter than 10 throws
		// StringIndexOutOfBoundsException.
		holder.my_target_tv_date.setText(targetList.get(position).startTime
				.substring(0, 10)
				+ "/"
				+ targetList.get(position).endTime.substring(0, 10));
	}
}
