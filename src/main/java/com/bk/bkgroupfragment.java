/*
 * Shows the user's groups in a pull-to-refresh list and registers each group with the RongIM chat
 * client. init runs in onCreate and builds the session managers and the adapter; onCreateView then
 * attaches that adapter to the list. A pull, refreshGroup or refreshDiscussGroup posts the
 * session's imei to the group-list endpoint. The success handler hands the parsed groups to the
 * group session manager, refreshes RongIM's group cache and joins each group. A reply with code
 * 101 starts a UUID login, and a successful login repeats the fetch.
 */
package com.bk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseFragment;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.surfing.view.ListViewFrame;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bkgroupfragment extends BaseFragment implements ListViewFrame.IXListViewListener {
	/**
	 * Group id saved by refreshDiscussGroup and parsed as an int after the next successful fetch.
	 */
	String id;
	/**
	 * Set by refreshDiscussGroup and cleared by the success handler once it has joined the group
	 * named by id.
	 */
	boolean discussRefresh = false;
	private Context mContext;
	private TextView gorup_id;
	private RelativeLayout common_beside_bar;
	private UserSessionManager userSessionManager;

	private UserGroupSessionManager groupSessionManager;
	private ActionGroupSessionManager actionGroupSessionManager;
	/**
	 * List reference taken once in init from the group session manager; every adapter row is read
	 * from it by position.
	 */
	private List<UserGroup> groupList;

	private ListViewFrame rListView;
	private GroupListAdapter groupAdapter;
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here so it already exists when onCreateView's initView sets it on
		// the list.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_group, container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		default:
			break;
		}
	}

	private void init() {

		mContext = getActivity();
		userSessionManager = BaseApplication.getUserSessionManager();

		// getDeviceId needs the phone-state permission; without it the platform throws a
		// SecurityException.
		Constants.myImei = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		groupSessionManager = BaseApplication.getGroupSessionManager();
		groupList = groupSessionManager.getGroupList();


		groupAdapter = new GroupListAdapter(getActivity());


	}

	private void initView(View v) {

		rListView = (ListViewFrame) v.findViewById(R.id.list);
		// Only pull-to-refresh is used, so onLoadMore is never needed.
		rListView.setPullLoadEnable(false);
		rListView.setAdapter(groupAdapter);
		rListView.setXListViewListener(this);
	}

	/**
	 * Posts sid, the session's imei, to the group-list endpoint; the reply is handled
	 * asynchronously by newMyGroupCallback.
	 */
	public void refreshGroup() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("userGroup/listUserGroup", params, newMyGroupCallback());
	}

	/**
	 * Sends the same request but first records id and sets discussRefresh, so a successful reply
	 * also joins that one group.
	 */
	public void refreshDiscussGroup(String id) {
		this.id = id;
		discussRefresh = true;
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("userGroup/listUserGroup", params, newMyGroupCallback());
	}
	
	/**
	 * Called on reply code 101; if the login returns 200 it calls refreshGroup, so a second 101
	 * would start another login.
	 */
	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	private void initData() {

	}

	@Override
	public void onRefresh() {
		refreshGroup();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 
	 * 个人项目群
	 * 
	 */
	private JsonHttpResponseHandler newMyGroupCallback() {
		return (new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				// Runs after both success and failure, so the refresh indicator is stopped even
				// when onSuccess takes no branch.
				rListView.stopRefresh();
				super.onFinish();

			}

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					// Code 200 is success. Code 101 triggers a login by UUID, which calls
					// refreshGroup again on success. Any other code is ignored; onFinish stops
					// the refresh in every case.
					if (response.getInt("code") == 200) {
						rListView.stopRefresh();
						JSONArray groupArray = response.getJSONArray("data");
						Type userGroupListType = new TypeToken<ArrayList<UserGroup>>() {
						}.getType();

						// This local list shadows the field and is only handed to the session
						// manager and RongIM.
						ArrayList<UserGroup> groupList = gson.fromJson(groupArray.toString(), userGroupListType);
						if (groupList != null) {

							Log.i("groupList", groupList.size() + "");
							groupAdapter.notifyDataSetChanged();
							groupSessionManager.updateGroupList(groupList);
							// 融云
							for (int i = 0; i < groupList.size(); i++) {

								// Caches each group's id as a string, its name and photo URL (base
								// URL plus photo path) in RongIM, then joins it; join results are
								// ignored.
								RongIM.getInstance().refreshGroupInfoCache(new Group(groupList.get(i).id + "", groupList.get(i).name, Uri.parse(BaseApplication.userGroupPhotoUrl + groupList.get(i).getPhoto())));
								RongIM.getInstance().getRongIMClient().joinGroup(groupList.get(i).id + "", groupList.get(i).name, new RongIMClient.OperationCallback() {

									@Override
									public void onSuccess() {

									}

									@Override
									public void onError(RongIMClient.ErrorCode errorCode) {

									}
								});
							}
						} else {
							rListView.stopRefresh();

							groupAdapter.notifyDataSetChanged();
						}
						if (discussRefresh) {
							discussRefresh = false;
							// id must parse as a decimal int; otherwise Integer.parseInt throws
							// NumberFormatException, which this JSONException catch does not
							// handle.
							UserGroup currentGroup = groupSessionManager.getUserGroupById(Integer.parseInt(id));
							RongIM.getInstance().getRongIMClient().joinGroup(currentGroup.id + "", currentGroup.name, new RongIMClient.OperationCallback() {

								@Override
								public void onSuccess() {

								}

								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {

								}
							});

						}
					} else if (response.getInt("code") == 101) {
						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Binds rows straight from the fragment's groupList field, so it shows whatever that list
	 * holds at draw time.
	 */
	class GroupListAdapter extends BaseAdapter {

		String body;
		private Activity mContext;
		private LayoutInflater inflater;

		public GroupListAdapter(Activity context) {
			super();
			this.mContext = context;
			this.inflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return groupList == null ? 0 : groupList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return groupList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call and never stored as a tag; convertView only
			// saves the inflation.
			ViewHolder holder = new ViewHolder();
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.item_group, parent, false);
			}
			holder.group_re_item = (RelativeLayout) view.findViewById(R.id.group_re_item);
			// The listener is set again on each bind, so a click uses the row's current position:
			// it clears isTalk, marks the group as current and opens its RongIM group chat.
			holder.group_re_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					BaseApplication.isTalk = false;
					groupSessionManager.setCurrentUserGroup(groupList.get(position));

					RongIM.getInstance().startGroupChat(getActivity(), groupList.get(position).id + "", groupList.get(position).name);

				}
			});
			holder.group_photo = (CircleImageView) view.findViewById(R.id.group_photo);
			holder.group_name = (TextView) view.findViewById(R.id.group_name);
			holder.group_id = (TextView) view.findViewById(R.id.group_id);
			holder.group_dy = (TextView) view.findViewById(R.id.group_dy);
			initView(holder, position);

			return view;
		}

		public void initView(ViewHolder holder, int position) {

			// A photo is loaded only when the path is non-null, non-empty and not the text "未命名";
			// any other case shows the default member drawable.
			if (groupList.get(position).getPhoto() != null && !groupList.get(position).getPhoto().equals("") && !groupList.get(position).getPhoto().equals("未命名")) {
				Picasso.with(mContext).load(BaseApplication.userGroupPhotoUrl + groupList.get(position).getPhoto()).fit().centerCrop().into(holder.group_photo);
			} else {
				holder.group_photo.setImageResource(R.drawable.common_member_photo);
			}

			holder.group_name.setText(groupList.get(position).getName());
			holder.group_id.setText(groupList.get(position).getCodeId());
			// Descriptions longer than 10 characters are cut to 7 plus "...", so a 12-character
			// text shows as 10 characters; getDemo must not return null.
			if (groupList.get(position).getDemo().length() > 10) {
				holder.group_dy.setText(groupList.get(position).getDemo().substring(0, 7) + "...");
			} else {
				holder.group_dy.setText(groupList.get(position).getDemo());

			}
		}

	}

	/**
	 * Holds one row's views for the duration of a single getView call.
	 */
	static class ViewHolder {
		RelativeLayout group_re_item;
		CircleImageView group_photo;
		TextView group_name;
		TextView group_id;
		TextView  group_dy;
	}

	private JsonHttpResponseHandler newLoginCallback() {
		return (new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				// 网络错误时没有响应体
				if (response == null) {
					return;
				}
				try {
					// The JSON error body is expected to carry both code and msg; a missing key
					// lands in the catch.
					Log.i("TAG", response.getInt("code") + ":" + response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				// A non-JSON failure body is logged unchanged.
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {

					// Only code 200 re-runs the group fetch; any other code is shown as a toast in
					// the form "code:msg".
					if (response.getInt("code") == 200) {
						refreshGroup();
					} else {
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}
}
