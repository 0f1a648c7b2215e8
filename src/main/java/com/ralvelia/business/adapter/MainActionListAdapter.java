/*
 * Lists action targets as rows with a status icon and name, and opens ActionActivity with the
 * action's id when the name or the comment icon is tapped. Each getView inflates a fresh row and
 * ignores convertView, so the grey, struck-through style given to finished actions cannot carry
 * over to another row.
 */
package com.ralvelia.business.adapter;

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
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;

import java.util.List;

public class MainActionListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference from the constructor with no setter here; getCount reads its current size
	 * on each call.
	 */
	private List<ActionTarget> actionList;
	private Activity mContext;
	private LayoutInflater inflater;
	private ActionGroupSessionManager actionGroupSessionManager;

	public MainActionListAdapter(Activity context,List<ActionTarget> actionList){
		this.mContext=context;
		this.actionList=actionList;
		this.inflater=LayoutInflater.from(mContext);
		this.actionGroupSessionManager=BaseApplication.getActionGroupSessionManager();
	}
	
	@Override
	public int getCount() {
		return actionList==null?0:actionList.size();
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
		// Local holder, never tagged, since every row view here is newly inflated.
		ViewHolder holder=new ViewHolder();
		View view=inflater.inflate(R.layout.item_action,parent, false);
		holder.item_action_radio=(ImageView) view.findViewById(R.id.item_action_radio);
		holder.item_action_content=(TextView) view.findViewById(R.id.item_action_content);
		holder.item_action_comment=(ImageView) view.findViewById(R.id.item_action_comment);
		holder.item_action_checked=(ImageView) view.findViewById(R.id.item_action_checked);
		
		initView(holder,position);
		return view;
	}

	public void initView(ViewHolder holder,final int position) {
		// Status 0 shows the normal icon and plain text; any other value counts as done, showing
		// the active icon with grey struck-through text.
		if(actionList.get(position).status==0){
			holder.item_action_radio.setImageResource(R.drawable.item_action_normal);
			holder.item_action_content.setText(actionList.get(position).name);
		}else{
			holder.item_action_radio.setImageResource(R.drawable.item_action_active);
			holder.item_action_content.setText(actionList.get(position).name);
			holder.item_action_content.setTextColor(Color.GRAY);
			// setFlags replaces the paint's whole flag set with the strike-through flag.
			holder.item_action_content.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		holder.item_action_radio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.item_action_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opened with startActivity, so no result returns to the caller; the comment icon
				// below starts the same screen with the same extra.
				Intent intent=new Intent(mContext,ActionActivity.class);
				intent.putExtra("actionId", actionList.get(position).id);
				mContext.startActivity(intent);
			}
		});
		
		holder.item_action_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ActionActivity.class);
				intent.putExtra("actionId", actionList.get(position).id);
				mContext.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	static class ViewHolder{
		ImageView item_action_radio;
		TextView item_action_content;
		ImageView item_action_comment;
		ImageView item_action_checked;
	}

}
