/*
 * Collects a target name, a begin and end date and optional groups, then posts them to the server
 * to create a target. Group selection happens in a dialog: intList keeps one tick flag per entry
 * of grouplist, and grouplistSelectId keeps the ids of the ticked groups, which OK turns into the
 * label text. A 101 reply sets isAdd and calls relogin(), and the ReLoginSuccess message runs
 * addTarget() again. A 200 reply asks whether to share. A yes opens ShareDialog, whose QQ, WeChat
 * and Weibo messages come back to the same handler and share a text built from the current name
 * field.
 */
package com.ralvelia.business.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.share.api.ShareQQ;
import com.ralvelia.business.share.api.ShareWeibo;
import com.ralvelia.business.share.api.ShareWeixin;
import com.ralvelia.business.ui.view.dialog.CommonSelect;
import com.ralvelia.business.ui.view.dialog.DateSelect;
import com.ralvelia.business.ui.view.dialog.ShareDialog;
import com.ralvelia.business.util.net.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTargetActivity extends BaseNetActivity {
	private RelativeLayout common_ib_back;
	private RelativeLayout common_iv_edit_area;
	private ImageView common_iv_edit;
	private RelativeLayout action_re_addbegintime;
	private RelativeLayout action_re_addendtime;
	private RelativeLayout action_re_group;
	private TextView action_tv_addbegintime_value;
	private TextView action_tv_addendtime_value;
	private TextView action_tv_group_value;
	private EditText action_et_target_name;
	private Button action_bt_add_target;
	private TextView comment_title_content;

	private ListView list;
	private GroupSelectListAdapter groupSelectListAdapter;
	private LinearLayout add;
	private AlertDialog ad;

	private RelativeLayout ok;
	private RelativeLayout cancel;
	private TextView dialog_date_title;
	private boolean isAdd = false;
	/**
	 * Read from the group session manager once, when the activity is built; the adapter and the
	 * tick list both index into this same list.
	 */
	private List<UserGroup> grouplist = BaseApplication
			.getGroupSessionManager().getGroupList();

	/**
	 * Tick flags parallel to grouplist by position; ShowGroupDialog refills it with one false per
	 * group before the rows are drawn, and getView reads it by position.
	 */
	private List<Boolean> intList = new ArrayList<Boolean>();

	/**
	 * Parses the two date labels, so a label not in this pattern throws ParseException inside
	 * addTarget and the request is not sent.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Ids of the groups ticked in the dialog, sent as userGroupId; it is emptied each time the
	 * dialog opens and on cancel.
	 */
	private List<Integer> grouplistSelectId = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_target);
		init();
	}

	@Override
	protected void init() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// isAdd is true only after addTarget received a 101 reply, so a relogin started
				// elsewhere does not post a target; it is reset before the retry so that retry
				// shows its own loading dialog.
				case Constants.HandlerMsg.ReLoginSuccess:
					if (isAdd) {
						isAdd = false;
						addTarget();
					}
					break;
				case Constants.HandlerMsg.ReLoginFailed:
					// The loading dialog is still up here, because onFinish skipped dismissing it
					// while isAdd was true.
					dismissLoadingDialog();
					showShortToast("网络状态异常");
					break;
				case Constants.HandlerMsg.ChooseYes:
					new ShareDialog().initView(AddTargetActivity.this,
							mHandler);
					break;
				case Constants.HandlerMsg.ChooseNo:
					finish();
					break;
				case Constants.HandlerMsg.ShareQQ:
					String qqtext = "我创建了一个名为"
							+ action_et_target_name.getText().toString()
							+ "的目标，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
					new ShareQQ().qqShare(AddTargetActivity.this, qqtext,
							action_et_target_name.getText().toString());
					break;
				case Constants.HandlerMsg.ShareWeixin:
					String weixintext = "我创建了一个名为"
							+ action_et_target_name.getText().toString()
							+ "的目标，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
					new ShareWeixin().weixinShare(AddTargetActivity.this,
							weixintext, null);
					break;
				case Constants.HandlerMsg.ShareWeibo:
					String weibotext = "我创建了一个名为"
							+ action_et_target_name.getText().toString()
							+ "的目标，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
					new ShareWeibo().weiboShare(AddTargetActivity.this,
							weibotext);
					break;
				}
				super.handleMessage(msg);
			}
		};
		initView();
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) this
				.findViewById(R.id.common_title_content);
		comment_title_content.setText("添加目标");
		common_ib_back = (RelativeLayout) this
				.findViewById(R.id.common_iv_back_area);
		common_ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		common_iv_edit_area = (RelativeLayout) this
				.findViewById(R.id.common_iv_edit_area);
		common_iv_edit = (ImageView) this.findViewById(R.id.common_iv_edit);
		common_iv_edit_area.setVisibility(View.INVISIBLE);
		initMainView();
	}

	private void initMainView() {
		action_re_addbegintime = (RelativeLayout) findViewById(R.id.action_re_addbegintime);
		action_re_addendtime = (RelativeLayout) findViewById(R.id.action_re_addendtime);

		action_re_group = (RelativeLayout) findViewById(R.id.action_re_group);
		action_et_target_name = (EditText) findViewById(R.id.action_et_target_name);
		action_tv_addbegintime_value = (TextView) findViewById(R.id.action_tv_addbegintime_value);
		action_tv_addendtime_value = (TextView) findViewById(R.id.action_tv_addendtime_value);
		action_tv_group_value = (TextView) findViewById(R.id.action_tv_group_value);
		action_bt_add_target = (Button) findViewById(R.id.action_bt_add_target);

		groupSelectListAdapter = new GroupSelectListAdapter(this, grouplist);
		action_bt_add_target.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTarget();
			}
		});

		action_re_addbegintime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DateSelect(AddTargetActivity.this)
						.dateTimePicKDialog(action_tv_addbegintime_value);
			}
		});

		action_re_addendtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DateSelect(AddTargetActivity.this)
						.dateTimePicKDialog(action_tv_addendtime_value);
			}
		});

		action_re_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowGroupDialog();
			}
		});

	}

	private void addTarget() {
		String action_et_target_name_value = action_et_target_name.getText()
				.toString();
		String action_addbegintime_value = action_tv_addbegintime_value
				.getText().toString();
		String action_addendtime_value = action_tv_addendtime_value.getText()
				.toString();
		// Only exact empty strings are rejected; a name of spaces passes.
		if (!action_et_target_name_value.equals("")
				&& !action_addbegintime_value.equals("")
				&& !action_addendtime_value.equals("")) {
			try {
				// The comparison is strict, so equal begin and end dates are allowed; the times
				// appended below then make that a single full day.
				if (sdf.parse(action_addbegintime_value).getTime() > sdf
						.parse(action_addendtime_value).getTime()) {
					showShortToast("日期设置有误，请重新设置！");
				} else {
					RequestParams params = new RequestParams();
					params.put("sid", BaseApplication.getUserSessionManager()
							.getImei());
					params.put("name", action_et_target_name_value);
					params.put("startTime", action_addbegintime_value
							+ " 00:00:00");
					params.put("endTime", action_addendtime_value
							+ " 23:59:59");
					if (grouplistSelectId != null) {
						params.put("userGroupId", grouplistSelectId);
					}
					HttpUtil.post("user/createTargetGroup", params,
							new JsonHttpResponseHandler() {
								@Override
								public void onFinish() {
									if (!isAdd) {
										dismissLoadingDialog();
									}
									super.onFinish();
								}

								@Override
								public void onStart() {
									if (!isAdd) {
										showLoadingDialog("正在添加...");
									}
									super.onStart();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										JSONObject serverResp) {
									try {
										if (serverResp.getInt("code") == 200) {
											// The result code is set before the share question, so
											// it reaches the caller however this screen closes.
											setResult(Constants.ActivityResult.ADD_TARGET);
											CommonSelect dialogCommonSelect = new CommonSelect(
													AddTargetActivity.this,
													mHandler);
											dialogCommonSelect.setTitle("是否要分享?");
											dialogCommonSelect.toShow();
										} else if (serverResp.getInt("code") == 101) {
											isAdd = true;
											relogin();
										} else {
											showShortToast(serverResp
													.getInt("code")
													+ ":"
													+ serverResp
															.getString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			showShortToast("请填写完整信息！");
		}
	}

	/**
	 * Every opening starts from no selection, so a group must be ticked again even if it was
	 * chosen before.
	 */
	private void ShowGroupDialog() {
		if (intList != null) {
			intList.clear();
			for (int i = 0; i < grouplist.size(); i++) {
				intList.add(false);
			}
		}
		if (grouplistSelectId != null) {
			grouplistSelectId.clear();
			// The label is emptied together with the ids, so leaving without OK shows no groups
			// instead of a stale list.
			action_tv_group_value.setText("");
		}
		RelativeLayout groupSelectLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.dialog_all_select, null);

		ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		// show() runs before setContentView because AlertDialog installs its own layout when first
		// shown, which would replace content set earlier.
		ad.show();
		WindowManager.LayoutParams params = ad.getWindow()
				.getAttributes();
		// Three quarters of the display width, with integer division; a 1080 px wide display gives
		// 1080 - 270 = 810.
		params.width = getWindowManager().getDefaultDisplay().getWidth()
				- getWindowManager().getDefaultDisplay().getWidth() / 4;
		ad.getWindow().setAttributes(params);
		ad.getWindow().setContentView(groupSelectLayout);
		dialog_date_title = (TextView) groupSelectLayout
				.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("选择小组");
		ok = (RelativeLayout) groupSelectLayout.findViewById(R.id.query);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (grouplistSelectId != null) {
					String temp = "";
					// Each name is followed by ";", so groups A and B give the label "A;B;".
					for (Integer i : grouplistSelectId) {
						temp = temp
								+ BaseApplication.getGroupSessionManager()
										.getUserGroupById(i).getName() + ";";
					}
					action_tv_group_value.setText(temp);
				}
				ad.dismiss();
			}
		});
		// Back and a tap outside drop the unconfirmed ticks, as cancel does.
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				grouplistSelectId.clear();
			}
		});

		cancel = (RelativeLayout) groupSelectLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				grouplistSelectId.clear();
				// cancel() also fires the cancel listener above, so the ids are cleared twice,
				// which has no further effect.
				ad.cancel();
			}
		});
		list = (ListView) groupSelectLayout.findViewById(R.id.list);
		list.setDividerHeight(1);
		View footView = LayoutInflater.from(this).inflate(
				R.layout.dialog_listvew_add_view, null);
		add = (LinearLayout) footView.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AddTargetActivity.this, AddGroupActivity.class);
				// Request code 0; the dialog is cancelled, which drops the current ticks, and a
				// new selection needs the dialog to be opened again.
				startActivityForResult(i, 0);
				ad.cancel();
			}
		});
		// The footer is added to a ListView freshly inflated on each opening, so it appears once
		// per dialog.
		list.addFooterView(footView, null, true);
		list.setAdapter(groupSelectListAdapter);
		// The count is the adapter's own and leaves out the footer; with four or more groups the
		// list height is fixed at 600 px so the dialog does not grow past the screen.
		if (groupSelectListAdapter.getCount() >= 4) {
			ViewGroup.LayoutParams reparams = list.getLayoutParams();
			reparams.height = 600;
			list.setLayoutParams(reparams);
		}
	}

	/**
	 * Draws one selectable row per group; it reads the activity's grouplist field rather than the
	 * list passed to its constructor, and its clicks update intList and grouplistSelectId
	 * directly.
	 */
	public class GroupSelectListAdapter extends BaseAdapter {

		String body;
		private Activity mContext;
		private LayoutInflater inflater;

		public GroupSelectListAdapter(Activity context,
				List<UserGroup> groupList) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows as an empty dialog.
			return grouplist == null ? 0 : grouplist.size();
		}

		@Override
		public Object getItem(int position) {
			return grouplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh holder is made on every call and the views are looked up again, so recycled
			// rows get new views and a new listener.
			final ViewHolder holder;
			final View view;
			view = convertView;
			holder = new ViewHolder();

			if (view == null) {
				convertView = inflater.inflate(R.layout.item_select_group,
						parent, false);
			}
			holder.group_re_item = (RelativeLayout) convertView
					.findViewById(R.id.group_re_item);
			holder.imageView = (CircleImageView) convertView
					.findViewById(R.id.imageView);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			holder.radioButton = (ImageView) convertView
					.findViewById(R.id.radioButton);
			// The tick icon comes from intList and not from the recycled view, so a reused row
			// shows the state of its current position.
			if (intList.get(position)) {
				holder.radioButton
						.setImageResource(R.drawable.item_action_active);
			} else {
				holder.radioButton
						.setImageResource(R.drawable.item_action_normal);
			}

			holder.group_re_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selecting adds the group id and sets the flag; deselecting reverses both,
					// keeping intList and grouplistSelectId in step.
					if (!intList.get(position)) {
						holder.radioButton
								.setImageResource(R.drawable.item_action_active);
						grouplistSelectId.add(grouplist.get(position).getId());
						intList.set(position, true);
					} else {
						holder.radioButton.setImageResource(R.drawable.item_action_normal);
						// Boxing the id into an Integer makes remove() delete by value; passing
						// the int itself would call remove(int) and delete by index.
						Integer i = grouplist.get(position).getId();
						grouplistSelectId.remove(i);
						intList.set(position, false);
					}
				}
			});
			initView(holder, position);
			return convertView;
		}

		/**
		 * Fills the avatar and name of one row; the default image is used when the photo is null,
		 * empty or the placeholder name string.
		 */
		public void initView(final ViewHolder holder, final int position) {

			if (grouplist.get(position).getPhoto() == null
					|| grouplist.get(position).getPhoto().equals("")
					|| grouplist.get(position).getPhoto().equals("未命名")) {
				holder.imageView
						.setImageResource(R.drawable.common_member_photo);
			} else {
				// The URL is the base photo URL plus the stored file name, scaled to fill the
				// circular view.
				Picasso.with(mContext)
						.load(BaseApplication.userGroupPhotoUrl
								+ grouplist.get(position).getPhoto()).fit()
						.centerCrop().into(holder.imageView);
			}
			holder.textView.setText(grouplist.get(position).getName());
		}
	}

	/**
	 * Holds the four views of one row so the click listener can change the tick icon of the row it
	 * belongs to.
	 */
	static class ViewHolder {
		RelativeLayout group_re_item;
		CircleImageView imageView;
		TextView textView;
		ImageView radioButton;
	}
}
