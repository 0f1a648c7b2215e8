/*
 * Shows the signed-in user's type 1 action targets in a pull-to-refresh list fed by the
 * "user/SearchTargetActions" endpoint. onCreateView reads the session, inflates the layout and
 * wires the list, and that wiring sends the first request. A refresh replaces actionedList with
 * the parsed "data" array, while a load-more appends a page keyed by the largest id held. A code
 * of 101 records in type which request was refused and posts a UUID login, and that login's
 * success reruns the request. The inner adapter draws actionedList rows and opens ActionActivity
 * with the tapped action's id.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own list listener, so a pull-down calls onRefresh and a pull-up calls
 * onLoadMore.
 */
public class MyActionedFragment extends BaseFragment implements ListViewFrame.IXListViewListener {
	private User currentUser;
	private com.surfing.view.ListViewFrame rListView;
	private MyActioningAdapter adapter;
	/**
	 * Starts empty so the adapter counts zero rows before any answer; a refresh swaps in the list
	 * Gson built, and a load-more appends to whichever list is current.
	 */
	private List<ActionTarget> actionedList=new ArrayList<ActionTarget>();
	/**
	 * Holds the last refresh result; after a successful refresh it is the same object as
	 * actionedList, so appends show up in both.
	 */
	private List<ActionTarget> actionList;
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private UserSessionManager userSessionManager;
	/**
	 * Which request last got code 101: 1 for the initial or refresh request, 2 for load-more. The
	 * login callback reads it to choose the retry, and the default 0 retries nothing.
	 */
	int type;
	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before initView, because initView sends initData, which reads
		// userSessionManager.
		init();
		rootView = inflater
				.inflate(R.layout.fragment_actioned, container, false);
		initView(rootView);
		return rootView;
	}
	private void init() {
		// Puts the telephony device id in Constants.myImei; the requests in this class send
		// userSessionManager.getImei() as "sid" instead.
		Constants.myImei = ((TelephonyManager) getActivity().getSystemService(
				getActivity().TELEPHONY_SERVICE)).getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		// The adapter reads currentUser for every row's photo, so it has to be set before any row
		// is drawn.
		currentUser = userSessionManager.getUser();
	}
	private void initView(View v) {
		rListView = (ListViewFrame) v.findViewById(R.id.refreshlistview);
		adapter = new MyActioningAdapter(getActivity());
		rListView.setPullLoadEnable(true);
		rListView.setAdapter(adapter);
		rListView.setXListViewListener(this);
		// Runs after the adapter and listener are attached, so the callback's stopRefresh and
		// notifyDataSetChanged act on a live list.
		initData();
	}
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// Type 1 picks the set shown here; MyActioningFragment asks the same endpoint with type 2.
		params.put("type",1);
		HttpUtil.post("user/SearchTargetActions", params, newMyActinCallback());
	}

	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// Logs in again by the device sid; newLoginCallback then reruns the refused request.
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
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
					// Only code 200 leads to a retry, picked by type; any other code shows code
					// and msg as a short toast and nothing is retried.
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
					// Code 200 carries the list in "data". Code 101 triggers a re-login. Any other
					// code is dropped silently.
					if (response.getInt("code") == 200) {
						// getJSONArray throws JSONException if "data" is missing or not an array;
						// the catch below leaves the shown list unchanged.
						JSONArray actionArray =response.getJSONArray("data");
						// The anonymous TypeToken subclass keeps the generic element type, so Gson
						// builds ActionTarget objects rather than maps.
						Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {
						}.getType();
						actionList = gson.fromJson(
								actionArray.toString(), actionListType);
						// Replaces rather than appends, so a refresh drops every row that earlier
						// load-more calls added.
						actionedList=actionList;
						adapter.notifyDataSetChanged();

					} else if (response.getInt("code") == 101) {
						// Type 1 makes the login callback rerun initData.
						type=1;
						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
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
					if (response.getInt("code") == 200) {
						JSONArray actionArray =response.getJSONArray("data");
						Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {
						}.getType();
						List<ActionTarget> tempActionList=gson.fromJson(
								actionArray.toString(), actionListType);
						// Appends in the order the server sent, without comparing ids against rows
						// already held.
						actionedList.addAll(tempActionList);
						adapter.notifyDataSetChanged();

					} else if (response.getInt("code") == 101) {
						// Type 2 makes the login callback rerun onLoadMore, which recomputes the
						// key from the list as it stands then.
						type=2;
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
		params.put("type", 1);
		// With no rows yet no key is sent, so the server gets the same parameters as the first
		// request, but the answer is appended.
		if (actionedList==null||actionedList.size()==0) {
		}else {
			// The loop keeps the largest id, whatever the variable name says: ids 5, 9, 7 give 9,
			// which is sent as "minId".
			int minId=actionedList.get(0).id;
			for(int i=0;i<actionedList.size();i++){
				if(minId<actionedList.get(i).id){
					minId=actionedList.get(i).id;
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
			// The null check makes the adapter report zero rows instead of throwing.
			return actionedList == null ? 0 : actionedList.size();
		}

		@Override
		public Object getItem(int position) {
			return actionedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids shift whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder is filled on every call; reusing a row only saves the inflate, not the
			// lookups.
			ViewHolder holder = new ViewHolder();
			View convertview = convertView;
			if (convertview == null) {
				convertview = inflater.inflate(R.layout.item_my_action, parent,
						false);
			}
			holder.action_main = (RelativeLayout) convertview
					.findViewById(R.id.action_main);
			// Each bind replaces the click listener, so a reused row opens the action for its
			// current position.
			holder.action_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ActionActivity.class);
					// Reads the list at click time, so the id comes from whatever row sits at this
					// position then.
					intent.putExtra("actionId", actionedList.get(position).id);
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
			// Every row shows the current user's photo, not one tied to the action; a null photo
			// or the placeholder value falls back to common_photo.
			if (currentUser.photo != null&&!currentUser.photo.equals("未命名")) {
				Picasso.with(getActivity())
						.load(BaseApplication.userPhotoUrl + currentUser.photo)
						.fit().centerCrop().into(holder.group_photo);
			} else {
				holder.group_photo.setImageResource(R.drawable.common_photo);
			}
			holder.action_name.setText(actionedList.get(position).name);
			holder.action_recordtime.setText(actionedList.get(position).startTime);
			// Status 1 gets the green label; any other status value gets the red one.
			if(actionedList.get(position).status==1){
				holder.action_status.setTextColor(Color.rgb(24, 168, 71));
				holder.action_status.setText("已完成");
			}else{
				holder.action_status.setTextColor(Color.RED);
				holder.action_status.setText("未完成");
			}

		}
	}

	/**
	 * Plain holder for one row's views; being static, it keeps no reference to the fragment.
	 */
	static class ViewHolder {
		RelativeLayout action_main;
		CircleImageView group_photo;
		TextView action_name;
		TextView action_recordtime;
		TextView action_status;
	}
}
