/*
 * Lists the user's actions. Each row shows the user's photo, the action's name and record time,
 * and a status worked out from the completion flag and the start and end times. Tapping a row
 * opens ActionActivity for that action. Rows reuse convertView but rebind every view and click
 * listener on each call.
 */
package com.ralvelia.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.helper.DateUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 我的行动列表显示
 */
public class MyActionListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ActionTarget> actionList; // 行动列表
	private LayoutInflater inflater;
	private UserSessionManager mUserSessionManager;
	private User mUser;

	static class ViewHolder {
		RelativeLayout action_main;
		TextView action_name;
		TextView action_recordtime;
		TextView action_status;
		CircleImageView group_photo;
	}

	public MyActionListAdapter(Context context) {
		mContext = context;
		mUserSessionManager = BaseApplication.getUserSessionManager();
		// The user is read only once, when the adapter is built, so later session changes do not
		// appear in the rows.
		mUser = mUserSessionManager.getUser();
		inflater = LayoutInflater.from(mContext);
	}

	public void initData(List<ActionTarget> actionList) {
		this.actionList = actionList;
	}

	@Override
	public int getCount() {
		return actionList == null ? 0 : actionList.size();
	}

	@Override
	public Object getItem(int position) {
		return actionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_my_action, parent, false);
		}
		holder.action_main = (RelativeLayout) v
				.findViewById(R.id.action_main);
		// The listener is attached again on each bind so that the captured position matches the
		// row the recycled view now shows.
		holder.action_main.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ActionActivity.class);
				i.putExtra("actionId", actionList.get(position).id);
				((Activity) mContext).startActivityForResult(i, 0);
			}
		});

		holder.group_photo = (CircleImageView) v
				.findViewById(R.id.group_photo);
		holder.action_name = (TextView) v.findViewById(R.id.action_name);
		holder.action_recordtime = (TextView) v
				.findViewById(R.id.action_recordtime);
		holder.action_status = (TextView) v.findViewById(R.id.action_status);

		initData(position, holder);

		return v;
	}

	@SuppressWarnings("deprecation")
	private void initData(final int position, final ViewHolder holder) {
		// Every row shows the logged-in user's photo, loaded from userPhotoUrl with the photo name
		// appended; a user with no photo gets the default image.
		if (mUser.getPhoto() != null) {
			// 从网络获取该用户头像
			Picasso.with(mContext)
					.load(BaseApplication.userPhotoUrl + mUser.getPhoto())
					.centerCrop().fit().into(holder.group_photo);

		} else {
			holder.group_photo.setImageResource(R.drawable.common_photo);
		}

		holder.action_name.setText(actionList.get(position).name);
		holder.action_recordtime
				.setText(actionList.get(position).recordTime);

		// Status 1 means done. Otherwise, now is compared against the parsed endTime and then
		// startTime. With a start of 09:00 and an end of 18:00, now at 12:00 shows 进行中, now at
		// 08:00 shows 计划中, and now at 19:00 shows 已过期.
		if (actionList.get(position).status == 1) {
			holder.action_status.setText("已完成");
			holder.action_status.setTextColor(Color.rgb(24, 168, 71));
		} else {
			// 未完成
			if (DateUtil.getNowDate().getTime() < DateUtil.strToDateLong(
					actionList.get(position).endTime).getTime()) {
				// 没到结束时间
				if (DateUtil.getNowDate().getTime() > DateUtil.strToDateLong(
						actionList.get(position).startTime).getTime()) {
					// 已经开始
					holder.action_status.setText("进行中");
					holder.action_status.setTextColor(Color.rgb(24, 168, 71));
				} else {
					// 未到开始时间
					holder.action_status.setText("计划中");
					holder.action_status.setTextColor(Color.rgb(24, 168, 71));
				}
			} else if (DateUtil.getNowDate().getTime() > DateUtil
					.strToDateLong(actionList.get(position).endTime).getTime()) {
				// 过结束时间
				holder.action_status.setText("已过期");
				holder.action_status.setTextColor(Color.RED);
			}
		}
	}

}
