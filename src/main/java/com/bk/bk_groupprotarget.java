/*
 * Shows a list of a group's targets that are fetched from the server. onCreateView first calls
 * init, which reads the group id from the launching intent's URI or its extras and looks up the
 * group. It then builds the list and its adapter and posts the group id to
 * userGroup/listGroupTarget. A code 200 reply replaces targetList from the "data" array and
 * refreshes the list. A code 101 reply triggers reLogin, which reloads the list once login returns
 * 200. The adapter reads the fragment's targetList field directly, so reassigning that field and
 * calling notifyDataSetChanged changes what the rows show.
 */
package com.bk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.TargetActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseFragment;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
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

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bk_groupprotarget extends BaseFragment implements ListViewFrame.IXListViewListener {
	private GroupProTargetAdapter adapter;
	private UserSessionManager userSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	/**
	 * Starts empty so the adapter's getCount returns 0 before the first response; later code
	 * reassigns it rather than adding to it.
	 */
	private List<ActionTargetGroup> targetList=new ArrayList<ActionTargetGroup>();
	/**
	 * Holds the full list from the last successful load and stays null until then;
	 * refreshTargetSelected filters from it so repeated filters don't narrow each other.
	 */
	private List<ActionTargetGroup> orginTargetList;
	private ListViewFrame rListView;
	View rootView;
	private String type;
	private String targetId;//群组的id
	private String title;
	private UserGroup currentUserGroup;
	private List<User> userList;
	/**
	 * The pattern must match the endTime strings sent by the server, or parsing fails and the row
	 * counts as not yet past its end.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init must run before initView, because initView calls initData, which needs targetId and
		// userSessionManager.
		init();
		rootView = inflater.inflate(R.layout.bk_fragment_groupprotarget,
				container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View v) {
		rListView= (ListViewFrame) v.findViewById(R.id.refreshlistview);
		adapter = new GroupProTargetAdapter(getActivity());
		rListView.setAdapter(adapter);
		rListView.setXListViewListener(this);
		
		initData();
	}
	
	private void init() {

		userSessionManager=BaseApplication.getUserSessionManager();
		userGroupSessionManager=BaseApplication.getGroupSessionManager();
		// A URI in the intent takes precedence over extras; with a URI, type is its last path
		// segment.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
		    Uri uri = intent.getData();
		    if (uri != null) {		    	
		        type= uri.getLastPathSegment();
		        targetId=uri.getQueryParameter("targetId");
		        title=uri.getQueryParameter("title");
		    } else {
		        type=intent.getStringExtra("type");
		        targetId=intent.getStringExtra("targetId");
		        title=intent.getStringExtra("title");
		    }
		}
		
		// Integer.parseInt needs targetId to be a decimal integer string; null or non-numeric
		// input throws NumberFormatException.
		currentUserGroup = userGroupSessionManager.getUserGroupById(Integer
				.parseInt(targetId));
		userList = BaseApplication.userList;
		
		
		
	}
	
	/**
	 * Logs in again with the device id as sid; a code 200 reply calls initData, so a code 101 list
	 * reply leads to a login followed by a reload.
	 */
	private void reLogin(){
		RequestParams params = new RequestParams();
    	params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, this.newLoginCallback());
	}
	
	private void initData() {

		// Each call builds a new response handler, so overlapping refreshes each apply their own
		// result in the order they arrive.
		RequestParams params = new RequestParams();
    	params.put("sid", userSessionManager.getImei());
    	params.put("userGroupId",Integer.parseInt(targetId));
		HttpUtil.post("userGroup/listGroupTarget", params, this.newAGroupTargetCallback());

	}
	
	
	public void  refreshTarget(){
		initData();
	}
	
	/**
	 * Example: if orginTargetList has entries with userIds 3, 5 and 3, then userId 3 leaves two
	 * rows. A successful load must come first, since orginTargetList is null before then.
	 */
	public void  refreshTargetSelected(int userId){
		targetList = orginTargetList;
		
		List<ActionTargetGroup> tempTargetList=new ArrayList<ActionTargetGroup>();
		
		for(int i=0;i<targetList.size();i++){
			if(targetList.get(i).userId==userId){
				tempTargetList.add(targetList
								.get(i));
			}
		}
		
		targetList=tempTargetList;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns 0 whatever number of targets is loaded.
	 */
	public int getTargetNumber(){
		return 0;
	}
	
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
			
			// With a JSON error body, this logs the body's code and msg.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {

				// 网络错误时没有响应体
				if (response == null) {
					return;
				}
				try {
					Log.i("TAG", response.getInt("code")+":"+response.getString("msg"));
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
					// Code 200 means the login was accepted and the list is requested again; any
					// other code is shown to the user as a toast.
					if (response.getInt("code") == 200) {
						initData();
					}else {
						showShortToast(response.getInt("code")+":"+response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}
	
	private JsonHttpResponseHandler newAGroupTargetCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				// 请求失败时也停止下拉刷新
				rListView.stopRefresh();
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
				Log.i("TAG", ""+response);
				try {
					// Codes other than 200 and 101 change nothing, and the list keeps its previous
					// rows.
					if (response.getInt("code") == 200) {
						JSONArray targetJsonArray=response.getJSONArray("data");
						Type targetType = new TypeToken<ArrayList<ActionTargetGroup>>() {
						}.getType();
						targetList = gson.fromJson(targetJsonArray.toString(),
								targetType);
						
						// This is the same list object, not a copy; it stays complete because
						// filtering builds a new list instead of removing entries.
						orginTargetList=targetList;
						adapter.notifyDataSetChanged();
						// The pull-to-refresh indicator is stopped here and again when the request ends.
						rListView.stopRefresh();
					} 
					else  if (response.getInt("code") == 101) {
						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}
	
	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * A new holder is made on every getView call and never attached to the row, so each bind
	 * repeats every findViewById.
	 */
	static class ViewHolder {
		private CircleImageView member_photo;
		private TextView target_name,target_recordtime,target_status;
		private RelativeLayout target_main;
	}

	private class GroupProTargetAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public GroupProTargetAdapter(Context context) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			return targetList.size();
		}

		@Override
		public Object getItem(int position) {
			return targetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			View v = convertView;
			if (v == null) {
				v = inflater
						.inflate(R.layout.item_group_target, parent, false);
			}

			holder.member_photo = (CircleImageView) v.findViewById(R.id.group_photo);
			holder.target_name = (TextView) v.findViewById(R.id.target_name);
			holder.target_recordtime = (TextView) v
					.findViewById(R.id.target_recordtime);
			holder.target_status = (TextView) v.findViewById(R.id.target_status);
			holder.target_name.setText(targetList.get(position).name);
			holder.target_recordtime.setText(targetList.get(position).recordTime);

			Date d1 = new Date(); // 当前时间
			Date d2 = null;
			try {
				d2=df.parse(targetList.get(position).endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// This is positive once the end time has passed; an end time two hours ago gives
			// 7,200,000 ms. An end time that cannot be read counts as not yet passed.
			long diff = d2 == null ? 0 : d1.getTime() - d2.getTime();

			// 100%判定已完成
			if (targetList.get(position).percent==100) {
				// A percent of 100 takes precedence over the end time, so a finished target whose
				// end has passed still shows green.
				holder.target_status.setText("已完成");
				holder.target_status.setTextColor(Color.rgb(50, 200, 80));
			} else {
				// Example: percent 40 with an end time two hours past shows "40%" in red; with an
				// end time still ahead it shows in blue.
				if (diff > 0) {
					// 已过结束时间
					holder.target_status.setText(targetList.get(position).percent+"%");
					holder.target_status.setTextColor(Color.rgb(255, 0,
							0));
				} else {
					holder.target_status.setText(targetList.get(position).percent+"%");
					holder.target_status.setTextColor(Color.rgb(76, 110,
							254));
				}
			}

			// Uses the first user whose id matches the target's userId. A null, empty or "未命名"
			// photo gets the default drawable, and if no user matches, the image view is left as
			// it was.
			if (userList != null) {
				for (int i = 0; i < userList.size(); i++) {
					if (userList.get(i).id == targetList.get(position).userId) {
						if (userList.get(i).photo != null
								&& !userList.get(i).photo.equals("")
								&& !userList.get(i).photo.equals("未命名")) {
							
							// The photo URL is BaseApplication.userPhotoUrl with the photo's file
							// name appended.
							Picasso.with(getActivity())
									.load(BaseApplication.userPhotoUrl + userList.get(i).photo)
									.fit()
									.centerCrop()
									.into(holder.member_photo);
						} 
						else {
							holder.member_photo
									.setImageResource(R.drawable.common_photo);
						}
						break;
					}
				}
			}
			
			holder.target_main = (RelativeLayout) v.findViewById(R.id.target_main);

			// The listener is set again on every bind, so a recycled row opens the target at its
			// current position.
			holder.target_main
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes the target id, the group id and the group's userId as
							// leaderId to TargetActivity, with request code 0.
							Intent intent1 = new Intent(getActivity(),
									TargetActivity.class);
							intent1.putExtra("id",
									targetList.get(position).id);
							intent1.putExtra("groupId", currentUserGroup.id);
							intent1.putExtra("leaderId",currentUserGroup.userId);
							startActivityForResult(intent1, 0);

						}
					});

			return v;
		}

	}
}
