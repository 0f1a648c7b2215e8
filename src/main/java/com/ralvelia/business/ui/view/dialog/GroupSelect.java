/*
 * A multi-select dialog over the groups held by the application's group session manager. initView
 * takes the caller's list of selected group ids and keeps it as the live selection. Tapping a row
 * toggles that group's id in the list and swaps the row's tick image. OK then sends the list to
 * the caller's Handler as a GroupSelect message and closes the dialog. Cancel closes with no
 * message, but toggles already made stay in the caller's list, since it is the same list object.
 */
package com.ralvelia.business.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.UserGroup;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupSelect {

	/**
	 * Read once, when a GroupSelect is made. The adapter reads rows from it by position, so row n
	 * of the list view is element n here.
	 */
	private List<UserGroup> grouplist = BaseApplication.getGroupSessionManager().getGroupList();
	
	/**
	 * Ids of the ticked groups. initView swaps in the caller's list, and row clicks add or remove
	 * ids in it directly.
	 */
	private List<Integer> grouplistSelectId = new ArrayList<Integer>();
	private GroupSelectListAdapter groupSelectListAdapter;

	private AlertDialog ad;
	private TextView dialog_date_title;
	private ListView list;
	private RelativeLayout ok;
	private RelativeLayout cancel;

	/**
	 * mContext must be an Activity; it is cast both for the adapter and for reading the display
	 * width.
	 */
	public void initView(final Context mContext, List<Integer> grouplistSelectIdTemp, final Handler mHandler) {

		this.grouplistSelectId = grouplistSelectIdTemp;
		
		groupSelectListAdapter = new GroupSelectListAdapter(
				(Activity) mContext);

		RelativeLayout groupSelectLayout = (RelativeLayout) LayoutInflater
				.from(mContext).inflate(R.layout.dialog_all_select, null);

		ad = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
				.create();

		ad.setCancelable(true);
		ad.show();

		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		// Three quarters of the screen width, such as 1080 - 270 = 810 on a 1080 px screen; the
		// height keeps its default.
		params.width = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth()
				- ((Activity) mContext).getWindowManager().getDefaultDisplay()
						.getWidth() / 4;
		ad.getWindow().setAttributes(params);

		ad.getWindow().setContentView(groupSelectLayout);
		dialog_date_title = (TextView) groupSelectLayout
				.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("选择小组");

		ok = (RelativeLayout) groupSelectLayout.findViewById(R.id.query);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = Constants.HandlerMsg.GroupSelect;
				// msg.obj carries the selection list itself. It is null if none was passed and no
				// row was tapped.
				msg.obj = grouplistSelectId;

				mHandler.sendMessage(msg);
				ad.dismiss();
			}
		});

		cancel = (RelativeLayout) groupSelectLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		list = (ListView) groupSelectLayout.findViewById(R.id.list);
		list.setDividerHeight(1);
		list.setAdapter(groupSelectListAdapter);

		// With four or more groups, the list is fixed at 600 px tall. Fewer groups keep the height
		// from the layout.
		if (groupSelectListAdapter.getCount() >= 4) {
			ViewGroup.LayoutParams reparams = list.getLayoutParams();
			reparams.height = 600;
			list.setLayoutParams(reparams);
		}

	}

	/**
	 * Views of one row. A new holder is made on each getView call and captured by that row's click
	 * listener.
	 */
	static class ViewHolder {
		RelativeLayout group_re_item;
		CircleImageView imageView;
		ImageView radioButton;
		TextView textView;
	}

	public class GroupSelectListAdapter extends BaseAdapter {

		private Activity mContext;
		private LayoutInflater inflater;
		String body;

		public GroupSelectListAdapter(Activity context) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null group list shows no rows.
			return grouplist == null ? 0 : grouplist.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so the holder captured by the
			// listener is always the one for the row it updates.
			final ViewHolder holder = new ViewHolder();
			View v = inflater.inflate(R.layout.item_select_group, parent,
					false);

			holder.group_re_item = (RelativeLayout) v
					.findViewById(R.id.group_re_item);
			holder.imageView = (CircleImageView) v
					.findViewById(R.id.imageView);
			holder.textView = (TextView) v.findViewById(R.id.textView);
			holder.radioButton = (ImageView) v.findViewById(R.id.radioButton);

			holder.group_re_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (grouplistSelectId != null) {
						// Toggle: an id already in the list is removed and the row shows
						// item_action_normal; otherwise the id is added and the row shows
						// item_action_active.
						if (grouplistSelectId.contains(grouplist.get(position)
								.getId())) {
							holder.radioButton
									.setImageResource(R.drawable.item_action_normal);
							// Boxing the id picks List.remove(Object), so the id is removed by
							// value and is not taken as an index.
							grouplistSelectId.remove(Integer
									.valueOf(grouplist.get(position).getId()));
						} else {
							holder.radioButton
									.setImageResource(R.drawable.item_action_active);
							grouplistSelectId.add(grouplist.get(position)
									.getId());
						}
					} else {
						holder.radioButton
								.setImageResource(R.drawable.item_action_active);
						// no selection list was passed in, start a new one
						grouplistSelectId = new ArrayList<Integer>();
						grouplistSelectId.add(grouplist.get(position).getId());
					}

				}
			});

			initView(holder, position);

			return v;
		}

		/**
		 * Sets the row's tick image from the current selection, then its photo and name. A row
		 * shows as ticked only if its group's id is in grouplistSelectId.
		 */
		public void initView(final ViewHolder holder,final int position) {
			if (grouplistSelectId != null) {
				if (grouplistSelectId.contains(grouplist.get(position).getId())) {
					holder.radioButton
							.setImageResource(R.drawable.item_action_active);
				} else {
					holder.radioButton
							.setImageResource(R.drawable.item_action_normal);
				}
			} else {
				holder.radioButton
						.setImageResource(R.drawable.item_action_normal);
			}

			// A group with a photo loads BaseApplication.userGroupPhotoUrl followed by the photo
			// value, fitted and centre-cropped. A group without one gets the default member
			// picture.
			if (grouplist.get(position).getPhoto() != null) {
				Picasso.with(mContext)
						.load(BaseApplication.userGroupPhotoUrl
								+ grouplist.get(position).getPhoto())
						.fit()
						.centerCrop().into(holder.imageView);
			}else{
				holder.imageView.setImageResource(R.drawable.common_member_photo);
			}

			holder.textView.setText(grouplist.get(position).getName());
		}
	}
}
