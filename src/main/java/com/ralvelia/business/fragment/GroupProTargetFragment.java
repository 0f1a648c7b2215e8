/*
 * Shows one group's targets in a pull-to-refresh list and lets the group's leader open a screen to
 * add a target for a chosen member. The group id comes from the host activity's intent and is used
 * both to look up the cached group and to post the userGroup/listGroupTarget request. A code-200
 * response replaces targetList and the adapter's rows, while code 101 starts a relogin whose
 * success message repeats the request. refreshTargetSelected later narrows the loaded list to one
 * member and, for the leader, shows the add button that passes that member on.
 */
package com.ralvelia.business.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.AddTargetLeaderActivity;
import com.ralvelia.business.adapter.GroupProTargetAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetFragment;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupProTargetFragment extends BaseNetFragment{
	private PullToRefreshListView rListView;
	private GroupProTargetAdapter adapter;
	private String targetId;
	private UserSessionManager mUserSessionManager;
	private boolean isRelogin = false;
	/**
	 * True when the group's userId matches the logged-in user's id; only then does
	 * refreshTargetSelected show the add button.
	 */
	private boolean isLeader = false;
	private RelativeLayout add_target;
	/**
	 * Member last passed to refreshTargetSelected; stays 0 until then and is sent as the userId
	 * extra.
	 */
	private int userId;


	UserGroup userGroup;
	List<ActionTargetGroup> targetList = new ArrayList<ActionTargetGroup>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_groupprotarget, container, false);
		initView(v);
		
		return v;
	}
	
	private void initView(View v){
		// Receives relogin results: success sends the target request again, failure only shows a
		// toast.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.HandlerMsg.ReLoginSuccess:
					groupTargetUtil();
					break;
				case Constants.HandlerMsg.ReLoginFailed:
					showShortToast("网络状态异常");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		
		
		//获取组的标识
		Intent intent = getActivity().getIntent();
		// A launch by link carries targetId as a URI query parameter, while an in-app launch
		// carries it as a string extra.
		if(intent != null){
			
			if(intent.getData() != null){
				targetId = intent.getData().getQueryParameter("targetId");
			}else {
				targetId = intent.getStringExtra("targetId");
			}	
		}
		
		// targetId must be a decimal integer string by this point, because Integer.parseInt throws
		// NumberFormatException on null or non-numeric text.
		mUserSessionManager = BaseApplication.getUserSessionManager();
		//获取该组数据
		userGroup = BaseApplication.getGroupSessionManager().
				getUserGroupById(Integer.parseInt(targetId));
		
		rListView = (PullToRefreshListView) v.findViewById(R.id.refreshlistview);
		add_target = (RelativeLayout) v.findViewById(R.id.add_target);
		
		add_target.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入组员设置
				Intent intent = new Intent(getActivity(), AddTargetLeaderActivity.class);
				// userId is whatever refreshTargetSelected last stored, so the button is meant to
				// be pressed after a member is chosen.
				intent.putExtra("userId",userId);
				intent.putExtra("groupId", userGroup.id);
				intent.putExtra("leaderId", mUserSessionManager.getUser().id);
				startActivity(intent);
			}
		});
		
		if(userGroup.userId == mUserSessionManager.getUser().id){
			isLeader = true;
		}
		
		// The adapter gets the group so rows can be drawn with its data; its rows come later from
		// setTargetList.
		adapter = new GroupProTargetAdapter(getActivity(), userGroup);
		rListView.setAdapter(adapter);
		
		rListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				groupTargetUtil();
			}
		
		});
		
		groupTargetUtil();	
	}
	
	
	/**
	 * Narrows the adapter to the targets whose userId equals the argument and remembers that
	 * member for the add-target screen. targetList starts empty and is replaced only by a code-200
	 * response.
	 */
	public void refreshTargetSelected(int userId){
		
		// For example, if loaded targets have userIds 5, 7 and 5, an argument of 5 leaves the
		// first and third.
		List<ActionTargetGroup> tempTargetList = new ArrayList<ActionTargetGroup>();
		//筛选出目标
		for(int i=0;i<targetList.size();i++){
			if(targetList.get(i).userId == userId){
				tempTargetList.add(targetList.get(i));
			}
		}
		
		this.userId = userId;
		// A later successful load hides the button again, so it shows only while a member filter
		// is applied.
		if(isLeader)
			add_target.setVisibility(View.VISIBLE);
		//刷新适配器
		adapter.setTargetList(tempTargetList);
		adapter.notifyDataSetChanged();
		
	}
	
	
	/******************************************获取目标*******************************************/
	
	private void groupTargetUtil(){
		RequestParams params = new RequestParams();
		// The session's IMEI value is sent as sid and targetId as userGroupId.
		params.put("sid", mUserSessionManager.getImei());
		params.put("userGroupId", targetId);
		HttpUtil.post("userGroup/listGroupTarget", params, new JsonHttpResponseHandler(){

			@Override
			public void onFinish() {
				// Runs after both success and failure, so a pull refresh always ends.
				rListView.onRefreshComplete();
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {
				showShortToast("数据刷新失败，请重新登录");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				showShortToast("数据刷新失败，请重新登录");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if(response.getInt("code") == 200){
						JSONArray targetJsonArray = response.getJSONArray("data");
						Type targetListType = new TypeToken<ArrayList<ActionTargetGroup>>(){}.getType();
						// targetList is replaced rather than merged, so later calls to
						// refreshTargetSelected filter the newest data.
						targetList = gson.fromJson(targetJsonArray.toString(), targetListType);
						adapter.setTargetList(targetList);
						// A full reload drops any member filter, so the member-specific add button
						// is hidden.
						add_target.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}else if(response.getInt("code") == 101){
						//重新登录
						isRelogin = true;
						// isRelogin is set first; the retry happens through mHandler's
						// ReLoginSuccess case.
						relogin();
					}else {
						showShortToast("服务器异常");
					}
				} catch (Exception e) {
					
				}
				
			}
		});
	}
}
