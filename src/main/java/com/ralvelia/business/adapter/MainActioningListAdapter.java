/*
 * Shows the user's current actions as a list in which each row can be marked complete, and each
 * row is rebuilt from actioningList every time it is drawn. Tapping a row's radio icon stores that
 * row's index and id in shared fields, then opens a CommonSelect confirmation that reports back
 * through mHandler. A ChooseYes message posts user/updateAction with status 1. A 200 reply calls
 * the inherited refresh(), and a 101 reply calls relogin(); the handler then retries the update on
 * ReLoginSuccess. On RefreshSuccess the handler marks the stored row done locally.
 */
package com.ralvelia.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetAdapter;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.ui.view.dialog.CommonSelect;
import com.ralvelia.business.util.net.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行动列表适配器
 */
public class MainActioningListAdapter extends BaseNetAdapter {

	private Context mContext;
	private List<ActionTarget> actioningList = new ArrayList<ActionTarget>();
	private CommonSelect dialogCommonSelect;
	private LayoutInflater inflater;
	/**
	 * Set by the radio click just before the dialog opens and read later by updateAction, so only
	 * one confirmation can be pending; a second tap overwrites the first.
	 */
	private int actionId;
	/**
	 * Index of the row whose radio was tapped. The RefreshSuccess handler uses it to mark that row
	 * done without reloading the list.
	 */
	private int checkedPosition;
	/**
	 * Set after a 101 reply so the retried request shows no loading dialog. Nothing in this class
	 * sets it back to false.
	 */
	private boolean isRelogin = false;

	public MainActioningListAdapter(Context ctx) {
		mContext = ctx;
		super.initContext(ctx);
		inflater = LayoutInflater.from(mContext);
		// mHandler is not declared here; it is assigned on the constructor's thread and handed to
		// CommonSelect, so the dialog's answer arrives here as ChooseYes.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Retries the same update with the actionId that was stored before the re-login
				// began.
				case Constants.HandlerMsg.ReLoginSuccess:
					updateAction();
					break;
				case Constants.HandlerMsg.ReLoginFailed:
					dismissLoadingDialog();
					Toast.makeText(mContext, "网络状态异常", Toast.LENGTH_LONG).show();
					break;
				case Constants.HandlerMsg.ChooseYes:
					if (isNetworkConnected()) {// 网络连接正常
						updateAction();
					} else {// 网络连接不正常
						Toast.makeText(mContext, "网络状态异常", Toast.LENGTH_LONG).show();
					}
					break;
				case Constants.HandlerMsg.RefreshSuccess:
					// Depends on checkedPosition still indexing the tapped row. If
					// setActioningList swapped the list in the meantime, a different row is
					// changed, or the index may be out of range.
					actioningList.get(checkedPosition).status = 1;
					notifyDataSetChanged();
					break;
				case Constants.HandlerMsg.RefreshFailed:
					showShortToast("自动刷新失败，请手动刷新");
					break;
				}
				super.handleMessage(msg);
			}
		};

		dialogCommonSelect = new CommonSelect(ctx, mHandler);
		dialogCommonSelect.setTitle("是否确认完成？");
	}

	/**
	 * Stores the reference without copying it or calling notifyDataSetChanged, so the caller must
	 * trigger the redraw.
	 */
	public void setActioningList(List<ActionTarget> actioningList) {
		this.actioningList = actioningList;
	}

	@Override
	public int getCount() {
		return actioningList == null ? 0 : actioningList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView item_action_radio;
		TextView item_action_content;
		ImageView item_action_comment;
		ImageView item_action_checked;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row for every call and ignores convertView. Because of this, the gray,
		// strike-through and red styling never carries over into another row.
		ViewHolder holder = new ViewHolder();
		View v = inflater.inflate(R.layout.item_action, parent, false);
		holder.item_action_radio = (ImageView) v
				.findViewById(R.id.item_action_radio);
		holder.item_action_content = (TextView) v
				.findViewById(R.id.item_action_content);
		holder.item_action_comment = (ImageView) v
				.findViewById(R.id.item_action_comment);
		holder.item_action_checked = (ImageView) v
				.findViewById(R.id.item_action_checked);

		initView(holder, position);

		return v;
	}

	public void initView(final ViewHolder holder, final int position) {
		// Names longer than 13 characters are cut to their first 10 plus "...". For example, 15
		// characters become 10 + "...", while names of 11 to 13 characters appear in full.
		if (actioningList.get(position).name.length() > 13) {
			holder.item_action_content
					.setText(actioningList.get(position).name.substring(0, 10)
							+ "...");
		} else {
			holder.item_action_content.setText(actioningList.get(position).name);
		}
		// Only status 0 counts as unfinished; every other value is drawn as done.
		if (actioningList.get(position).status == 0) {// 未完成行动任务
			holder.item_action_radio
					.setImageResource(R.drawable.item_action_normal);
		} else {
			holder.item_action_radio
					.setImageResource(R.drawable.item_action_active);
			holder.item_action_content.setTextColor(Color.GRAY);
			// setFlags replaces the paint's whole flag set with just the strike-through flag.
			holder.item_action_content.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		}
		holder.item_action_radio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation arrives later through the handler, so the row and id are saved
				// before the dialog appears.
				checkedPosition = position;
				actionId = actioningList.get(position).id;

				dialogCommonSelect.toShow();

			}
		});

		holder.item_action_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Casts mContext to Activity in order to start ActionActivity for a result with
				// request code 0. The comment icon below does exactly the same.
				Intent i = new Intent(mContext, ActionActivity.class);
				i.putExtra("actionId", actioningList.get(position).id);
				((Activity) mContext).startActivityForResult(i, 0);
			}
		});

		holder.item_action_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ActionActivity.class);
				i.putExtra("actionId", actioningList.get(position).id);
				((Activity) mContext).startActivityForResult(i, 0);
			}
		});

		// This runs after the completed styling, so an assigned action that is also done shows red
		// text that is struck through.
		if (actioningList.get(position).leaderId != 0) {// 布置任务行动
			holder.item_action_content.setTextColor(Color.RED);
		}

	}

	/**
	 * 更新行动任务
	 * 
	 */
	private void updateAction() {
		// The session field is the device IMEI, and status 1 marks the action complete.
		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		params.put("id", actionId);
		params.put("status", 1);

		HttpUtil.post("user/updateAction", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						if (!isRelogin) {
							showLoadingDialog("正在修改...");
						}
						super.onStart();
					}

					@Override
					public void onFinish() {
						if (!isRelogin) {
							dismissLoadingDialog();
						}
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Codes other than 200 and 101 are ignored without notice. A reply
							// with no "code" field throws JSONException, which is only printed.
							switch (response.getInt("code")) {
							case 200:
								refresh();
								break;
							case 101:
								relogin();
								isRelogin = true;
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

}
