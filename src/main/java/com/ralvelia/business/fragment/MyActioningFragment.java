/*
 * Shows the signed-in user's type 2 action targets in a pull-to-refresh list fed by
 * "user/SearchTargetActions". onCreateView reads the session, inflates the layout and wires the
 * list, and that wiring sends the first request. A refresh replaces actioningList with the parsed
 * "data", and a load-more appends a page keyed by the largest id held. A 101 code stores the
 * refused request kind in type, logs in again by UUID and reruns that request on success. Each row
 * shows name and start time, plus a status label chosen from status and from the start time
 * compared with now; a tap opens ActionActivity.
 */
package com.ralvelia.business.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseFragment;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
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

/**
 * Registered as its own list listener, so pull-down and pull-up land in onRefresh and onLoadMore.
 */
public class MyActioningFragment extends BaseFragment implements ListViewFrame.IXListViewListener {
	private User currentUser;
	private com.surfing.view.ListViewFrame rListView;
	private MyActioningAdapter adapter;
	/**
	 * Begins empty so the adapter shows no rows before the first answer; a refresh replaces it and
	 * a load-more appends to it.
	 */
	private List<ActionTarget> actioningList=new ArrayList<ActionTarget>();
	/**
	 * The most recent refresh result; once a refresh succeeds, it and actioningList are the same
	 * list object.
	 */
	private List<ActionTarget> actionList;
	/**
	 * Parses the endTime and startTime strings using the device's default time zone and locale.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private UserSessionManager userSessionManager;
	/**
	 * Set to 1 when the refresh request is refused and 2 when load-more is, just before reLogin;
	 * the login callback replays the matching request, and 0 replays nothing.
	 */
	int type;
	View rootView ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Has to come before initView, whose initData call needs userSessionManager.
		init();
		rootView = inflater
				.inflate(R.layout.fragment_actioning, container, false);
		initView(rootView);
		return rootView;
	}
	private void init() {
		// Saves the telephony device id to Constants.myImei, although the requests here send
		// userSessionManager.getImei() as "sid".
		Constants.myImei = ((TelephonyManager) getActivity().getSystemService(
				getActivity().TELEPHONY_SERVICE)).getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		// Read by the adapter on every bind to choose the row photo, so it must be set before rows
		// appear.
		currentUser = userSessionManager.getUser();
	}
	private void initView(View v) {
		rListView = (ListViewFrame) v.findViewById(R.id.refreshlistview);
		adapter = new MyActioningAdapter(getActivity());
		rListView.setPullLoadEnable(true);
		rListView.setAdapter(adapter);
		rListView.setXListViewListener(this);
		// The first request goes out only after adapter and listener are attached, so its callback
		// can stop the refresh and redraw.
		initData();
	}
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// Type 2 selects this fragment's set; MyActionedFragment sends 1 to the same endpoint.
		params.put("type",2);
		HttpUtil.post("user/SearchTargetActions", params, newMyActinCallback());
	}

	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// Logs in again with the device sid; the login callback then replays the request recorded
		// in type.
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}
	private JsonHttpResponseHandler newMyActionLoadCallback() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				// Runs after every answer and failure, so the load-more footer always stops.
				rListView.stopLoadMore();
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}


			@Override
			public void onSuccess(int code, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				Log.i("TAG", response+"");
				try {
					// Only code 200 carries a page in "data"; code 101 starts a re-login, and any
					// other code is ignored.
					if (response.getInt("code") == 200) {
						JSONArray actionArray =response.getJSONArray("data");
						Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {
						}.getType();
						List<ActionTarget> tempActionList=gson.fromJson(
								actionArray.toString(), actionListType);
						// Adds the page after the rows already held, in server order, with no id
						// comparison.
						actioningList.addAll(tempActionList);
						adapter.notifyDataSetChanged();

					} else if (response.getInt("code") == 101) {
						// Marks load-more as the request to replay once the login succeeds.
						type=2;
						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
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

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject errorResponse) {
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":"
							+ errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i("TAG", responseString);
			}

			@Override
			public void onSuccess(int code, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// A 200 login triggers the replay picked by type; other codes are shown as a
					// short toast with code and msg, with no replay.
					if (response.getInt("code") == 200) {
						// retry the request that was rejected before re-login
						if(type==1){
							initData();
						}else if(type==2){
							onLoadMore();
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

	private JsonHttpResponseHandler newMyActinCallback() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				// Runs after every answer and failure, so the refresh indicator always stops.
				rListView.stopRefresh();
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int code, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				Log.i("TAG", response+"");
				try {
					if (response.getInt("code") == 200) {
						JSONArray actionArray =response.getJSONArray("data");
						// The anonymous TypeToken subclass keeps the element type, so Gson yields
						// ActionTarget objects.
						Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {
						}.getType();
						actionList = gson.fromJson(
								actionArray.toString(), actionListType);
						Date d1 = new Date();
						Date d2 = null;
						List<ActionTarget> tempList = new ArrayList<ActionTarget>();
						for(int i = 0;i<actionList.size();i++){
							try {
								d2 = df.parse(actionList.get(i).endTime);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if((d1.getTime()-d2.getTime())<0){
								tempList.add(actionList.get(i));
							}
						}
						// The whole parsed list replaces the shown one, which drops every row that
						// earlier load-more calls added.
						actioningList = actionList;
						adapter.notifyDataSetChanged();

					} else if (response.getInt("code") == 101) {
						// Marks the refresh request as the one to replay after login.
						type=1;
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
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("type", 2);
		// With an empty list no "minId" is sent, so the request matches the first one except that
		// its answer is appended.
		if (actioningList==null||actioningList.size()==0) {
		}else {
			// Despite the name, the loop keeps the largest id: ids 3, 8, 6 give 8, sent as
			// "minId".
			int minId=actioningList.get(0).id;
			for(int i=0;i<actioningList.size();i++){
				if(minId<actioningList.get(i).id){
					minId=actioningList.get(i).id;
				}
			}
			params.put("minId", minId);
		}

		HttpUtil.post("user/SearchTargetActions", params,
				newMyActionLoadCallback());
	}
	class MyActioningAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;

		public MyActioningAdapter(Context context) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Reports zero rows instead of throwing when the list is null.
			return actioningList == null ? 0 : actioningList.size();
		}

		@Override
		public Object getItem(int position) {
			return actioningList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids move when the list is replaced.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder per call: reused rows skip the inflate but repeat every view lookup.
			ViewHolder holder = new ViewHolder();
			View convertview = convertView;
			if (convertview == null) {
				convertview = inflater.inflate(R.layout.item_my_action, parent,
						false);
			}
			holder.action_main = (RelativeLayout) convertview
					.findViewById(R.id.action_main);
			// The listener is replaced on every bind, so a reused row opens the action for its
			// current position.
			holder.action_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ActionActivity.class);
					// The list is read at click time, giving the id of whatever row holds this
					// position then.
					intent.putExtra("actionId", actioningList.get(position).id);
					startActivityForResult(intent, 0);
				}
			});
			holder.group_photo = (CircleImageView) convertview
					.findViewById(R.id.group_photo);
			holder.action_name = (TextView) convertview
					.findViewById(R.id.action_name);
			holder.action_recordtime = (TextView) convertview
					.findViewById(R.id.action_recordtime);
			holder.action_status = (TextView) convertview
					.findViewById(R.id.action_status);
			initData(position, holder);
			return convertview;
		}

		private void initData(int position, ViewHolder holder) {
			// Every row uses the current user's photo; a null photo or the placeholder value shows
			// common_photo instead.
			if (currentUser.photo != null&&!currentUser.photo.equals("未命名")) {
				Picasso.with(getActivity())
						.load(BaseApplication.userPhotoUrl + currentUser.photo)
						.fit().centerCrop().into(holder.group_photo);
			} else {
				holder.group_photo.setImageResource(R.drawable.common_photo);
			}
			holder.action_name.setText(actioningList.get(position).name);
			holder.action_recordtime.setText(actioningList.get(position).startTime);
			Date d1 = new Date();
			Date d2 = null;
			try {
				// The label is chosen from the start time, not the end time.
				d2 = df.parse(actioningList.get(position).startTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Status 1 always wins; otherwise a start time before now gives the second label and a
			// later one the third. For example, status 0 with a start an hour ago gives the second
			// label, and all three labels are green.
			if(actioningList.get(position).status==1){
				holder.action_status.setText("已完成");
				holder.action_status.setTextColor(Color.rgb(24, 168, 71));
				
			}else if(d2.getTime()<d1.getTime()){
				holder.action_status.setText("进行中");
				holder.action_status.setTextColor(Color.rgb(24, 168, 71));
			}else{
				holder.action_status.setText("计划中");
				holder.action_status.setTextColor(Color.rgb(24, 168, 71));
			}

		}
	}

	/**
	 * Bare holder for a row's views; static, so it holds no fragment reference.
	 */
	static class ViewHolder {
		RelativeLayout action_main;
		CircleImageView group_photo;
		TextView action_name;
		TextView action_recordtime;
		TextView action_status;
	}
}
