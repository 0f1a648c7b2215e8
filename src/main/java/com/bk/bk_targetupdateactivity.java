/*
 * Edits or deletes one target group that the session managers hold, and manages which user groups
 * are linked to it. init loads the current target group, its linked groups and all of the user's
 * groups from shared session managers, then fills the name, date and group fields. A multi-select
 * dialog sets grouplistSelectId, which the save request sends. If the update succeeds, groups that
 * were linked before but are no longer selected go to a second unlink request before the screen
 * closes. Code 101 from the update or delete request starts a device-id re-login, and reloginType
 * then picks which request to repeat.
 */
package com.bk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.GroupInfo;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.dialog.DateSelect;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class bk_targetupdateactivity extends BaseOldActivity implements
		View.OnClickListener {

	private UserSessionManager userSessionManager;
	private TargetGroupSessionManager targetGroupSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private User user;
	/**
	 * Target group being edited, taken from the session in init; every request reads its id.
	 */
	private ActionTargetGroup currentActionTargetGroup;
	/**
	 * User groups linked when the screen opened; after a successful update they are compared with
	 * the selection to find groups to unlink.
	 */
	private List<GroupInfo> currentGroupList;
	private ImageButton common_ib_back;
	private RelativeLayout cancel, ok;
	private Button action_bt_add_target;
	/**
	 * All of the session's user groups, indexed by list position in the selection dialog; may be
	 * null, which onClick checks.
	 */
	private List<UserGroup> grouplist;
	// for creator
	private ImageView my_action_iv_add;
	/**
	 * grouplistSelectId holds the chosen group ids sent as userGroupId (init replaces this
	 * initializer); groupDeleteListSelectId is filled in the update callback with ids to unlink.
	 */
	private List<Integer> grouplistSelectId = new ArrayList<Integer>(), groupDeleteListSelectId;
	private TextView comment_title_content, dialog_date_title, content;
	private List<ActionTargetGroup> targetList;
	private EditText action_et_target_name;
	private Button query_ll, cancel_ll;

	private RelativeLayout action_re_addbegintime, action_re_addendtime,
			action_re_group;
	private TextView action_tv_addbegintime_value, action_tv_addendtime_value,
			action_tv_group_value;
	/**
	 * Marker values passed to showDateDialog to pick which date field the picker writes into.
	 */
	private int begin = 0, end = 1;
	Calendar calendar;
	AlertDialog.Builder builder;
	AlertDialog alertDialog;
	/**
	 * 0 means no retry pending, 1 repeats updateTarget and 2 repeats deleteTarget after a
	 * successful re-login.
	 */
	private int reloginType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_target);
		// The delete confirmation dialog is built once here and reused; its buttons get fresh
		// listeners each time it is shown.
		View view = getLayoutInflater().inflate(R.layout.dialog_commonselect,
				null);
		builder = new AlertDialog.Builder(this);
		alertDialog = builder.create();
		alertDialog.setView(view);
		content = (TextView) view.findViewById(R.id.content);
		content.setText("确定删除吗?");
		query_ll = (Button) view.findViewById(R.id.query);
		cancel_ll = (Button) view.findViewById(R.id.cancel);

		// initView must run before init, because init ends in initMainView, which writes into the
		// views that initView looks up.
		initView();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 对应得到按钮Id进行处理
		case R.id.my_action_iv_add:
			alertDialog.show();
			// Setting the listeners again on each show replaces the previous ones, so one confirm
			// triggers one delete.
			query_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					deleteTarget();
					alertDialog.dismiss();
				}
			});
			cancel_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v1) {
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.action_bt_add_target:
			updateTarget();
			break;
		case R.id.action_re_addbegintime:
			showDateDialog(begin);
			break;
		case R.id.action_re_addendtime:
			showDateDialog(end);
			break;
		case R.id.action_re_group:
			if (grouplist == null) {
				showShortToast("还没添加组");
			} else {
				ShowGroupDialog();
			}

			break;
		// These query and cancel cases come from the group dialog, which registers this activity
		// as listener; the confirm dialog's buttons share the ids but use their own anonymous
		// listeners.
		case R.id.query:
			if (grouplistSelectId != null)
			{
				// Builds a label from names looked up by id, e.g. ids [3, 7] named A and B give
				// "A;B;"; an empty selection falls back to the none placeholder.
				String temp="";
				for (Integer i : grouplistSelectId)
				{
					temp=temp+userGroupSessionManager.getUserGroupById(i).getName()+";";
				}
				action_tv_group_value.setText(temp);
				if (grouplistSelectId.size()==0) {
					action_tv_group_value.setText("无");
				}
			}
			ad.cancel();
			break;
		case R.id.cancel:
			// Clears the whole selection, not just this session's picks; ShowGroupDialog already
			// emptied it on open.
			grouplistSelectId.clear();
			action_tv_group_value.setText("无");
			ad.cancel();
			break;
		case R.id.common_ib_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		my_action_iv_add = (ImageView) findViewById(R.id.my_action_iv_add);

		action_re_addbegintime = (RelativeLayout) findViewById(R.id.action_re_addbegintime);
		action_re_addendtime = (RelativeLayout) findViewById(R.id.action_re_addendtime);
		action_re_group = (RelativeLayout) findViewById(R.id.action_re_group);
		action_re_addbegintime.setOnClickListener(this);
		action_re_addendtime.setOnClickListener(this);
		action_re_group.setOnClickListener(this);

		action_et_target_name = (EditText) findViewById(R.id.action_et_target_name);
		action_tv_addbegintime_value = (TextView) findViewById(R.id.action_tv_addbegintime_value);
		action_tv_addendtime_value = (TextView) findViewById(R.id.action_tv_addendtime_value);
		action_tv_group_value = (TextView) findViewById(R.id.action_tv_group_value);
		action_bt_add_target = (Button) findViewById(R.id.action_bt_add_target);
		action_bt_add_target.setOnClickListener(this);
	}

	@Override
	protected void init() {
		Constants.myImei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		calendar = Calendar.getInstance();

		userSessionManager = BaseApplication.getUserSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		targetGroupSessionManager = BaseApplication
				.getTargetGroupSessionManager();
		user = userSessionManager.getUser();
		grouplist = userGroupSessionManager.getGroupList();
		targetList = targetGroupSessionManager.getTargetList();
		// Fresh lists here replace the field initializer, so selection state starts empty before
		// initMainView seeds it.
		groupDeleteListSelectId = new ArrayList<Integer>();
		grouplistSelectId = new ArrayList<Integer>();

		// Created once and reused by every group dialog; its row data comes from grouplist and
		// intList.
		groupSelectListAdapter = new GroupSelectListAdapter(this);
		// data
		currentActionTargetGroup = targetGroupSessionManager
				.getCurrActionTargetGroup();
		// Both current values must be loaded before initMainView, which reads them directly.
		currentGroupList = targetGroupSessionManager.getCurrentGroupList();

		initMainView();
	}

	private void initMainView() {
		comment_title_content.setText(currentActionTargetGroup.name + "");
		action_et_target_name.setText(currentActionTargetGroup.name);
		Log.i(currentActionTargetGroup.userId + ":" + user.id, "user.id");
		// Only the creator gets the delete icon and its click listener; other users see it hidden.
		if (currentActionTargetGroup.userId == user.id) {
			my_action_iv_add.setImageResource(R.drawable.title_group_delete);
			my_action_iv_add.setOnClickListener(this);
			my_action_iv_add.setVisibility(View.VISIBLE);

		} else {
			my_action_iv_add.setVisibility(View.INVISIBLE);
		}
		try {
			// Parse-then-format keeps only the yyyy-MM-dd part, because parse ignores trailing
			// text such as a time; a failure on the start date also skips the end date, leaving
			// that field as the layout set it.
			action_tv_addbegintime_value.setText(sdf.format(sdf.parse(currentActionTargetGroup.startTime)));
			action_tv_addendtime_value.setText(sdf.format(sdf.parse(currentActionTargetGroup.endTime)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String temp="";
		if (currentGroupList != null)
		{
			//设置当前activity显示的组
			for (int i = 0; i < currentGroupList.size(); i++) {
				temp=temp+currentGroupList.get(i).name+";";
				grouplistSelectId.add(currentGroupList.get(i).userGroupId);
				Log.i("grouplist",currentGroupList.get(i).userGroupId+"");
				action_tv_group_value.setText(temp);
				
			}
			// A non-null but empty list shows the none placeholder, the same as a null list.
			if(currentGroupList.size()==0){
				action_tv_group_value.setText("无");
				}
		}else{
			action_tv_group_value.setText("无");
		}
			
	}

	/**
	 * Used only to normalise the displayed dates; updateTarget sends the shown text with a
	 * midnight time appended.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * DateSelect writes the picked date into the given TextView, and updateTarget later reads it
	 * back from there.
	 */
	private void showDateDialog(int select) {
		if (select == begin) {
			
			DateSelect dateTimePicKDialog = new DateSelect(
					this);
			dateTimePicKDialog.dateTimePicKDialog(action_tv_addbegintime_value);
			
		} else {
            DateSelect dateTimePicKDialog = new DateSelect(
					this);
			dateTimePicKDialog.dateTimePicKDialog(action_tv_addendtime_value);
		}

	}

	private GroupSelectListAdapter groupSelectListAdapter;
	private ListView list;
	private AlertDialog ad;
	/**
	 * Checked flag per grouplist position, kept parallel to grouplist by index and reset to all
	 * false whenever the dialog opens.
	 */
	private List<Boolean> intList = new ArrayList<Boolean>();

	/**
	 * Each opening starts from scratch: all rows unchecked, selection cleared and label set to
	 * none, so the user re-picks every group.
	 */
	private void ShowGroupDialog() {

		if (intList != null) {
			intList.clear();
			for (int i = 0; i < grouplist.size(); i++) {
				intList.add(false);
			}
		}
		if (grouplistSelectId != null)
			{
			grouplistSelectId.clear();
			action_tv_group_value.setText("无");
		}

			
		RelativeLayout groupSelectLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.dialog_all_select, null);
		ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		ad.show();
		android.view.WindowManager.LayoutParams params = ad.getWindow()
				.getAttributes();
		// Three quarters of the display width, e.g. 1080 px gives 1080 - 270 = 810 px; applied
		// after show() together with the custom content view.
		params.width = this.getWindowManager().getDefaultDisplay().getWidth()
				- this.getWindowManager().getDefaultDisplay().getWidth() / 4;
		ad.getWindow().setAttributes(params);
		ad.getWindow().setContentView(groupSelectLayout);

		dialog_date_title = (TextView) groupSelectLayout
				.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("选择小组");
		ok = (RelativeLayout) groupSelectLayout.findViewById(R.id.query);
		ok.setOnClickListener(this);
		cancel = (RelativeLayout) groupSelectLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		list = (ListView) groupSelectLayout.findViewById(R.id.list);
		list.setDividerHeight(1);

		list.setAdapter(groupSelectListAdapter);

		// With four or more rows the list is capped at a fixed 600 px height so the dialog stays
		// scrollable; fewer rows keep the layout height.
		if (groupSelectListAdapter.getCount() >= 4) {
			ViewGroup.LayoutParams reparams = list.getLayoutParams();
			reparams.height = 600;
			list.setLayoutParams(reparams);
		}

	}

	/**
	 * Renders one row per grouplist entry; tapping a row flips its intList flag and adds or
	 * removes that group's id in grouplistSelectId.
	 */
	public class GroupSelectListAdapter extends BaseAdapter {
		private Activity mContext;
		private LayoutInflater inflater;
		String body;

		public GroupSelectListAdapter(Activity mContext) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return grouplist == null ? 0 : grouplist.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from grouplist by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The holder is rebuilt and its views looked up on every call; only the row view
			// itself is recycled.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_group,
						parent, false);
			}
			holder.group_re_item = (RelativeLayout) convertView.findViewById(R.id.group_re_item);
			holder.imageView = (CircleImageView) convertView
					.findViewById(R.id.imageView);
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			holder.radioButton  = (ImageView) convertView.findViewById(R.id.radioButton);
			// Drawing the icon from intList keeps recycled rows showing the right state for their
			// position.
			if (intList.get(position) == true) {
				holder.radioButton.setImageResource(R.drawable.item_action_active);
			} else {
				holder.radioButton.setImageResource(R.drawable.item_action_normal);
			}
			holder.group_re_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unchecked adds the id; checked removes the first matching id, e.g. selection
					// [4, 9] and a tap on the row with id 9 leaves [4].
					if (intList.get(position) == false) {

						holder.radioButton
								.setImageResource(R.drawable.item_action_active);
						grouplistSelectId.add(grouplist.get(position).getId());
						intList.set(position, true);
					} else {
						holder.radioButton
								.setImageResource(R.drawable.item_action_normal);
						
						int i = grouplist.get(position).getId();
						
						if (grouplistSelectId!=null) {
							for (int j = 0; j < grouplistSelectId.size(); j++) {
								// The Integer is unboxed against the int, so ids are compared by
								// value.
								if (grouplistSelectId.get(j)==i) {
									grouplistSelectId.remove(j);
									break;
								}	
							}
						}
						
						intList.set(position, false);
					}
				}
			});
			this.initView(holder, position);
			return convertView;
		}

		public void initView(ViewHolder holder, final int position) {
			// Photo path is appended to the shared base URL; a null path shows the default member
			// image.
			if (grouplist.get(position).getPhoto() != null) {
				Picasso.with(mContext)
						.load(BaseApplication.userGroupPhotoUrl
								+ grouplist.get(position).getPhoto()).fit()
						.centerCrop().into(holder.imageView);
			} else {
				holder.imageView
						.setImageResource(R.drawable.common_member_photo);
			}
			holder.textView.setText(grouplist.get(position).getName());
		}

	}

	static class ViewHolder {
		RelativeLayout group_re_item;
		CircleImageView imageView;
		TextView textView;
		ImageView radioButton;
	}

	/**
	 * Re-authenticates with the device id; the login callback repeats whichever request
	 * reloginType names.
	 */
	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	private void updateTarget() {
		String action_et_target_name_value = action_et_target_name.getText()
				.toString();
		String action_addbegintime_value = action_tv_addbegintime_value
				.getText().toString();
		String action_addendtime_value = action_tv_addendtime_value.getText()
				.toString();

		// All three fields must be non-empty; the dates are whatever text the date fields
		// currently show.
		if ((!action_et_target_name_value.equals(""))
				&& (!action_addbegintime_value.equals(""))
				&& (!action_addendtime_value.equals(""))) {
			RequestParams params = new RequestParams();
			params.put("sid", userSessionManager.getImei());
			params.put("id", currentActionTargetGroup.id);
			params.put("name", action_et_target_name_value);
			// A shown yyyy-MM-dd date is sent as that day at 00:00:00.
			params.put("startTime", action_addbegintime_value + " 00:00:00");
			params.put("endTime", action_addendtime_value + " 00:00:00");
			// 如果存在组的列表
			if (grouplistSelectId != null) {
				if (grouplistSelectId.size() == 1)
					params.put("userGroupId", grouplistSelectId.get(0));
				else {
					if (grouplistSelectId.size() > 1) {
						params.put("userGroupId", grouplistSelectId);
					}
				}

			}
			HttpUtil.post("user/updateTargetGroup", params,
					newUpdateTargetCallback());
		} else {
			showShortToast("请填写完整信息！");
		}
	}

	private void deleteTarget() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("id", currentActionTargetGroup.id);
		HttpUtil.post("user/deleteTargetGroup", params,
				newDeleteTargetCallback());

	}
	/**
	 * Called only from the update callback and only with a non-empty groupDeleteListSelectId.
	 */
	private void removeGroup() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("targetGroupId", currentActionTargetGroup.id);
		// Same single-value versus list split as in updateTarget.
		if (groupDeleteListSelectId.size() == 1) {
			params.put("userGroupId", groupDeleteListSelectId.get(0));
		} else
			params.put("userGroupId", groupDeleteListSelectId);
		HttpUtil.post("user/removeUserGroupTarget", params,
				newDeleteGroupCallback());
	}

	/**
	 * The unlink request closes the screen on code 200; other codes are toasted and failures only
	 * logged.
	 */
	private JsonHttpResponseHandler newDeleteGroupCallback() {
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
				try {
					if (response.getInt("code") == 200) {
						// The result code was already set by the update callback before this
						// request started.
						finish();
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
	 * On code 200 repeats the request that got code 101; other failures are only logged or
	 * toasted.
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
					if (response.getInt("code") == 200) {
						// reloginType is not reset here, so it still names the last request that
						// needed a re-login.
						if (reloginType == 1) {
							updateTarget();
						} else if (reloginType == 2) {
							deleteTarget();
						}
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
	 * Shows a loading dialog for the request; on 200 it sets the result and either unlinks removed
	 * groups or finishes.
	 */
	private JsonHttpResponseHandler newUpdateTargetCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在修改小组...");
				super.onStart();
			}
			
			@Override

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						// The result is set before unlinking; when groups must be unlinked,
						// closing waits for the removeGroup callback.
						setResult(Constants.ActivityResult.UPDATE_TARGET);
						groupDeleteListSelectId.clear();
						//寻找已经删除的组，寻找当前被删除的group的id
						for (int i = 0; currentGroupList != null && i < currentGroupList.size(); i++) {
							if(!grouplistSelectId.contains(currentGroupList.get(i).userGroupId))
							{
								groupDeleteListSelectId.add(currentGroupList.get(i).userGroupId);
								Log.i("delete", groupDeleteListSelectId+"");
							}
							
							
						}		
							if (groupDeleteListSelectId.size()>0) {
							removeGroup();
						}else {
							finish();
						}
						
						
						// The toast is shown right after finish or removeGroup has been called, so
						// it appears in both cases.
						showShortToast("修改成功");
					} else if (response.getInt("code") == 101) {// 重新登录
						// Remember which request to repeat once the re-login succeeds.
						reloginType = 1;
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
	 * On 200 removes the target from the cached list, sets the delete result and closes; code 101
	 * retries through re-login.
	 */
	private JsonHttpResponseHandler newDeleteTargetCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在删除小组...");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						showShortToast("删除成功");
						setResult(Constants.ActivityResult.DELETE_TARGET);
						// Removes the first cached entry with this id and writes the list back
						// through the session manager, so other screens reading it no longer see
						// the deleted target.
						for (int i = 0; i < targetList.size(); i++) {
							if (targetList.get(i).id == currentActionTargetGroup.id) {
								targetList.remove(i);
								break;
							}
						}
						targetGroupSessionManager.updateTargetList(targetList);
						finish();
						// The loading dialog is also dismissed in onFinish, so this call repeats
						// that step.
						dismissLoadingDialog();
					} else if (response.getInt("code") == 101) {// 重新登录
						reloginType = 2;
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
}
