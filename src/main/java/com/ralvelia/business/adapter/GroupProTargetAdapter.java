/*
 * Shows a group's targets as rows with the owner's photo, name, record time and a coloured
 * progress status, and opens TargetActivity for a result when a row is tapped. The list arrives
 * through setTargetList, which only swaps the reference, so the adapter must be notified
 * afterwards. Member photos come from the user list taken from BaseApplication when the adapter is
 * built.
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
import com.ralvelia.business.activity.TargetActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.util.helper.DateUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

public class GroupProTargetAdapter extends BaseAdapter {

	private List<ActionTargetGroup> targetList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Copies the reference BaseApplication holds at construction; a list assigned there later is
	 * not seen here.
	 */
	private List<User> userList=BaseApplication.userList;
	private UserGroup currentUserGroup;
	
	
	public GroupProTargetAdapter(Context mContext,UserGroup mGroup){
		this.mContext=mContext;
		this.currentUserGroup=mGroup;
		this.inflater=LayoutInflater.from(mContext);
	}
	
	public void setTargetList(List<ActionTargetGroup> targetList){
		this.targetList=targetList;
	}
	
	@Override
	public int getCount() {
		return targetList == null ? 0 : targetList.size();
	}

	@Override
	public Object getItem(int position) {
		return targetList==null?null:targetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=new ViewHolder();
		View view=convertView;
		if(view==null){
			view=inflater.inflate(R.layout.item_group_target, parent,false);
		}
		holder.member_photo=(CircleImageView) view.findViewById(R.id.group_photo);
		holder.target_name=(TextView) view.findViewById(R.id.target_name);
		holder.target_recordtime=(TextView) view.findViewById(R.id.target_recordtime);
		holder.target_status=(TextView) view.findViewById(R.id.target_status);
		
		holder.target_name.setText(targetList.get(position).name);
		holder.target_recordtime.setText(targetList.get(position).recordTime);
		
		Date d1=new Date();//当前时间
		Date d2=DateUtil.strToDateLong(targetList.get(position).endTime);
		// Milliseconds since the end time; a positive value means the deadline has passed.
		long diff =d1.getTime()-d2.getTime();
		
		// Checked first, so a finished target is green even after its end time. Otherwise, with
		// percent 60: an end time of yesterday gives diff > 0 and a red "60%", an end time of
		// tomorrow a blue "60%".
		if(targetList.get(position).percent==100){
			holder.target_status.setText("已完成");
			holder.target_status.setTextColor(Color.rgb(50, 200, 80));
		}else if(diff>0){
			holder.target_status.setText(targetList.get(position).percent+"%");
			holder.target_status.setTextColor(Color.rgb(255, 0, 0));
		}else{
			holder.target_status.setText(targetList.get(position).percent+"%");
			holder.target_status.setTextColor(Color.rgb(76, 110, 254));
		}
		
		if(userList!=null){
			for(int i=0;i<userList.size();i++){
				// Linear search for the target's owner, stopping at the first match; with no match
				// or a null list the photo view is not set here.
				if(userList.get(i).id==targetList.get(position).userId){
					if(userList.get(i).photo!=null){
						Picasso.with(mContext).load(BaseApplication.userPhotoUrl+userList.get(i).photo).fit().centerCrop().into(holder.member_photo);
					}
					else{
						holder.member_photo.setImageResource(R.drawable.common_photo);
					}
					break;
				}
			}
		}
		
		holder.target_main=(RelativeLayout) view.findViewById(R.id.target_main);
		holder.target_main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,TargetActivity.class);
				intent.putExtra("id", targetList.get(position).id);
				// Passes the group's leader id along with the target id; the cast needs mContext
				// to be an Activity, and the result comes back with request code 0.
				intent.putExtra("leaderId", currentUserGroup.userId);
				((Activity) mContext).startActivityForResult(intent,0);
			}
		});
		return view;
	}

	static class ViewHolder{
		private CircleImageView member_photo;
		private TextView target_name;
		private TextView target_recordtime;
		private TextView target_status;
		private RelativeLayout target_main;
	}
}
