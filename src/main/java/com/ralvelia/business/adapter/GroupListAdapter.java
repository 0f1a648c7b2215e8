/*
 * Shows the user's groups and keeps RongIM group membership in step with that list. setGroupList,
 * also run by the constructor, quits each group recorded in the session's joined-group map that
 * the new list lacks. Each getView draws a row and, through initRongyunMember, refreshes RongIM's
 * group cache and joins the row's group if the map lacks it. The map is shared in a field and
 * written back after each successful join or quit. Tapping a row opens ChatActivity for that
 * group.
 */
package com.ralvelia.business.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.rongyun.activity.ChatActivity;
import com.ralvelia.business.session.UserSessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.util.HashMap;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	String body;
	public List<UserGroup> groupList;
	private LayoutInflater inflater;
	private Activity mContext;
	UserSessionManager mUserSessionManager;
	UserGroupSessionManager groupSessionManager;
	/**
	 * Group ids as decimal strings mapped to the current user's id as a string; reloaded from the
	 * group session manager by both setGroupList and initRongyunMember, and written back after
	 * every successful join or quit.
	 */
	private HashMap<String, String> rongyunGroupList;
	private User mUser;
	
	public GroupListAdapter(Activity context,List<UserGroup> groupList){
		this.mContext=context;
		mUserSessionManager=BaseApplication.getUserSessionManager();
		mUser=mUserSessionManager.getUser();
		this.inflater=LayoutInflater.from(mContext);
		// Runs the quit pass at construction too, so groups recorded in the session but absent
		// from the first list are left at once.
		setGroupList(groupList);
	}
	
	/**
	 * Swaps the list reference, reloads the joined-group map from the session and quits the groups
	 * of the map that the list no longer holds. Callers call notifyDataSetChanged themselves.
	 */
	public void setGroupList(List<UserGroup> groupList){
		this.groupList=groupList;
		//当删除组时退出融云会话组群
		groupSessionManager = BaseApplication.getGroupSessionManager();
		rongyunGroupList=groupSessionManager.getRongyunGroupList();
		if(rongyunGroupList!=null&&groupList!=null){
			for(final String key:rongyunGroupList.keySet()){
				boolean inList=false;
				for(UserGroup group:groupList){
					// Ids are compared as strings because the map keys are strings: a group with
					// id 42 matches key "42". The scan does not stop at a match.
					if(key.equals(group.getId()+"")){
						inList=true;
					}
				}
				if(!inList){
					// Quitting is asynchronous; the key is removed and the map persisted only in
					// onSuccess, so a failed quit leaves the key for the next setGroupList to
					// retry.
					RongIM.getInstance().getRongIMClient().quitGroup(key, new RongIMClient.OperationCallback() {
						
						@Override
						public void onSuccess() {
							rongyunGroupList.remove(key);
							groupSessionManager.updateRongyunGroupList(rongyunGroupList);
						}
						
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}
					});
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call and never stored in the tag, so each bind,
		// recycled or not, repeats the findViewById lookups.
		final ViewHolder holder=new ViewHolder();
		
		View view=convertView;
		if(view==null){
			 view=inflater.inflate(R.layout.item_group, parent,false);
		}
		
		holder.group_re_item=(RelativeLayout) view.findViewById(R.id.group_re_item);
		// Set on every bind because the listener captures position; a recycled row would otherwise
		// open the chat of the row it showed before.
		holder.group_re_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, ChatActivity.class);
				mIntent.putExtra("targetId", groupList.get(position).getId()+"");
				mIntent.putExtra("type",  "group");
				mIntent.putExtra("title", groupList.get(position).getName());
				mContext.startActivity(mIntent);
			}
		});
		
		holder.group_photo=(CircleImageView) view.findViewById(R.id.group_photo);
		holder.group_name=(TextView) view.findViewById(R.id.group_name);
		holder.group_id=(TextView) view.findViewById(R.id.group_id);
		holder.group_dy=(TextView) view.findViewById(R.id.group_dy);
		
		initView(holder, position);
		
		return view;
	}

	public void initView(ViewHolder holder,int position) {
		// Without a photo the default drawable is set explicitly, which also replaces a picture
		// left in a recycled row.
		if(groupList.get(position).getPhoto()!=null){
			Picasso.with(mContext).load(BaseApplication.userGroupPhotoUrl+groupList.get(position).getPhoto()).fit().centerCrop().into(holder.group_photo);
		}
		else{
			holder.group_photo.setImageResource(R.drawable.common_photo);
		}
		holder.group_name.setText(groupList.get(position).getName());
		
		holder.group_id.setText(groupList.get(position).getCodeId());
		holder.group_dy.setText(groupList.get(position).getDemo());
		
		initRongyunMember(position);
	}

	private void initRongyunMember(final int position) {
		final String groupId=groupList.get(position).getId()+"";
		groupSessionManager = BaseApplication.getGroupSessionManager();
		rongyunGroupList=groupSessionManager.getRongyunGroupList();
		
		// Refreshes RongIM's cached name and picture for this group on each bind so chat screens
		// follow the list data; the picture URI uses the same prefix plus photo as the row image.
		RongIM.getInstance().refreshGroupInfoCache(new Group(groupList.get(position).id+"",groupList.get(position).name, Uri.parse(BaseApplication.userGroupPhotoUrl+groupList.get(position).getPhoto())));
		// No stored map yet: start an empty one so the success callback has a map to add to and
		// persist.
		if(rongyunGroupList==null){
			rongyunGroupList = new HashMap<String, String>();
			
			RongIM.getInstance().getRongIMClient().joinGroup(groupList.get(position).getId()+"",groupList.get(position).getName(), new RongIMClient.OperationCallback() {
				
				@Override
				public void onSuccess() {
					rongyunGroupList.put(groupId,mUser.getId()+"");
					groupSessionManager.updateRongyunGroupList(rongyunGroupList);
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
		else if(!rongyunGroupList.containsKey(groupList.get(position).getId()+"")){
			// Join only groups not yet recorded; until a join succeeds and is stored, redrawing
			// the row asks to join again.
			RongIM.getInstance().getRongIMClient().joinGroup(groupList.get(position).getId()+"",groupList.get(position).getName(), new RongIMClient.OperationCallback() {
				
				@Override
				public void onSuccess() {
					rongyunGroupList.put(groupId,mUser.getId()+"");
					groupSessionManager.updateRongyunGroupList(rongyunGroupList);
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}

	
	static class ViewHolder{
		RelativeLayout group_re_item;
		CircleImageView group_photo;
		TextView group_name;
		TextView group_id;
		TextView group_dy;
	}
}
