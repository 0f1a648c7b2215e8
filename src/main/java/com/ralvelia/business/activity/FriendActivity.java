/*
 * Shows one friend's profile, picked by index from the application-wide friend list, and lets the
 * user invite that friend into a group or remove the friend. onCreate runs init before initView,
 * because initView reads currentFriend, type and grouplist, which init sets. Inviting either posts
 * at once when the intent carried a group id, or opens a picker dialog whose rows write the chosen
 * id into groupId before its confirm row posts. A server reply with code 101 triggers a re-login,
 * and a successful login replays the request recorded in requestType. Code 200 removes the friend
 * from the shared list, sets a result and finishes.
 */
package com.ralvelia.business.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.Friend;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendActivity extends BaseOldActivity implements OnClickListener {

	private ListView list;

	private ImageButton common_ib_back;
	private LinearLayout bt;
	private TextView comment_title_content;

	private CircleImageView photo;
	private TextView name, time, score, level;
	private UserSessionManager userSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private List<Friend> friendList;
	private Friend currentFriend;

	/**
	 * position indexes BaseApplication.friendList. type 1 shows the delete icon in the title bar,
	 * and any other value hides it.
	 */
	private int position, type;
	/**
	 * Records which request got code 101, so the login callback can replay it: 2 replays
	 * deleteFriend, and any other value replays inviteRequest.
	 */
	private int requestType;
	private ImageView my_action_iv_add;
	private Button invite;
	private List<UserGroup> grouplist;
	/**
	 * -999 means no group is chosen. inviteToGroup opens the picker while groupId holds this
	 * value, and tapping a picker row sets it or resets it.
	 */
	private int groupId = -999;

	private TextView dialog_date_title;
	private AlertDialog ad;
	private RelativeLayout ok, cancel;

	GroupSelectListAdapter groupSelectListAdapter;

	/**
	 * Formats lastLoginTime as a year-month-day date with Chinese unit characters, followed by a
	 * 24-hour time.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		init();
		initView();
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		// The activity's own buttons and the group dialog's rows all route here. The cancel and
		// query cases use ad, and those rows exist only after ShowGroupDialog has created it.
		switch (v.getId()) {
		case R.id.invite:
			inviteToGroup();
			break;
		case R.id.cancel:
			ad.cancel();
			break;
		case R.id.common_ib_back:
			finish();
			break;
		// Closes the dialog, then posts with whatever groupId the list selection left behind.
		case R.id.query:// 弹框 确定按钮
			ad.cancel();
			inviteRequest();
			break;
		case R.id.my_action_iv_add:
			// Deletion asks for confirmation first, and only the positive button calls
			// deleteFriend.
			new AlertDialog.Builder(this)// 在activity这里面填写this这个变量
					.setMessage("确定删除吗？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									deleteFriend();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;

		}

	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		// currentFriend must already be set by init, since it is dereferenced here.
		comment_title_content.setText(currentFriend.name + "的资料");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		my_action_iv_add = (ImageView) findViewById(R.id.my_action_iv_add);
		// type defaults to 0 when the extra is missing, so the delete action appears only when the
		// caller passed 1.
		if (type == 1) {
			my_action_iv_add.setImageResource(R.drawable.title_group_delete);
			my_action_iv_add.setOnClickListener(this);
		} else
			// The icon's frame, so its word goes with it.
			((View) my_action_iv_add.getParent()).setVisibility(View.GONE);
		photo = (CircleImageView) findViewById(R.id.other_profile_update_photo);
		name = (TextView) findViewById(R.id.other_profile_update_tv_name_value);
		time = (TextView) findViewById(R.id.other_profile_tv_time_value);
		score = (TextView) findViewById(R.id.other_profile_update_tv_score_value);
		level = (TextView) findViewById(R.id.other_profile_tv_level_value);
		bt = (LinearLayout) findViewById(R.id.bt);
		// The bt row is hidden and the invite button is shown and wired to onClick in its place.
		bt.setVisibility(View.GONE);
		invite = (Button) findViewById(R.id.invite);
		invite.setVisibility(View.VISIBLE);
		invite.setOnClickListener(this);
		// A non-empty photo name is loaded from the user photo base URL and cropped to fill the
		// circle. Otherwise the default picture is set.
		if (currentFriend.photo != null && !currentFriend.photo.equals("")
				&& !currentFriend.equals("未命名")) {
			Picasso.with(this)
					.load(BaseApplication.userPhotoUrl + currentFriend.photo)
					.fit().centerCrop().into(photo);
		} else {
			photo.setImageResource(R.drawable.common_photo);
		}
		// lastLoginTime holds seconds as a string, multiplied by 1000 for Date's milliseconds:
		// "1500000000" becomes 1500000000000 ms. A null or non-numeric value throws
		// NumberFormatException here.
		Long timestamp = Long.parseLong(currentFriend.lastLoginTime) * 1000;
		String date = formatter.format(new Date(timestamp));
		time.setText(date);
		name.setText(currentFriend.name);
		score.setText(currentFriend.actionPoint + "");
		level.setText(currentFriend.level + "");
		// The adapter shares the grouplist reference and is attached to a ListView only when
		// ShowGroupDialog runs.
		groupSelectListAdapter = new GroupSelectListAdapter(this, grouplist);
	}

	@Override
	protected void init() {
		// Stores the device id in the shared Constants field as a side effect.
		// TelephonyManager.getDeviceId needs the phone-state permission.
		Constants.myImei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		position = getIntent().getIntExtra("position", 0);
		userSessionManager = BaseApplication.getUserSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		friendList = BaseApplication.friendList;
		// A missing position extra defaults to 0, which shows the first friend. An index past the
		// end of the list throws.
		currentFriend = friendList.get(position);
		groupId = getIntent().getStringExtra("groupId") == null ? -999
				: Integer.parseInt(getIntent().getStringExtra("groupId"));
		grouplist = userGroupSessionManager.getGroupList();
		// The int extra sets the groupId used from here on, with -999 when it is absent.
		groupId = getIntent().getIntExtra("groupId", -999);
		type = getIntent().getIntExtra("type", 0);
	}

	/**
	 * Builds the group picker dialog at three quarters of the screen width: a 1080 px display
	 * gives 1080 - 270 = 810 px.
	 */
	private void ShowGroupDialog() {
		RelativeLayout groupSelectLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.dialog_all_select, null);
		ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		ad.show();
		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth()
				- getWindowManager().getDefaultDisplay().getWidth() / 4;
		ad.getWindow().setAttributes(params);
		ad.getWindow().setContentView(groupSelectLayout);
		dialog_date_title = (TextView) groupSelectLayout
				.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("选择小组");
		// The confirm and cancel rows reuse the activity's onClick through the query and cancel
		// ids.
		ok = (RelativeLayout) groupSelectLayout.findViewById(R.id.query);
		ok.setOnClickListener(this);
		cancel = (RelativeLayout) groupSelectLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		list = (ListView) groupSelectLayout.findViewById(R.id.list);
		list.setDividerHeight(1);
		list.setAdapter(groupSelectListAdapter);
		// With four or more groups the list height is fixed at 600 px. With fewer, the layout's
		// own height is kept.
		if (groupSelectListAdapter.getCount() >= 4) {
			ViewGroup.LayoutParams reparams = list.getLayoutParams();
			reparams.height = 600;
			list.setLayoutParams(reparams);
		}
	}

	/**
	 * 邀请入小组
	 */
	private void inviteToGroup() {
		// With a group id from the intent the invite posts directly. Otherwise the user picks a
		// group first.
		if (groupId == -999)
			ShowGroupDialog();
		else
			inviteRequest();
	}

	/**
	 * 重新登录
	 */
	private void reLogin() {
		// Posts the stored IMEI to loginByUUID. newLoginCallback then replays the request that got
		// code 101.
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	/**
	 * 请求接口数据
	 */
	private void inviteRequest() {
		// Sends the friend's id and the current groupId, using the session's IMEI as sid.
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("userId", currentFriend.friendId);
		params.put("userGroupId", groupId);
		HttpUtil.post("userGroup/inviteToGroup", params,
				newInviteMemberCallback());
	}

	/**
	 * 删除好友
	 */
	private void deleteFriend() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("friendId", currentFriend.friendId);
		HttpUtil.post("user/removeFriend", params, newDeleteCallback());
	}

	/**
	 * 网络请求回调函数
	 */
	private JsonHttpResponseHandler newInviteMemberCallback() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// Code 200 removes the friend from the shared list before finishing with
					// INVITE_FRIEND. 101 marks the invite for replay after re-login. Any other
					// code shows the code and msg.
					if (response.getInt("code") == 200) {
						Log.i("TAG", response + "");
						friendList.remove(currentFriend);
						setResult(Constants.ActivityResult.INVITE_FRIEND);
						finish();
					} else if (response.getInt("code") == 101) {
						requestType = 1;
						reLogin();
					} else {
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply missing the code or msg key ends here with only a stack trace.
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 网络请求回调函数
	 */
	private JsonHttpResponseHandler newDeleteCallback() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				// Closes the loading dialog opened in onStart, whatever the outcome.
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在删除...");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {
				// 网络错误时没有响应体
				if (response == null) {
					return;
				}
				try {
					Log.i("TAG", response.getInt("code") + ":"
							+ response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// Handles codes as the invite callback does, but records 2, so a re-login
					// replays the delete and a success finishes with DELETE_FRIEND.
					if (response.getInt("code") == 200) {
						showShortToast("删除成功");
						friendList.remove(currentFriend);
						setResult(Constants.ActivityResult.DELETE_FRIEND);
						finish();
					} else if (response.getInt("code") == 101) {
						requestType = 2;
						reLogin();
					} else {
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 网络请求回调函数
	 */
	private JsonHttpResponseHandler newLoginCallback() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {
				// 网络错误时没有响应体
				if (response == null) {
					return;
				}
				try {
					Log.i("TAG", response.getInt("code") + ":"
							+ response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// A requestType of 0, which is its initial value, or 1 replays the invite. If
					// the login itself is refused, a toast is shown and nothing is replayed.
					if (response.getInt("code") == 200) {
						// 重新执行登录前失败的请求
						if (requestType == 2)
							deleteFriend();
						else
							inviteRequest();
					} else {
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Binds each group row to its name, an optional photo and a selection mark. Selection is kept
	 * in the activity's groupId rather than in the adapter.
	 */
	public class GroupSelectListAdapter extends BaseAdapter {

		private Activity mContext;
		private LayoutInflater inflater;
		String body;
		private List<UserGroup> groupList;

		public GroupSelectListAdapter(Activity context,
				List<UserGroup> groupList) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
			this.groupList = groupList;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the dialog shows no rows.
			return groupList == null ? 0 : groupList.size();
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
			// A new holder is filled on every call, for both reused and new views, so each row's
			// listener captures the views from that bind.
			final ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_group,
						parent, false);
			}

			holder.group_re_item = (RelativeLayout) convertView.findViewById(R.id.group_re_item);
			holder.imageView = (CircleImageView) convertView.findViewById(R.id.imageView);
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			holder.radioButton = (ImageView) convertView.findViewById(R.id.radioButton);
			holder.group_re_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only one group is selected at a time: tapping a row selects it, and tapping
					// the selected row again clears the selection.
					if (groupId != grouplist.get(position).getId()) {
						holder.radioButton
								.setImageResource(R.drawable.item_action_active);
						groupId = grouplist.get(position).getId();
						// Redraws every row so the previously selected one loses its mark. The
						// deselect branch changes only this row's icon.
						notifyDataSetChanged();
					} else {
						holder.radioButton
								.setImageResource(R.drawable.item_action_normal);
						groupId = -999;
					}
				}
			});

			initView(holder, position);
			return convertView;
		}

		public void initView(final ViewHolder holder, final int position) {
			// A photo is loaded from the group photo base URL only when the photo value is
			// non-null.
			if (groupList.get(position).getPhoto() != null) {
				Picasso.with(mContext)
						.load(BaseApplication.userGroupPhotoUrl
								+ groupList.get(position).getPhoto()).fit()
						.centerCrop().into(holder.imageView);
			}
			holder.textView.setText(groupList.get(position).getName());
			// The mark is recomputed from groupId on every bind, which lets notifyDataSetChanged
			// refresh all rows at once.
			if (grouplist.get(position).getId() == groupId)
				holder.radioButton
						.setImageResource(R.drawable.item_action_active);
			else
				holder.radioButton
						.setImageResource(R.drawable.item_action_normal);
		}
	}

	/**
	 * Holds the four views of one group row. The class is static because it uses no activity
	 * state.
	 */
	static class ViewHolder {
		RelativeLayout group_re_item;
		CircleImageView imageView;
		TextView textView;
		ImageView radioButton;

	}
}
