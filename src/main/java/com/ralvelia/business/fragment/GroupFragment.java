/*
 * Shows the user's groups, starting from the list kept by the group session manager and reloading
 * it from "userGroup/listUserGroup" through refresh(). A code-200 reply saves the parsed groups in
 * the session manager and gives them to the adapter. A code-101 reply sets isRelogin and calls
 * relogin(). Both onFinish and the ReLoginSuccess handler check this state before calling refresh
 * again.
 */
package com.ralvelia.business.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvelia.business.R;
import com.ralvelia.business.adapter.GroupListAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetFragment;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.surfing.view.ListViewFrame;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends BaseNetFragment implements ListViewFrame.IXListViewListener{
	private ListViewFrame rListView;
	
	private UserSessionManager mUserSessionManager;
	private UserGroupSessionManager mUserGroupSessionManager;
	
	private List<UserGroup> groupList;
	private GroupListAdapter groupAdapter;
	/**
	 * Set by a 101 reply. onFinish and the ReLoginSuccess handler each clear it before calling
	 * refresh.
	 */
	private boolean  isRelogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, so the adapter exists before onCreateView attaches it.
		init();
	}

	private void init() {
		mUserSessionManager = BaseApplication.getUserSessionManager();
		mUserGroupSessionManager = BaseApplication.getGroupSessionManager();
		// relogin() reports to mHandler: 1001 (logged in again) repeats the request. onFinish
		// runs before the parsed onSuccess, so it cannot see isRelogin in time.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Constants.HandlerMsg.ReLoginSuccess) {
					isRelogin = false;
					refresh();
				}
			}
		};
		// The stored groups show at once, and creating the view sends no request.
		groupList = mUserGroupSessionManager.getGroupList();
		groupAdapter = new GroupListAdapter(getActivity(), groupList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_group, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View v) {
		rListView = (ListViewFrame) v.findViewById(R.id.list);
		rListView.setPullLoadEnable(false);
		rListView.setAdapter(groupAdapter);
		rListView.setXListViewListener(this);
	}

	public void refresh() {
		RequestParams params = new RequestParams();
		params.put("sid", mUserSessionManager.getImei());
		HttpUtil.post("userGroup/listUserGroup", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						// after a re-login, retry the request once
						if (isRelogin) {
							isRelogin = false;
							refresh();
						} else {
							// stopRefresh is skipped only while a retry is being sent, and that
							// retry's own onFinish stops it.
							rListView.stopRefresh();
						}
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
							if (response.getInt("code") == 200) {
								JSONArray groupArray = response
										.getJSONArray("data");
								Type userGroupListType = new TypeToken<ArrayList<UserGroup>>() {
								}.getType();
								// This local list shadows the field groupList. The field keeps the
								// session manager's earlier list, while the session manager and
								// adapter receive the new one.
								ArrayList<UserGroup> groupList = gson
										.fromJson(groupArray.toString(),
												userGroupListType);
								mUserGroupSessionManager
										.updateGroupList(groupList);
								groupAdapter.setGroupList(groupList);
								groupAdapter.notifyDataSetChanged();
							}else if(response.getInt("code") == 101){
								isRelogin = true;
								relogin();
							}else{
								// Any code other than 200 or 101 shows a fixed toast and sends no
								// retry.
								showShortToast("服务器异常");
							}
						} catch (JSONException e) {
							// A missing "code" or "data" ends here with the shown groups
							// unchanged.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
	}
}
