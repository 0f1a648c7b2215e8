/*
 * Lists actions with a name and a completion label, opening ActionActivity for a result when a row
 * is tapped. It starts with an empty list; setActionedList swaps the reference and may pass null,
 * which getCount treats as zero rows. Every call inflates a new row, so colours set for one action
 * never reach another.
 */
package com.ralvelia.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.model.ActionTarget;

import java.util.ArrayList;
import java.util.List;

public class MainActionedListAdapter extends BaseAdapter{

	private List<ActionTarget> actionedList;
	private Context mContext;
	private LayoutInflater inflater;
	
	public MainActionedListAdapter(Context context){
		this.mContext=context;
		actionedList=new ArrayList<ActionTarget>();
		inflater=LayoutInflater.from(mContext);
	}
	
	public void setActionedList(List<ActionTarget> actionedList){
		this.actionedList=actionedList;
	}
	
	@Override
	public int getCount() {
		return actionedList==null?0:actionedList.size();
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
		ViewHolder holder=new ViewHolder();
		View view=inflater.inflate(R.layout.item_action_listed, parent,false);
		holder.item_action_listed=(RelativeLayout) view.findViewById(R.id.item_action_listed);
		holder.item_action_listed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ActionActivity.class);
				// The cast requires mContext to be an Activity; the result comes back with request
				// code 0.
				intent.putExtra("actionId", actionedList.get(position).id);
				((Activity) mContext).startActivityForResult(intent, 0);
			}
		});
		holder.item_action_name=(TextView) view.findViewById(R.id.item_action_name);
		holder.item_action_status=(TextView) view.findViewById(R.id.item_action_status);
		initView(holder,position);
		return view;
	}

	public void initView(ViewHolder holder,int position) {
		if(actionedList!=null){
			// Status 0 shows the unfinished label in red, any other value the finished label in
			// green.
			if(actionedList.get(position).status==0){
				holder.item_action_name.setText(actionedList.get(position).name);
				holder.item_action_status.setText("未完成");
				holder.item_action_status.setTextColor(Color.rgb(255, 0, 0));
			}else{
				holder.item_action_name.setText(actionedList.get(position).name);
				holder.item_action_status.setText("已完成");
				holder.item_action_status.setTextColor(Color.rgb(50, 200, 80));
			}
			//设置非自己的计划字体颜色
			if(actionedList.get(position).leaderId!=0){
				// Applied after the status branch; with a leaderId of 0 the name keeps the
				// layout's default colour.
				holder.item_action_name.setTextColor(Color.RED);
			}
		}
	}
	
	static class ViewHolder{
		RelativeLayout item_action_listed;
		TextView item_action_name;
		TextView item_action_status;
	}
}
