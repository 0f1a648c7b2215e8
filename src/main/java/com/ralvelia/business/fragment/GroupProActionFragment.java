/*
 * Shows a pull-to-refresh list of a user group's event log, sorted into status groups, and lets
 * the list be narrowed to one member. onCreateView reads the group id and session first, then
 * initView wires the list and posts the first request. Pulling down repeats that request, and
 * reaching the last row fetches an older page. Both response handlers regroup the rows into
 * eventList, keep the full set in orginEventList for the member filter and for paging, and add
 * unseen member info to eventUserInfo, which the adapter uses for photos. A reply with code 101
 * logs in again and then retries the request that type records.
 */
package com.ralvelia.business.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.ActionActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseFragment;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.EventAction;
import com.ralvelia.business.model.EventUserInfo;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupProActionFragment extends BaseFragment {

	private PullToRefreshListView rListView;
	View rootView;
	private List<ActionTargetGroup> targetList = new ArrayList();
	/**
	 * Rows the adapter shows. After a member filter this is a subset of orginEventList; otherwise
	 * it is the same list object.
	 */
	private List<EventAction> eventList = new ArrayList();
	private GroupProActionAdapter adapter;
	/**
	 * Member info keyed by user id and filled from every response. An id already present keeps its
	 * first entry, and the map is never cleared.
	 */
	private Map<Integer, EventUserInfo> eventUserInfo = new HashMap();
	private UserSessionManager userSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private UserGroup currentUserGroup;
	/**
	 * Group id taken from the opening intent and sent as userGroupId.
	 */
	private String targetId;

	/**
	 * Parses each row's endTime when the adapter picks its status label.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Records which request the login handler retries after code 101: 0 repeats the first page and
	 * 1 the next page.
	 */
	int type = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init must run before initView, because initView posts the first request, which needs
		// targetId and the session manager.
		init();
		rootView = inflater.inflate(R.layout.fragment_groupproaction, container,
				false);
		initView(rootView);
		return rootView;
	}

	/**
	 * Full, regrouped list from the last response. It stays null until the first successful load.
	 */
	private List<EventAction> orginEventList;
	
	/**
	 * Narrows the visible rows to one member's events by copying matching rows from orginEventList
	 * into a new eventList, so the full list stays intact and another id can be chosen later.
	 * Example: rows by users 3, 5, 3 filtered with userId 3 leave two rows. Before any load it
	 * does nothing. The next refresh or page puts the full list back into eventList.
	 */
	public void refreshActionSelected(int userId) {
		if (orginEventList != null) {
			eventList=orginEventList;
			List<EventAction> tempEventList=new ArrayList<EventAction>();
			for (int i = 0; i < eventList.size(); i++) {
				if (eventList.get(i).userId==userId) {
					tempEventList.add(eventList.get(i));
				}
				
			}
			eventList=tempEventList;
			adapter.notifyDataSetChanged();
		}
		
	}
	
	private void initView(View v) {

		rListView = (PullToRefreshListView) v
				.findViewById(R.id.refreshlistview);

		rListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						initData();

					}
				});

		rListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

						onLoadMore();

					}
				});

		// Only pulling down from the top refreshes; older pages come from the last-item listener
		// instead.
		rListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		adapter = new GroupProActionAdapter(getActivity());
		rListView.setAdapter(adapter);
		initData();
	}

	/**
	 * Takes targetId from the data URI's query when the activity was opened by a link, else from
	 * the targetId string extra. With no intent, targetId stays null.
	 */
	private void init() {
		userSessionManager = BaseApplication.getUserSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		currentUserGroup = userGroupSessionManager
				.getCurrentUserGroup();
		Intent intent = getActivity().getIntent();
		if (intent!=null) {
			if (intent.getData()!=null) {
				targetId = intent.getData().getQueryParameter(
						"targetId");
			}else {
				targetId = intent.getStringExtra("targetId");
			}
		}
		
	}

	/**
	 * Asks the server for a new session by the device id; newLoginCallback then retries the
	 * request picked by type.
	 */
	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	/**
	 * Fetches the first page. targetId must hold a decimal integer here, or parseInt throws.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("userGroupId", Integer.parseInt(targetId));
		params.put("type", 1);
		HttpUtil.post("userGroup/listGroupEventLog", params,
				newGroupActionCallback());
	}

	/**
	 * Fetches the page older than the rows already loaded. Unlike initData, it sends targetId as a
	 * string.
	 */
	private void onLoadMore() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("userGroupId", targetId);
		params.put("type", 1);
		// Pages by the smallest id loaded, sent as maxId. The list is regrouped by status, so the
		// first row need not hold the smallest id, which is why every row is scanned. Example: ids
		// 40, 12, 35 give maxId 12. An empty list sends no maxId. The full list is scanned, not
		// the one a member filter shows.
		if (orginEventList != null && !orginEventList.isEmpty()) {
			int minId = orginEventList.get(0).id;
			for (int i = 0; i < orginEventList.size(); i++) {
				if (minId > orginEventList.get(i).id) {
					minId = orginEventList.get(i).id;
				}
			}

			params.put("maxId", minId);
		}

		HttpUtil.post("userGroup/listGroupEventLog", params,
				newGroupLoadCallback());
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
					Throwable error, JSONObject response) {
				// 网络错误时没有响应体
				if (response == null) {
					return;
				}
				try {
					Log.i("TAG",
							response.getInt("code")
									+ ":"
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

			// On code 200 the new session is put to use by reissuing the first-page or next-page
			// request chosen by type. Any other code is shown as a toast.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						if (type == 0) {
							initData();
						} else if (type == 1) {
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

	/**
	 * Builds the handler for the first page. It replaces the whole list, so earlier pages and any
	 * member filter are dropped.
	 */
	private JsonHttpResponseHandler newGroupActionCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so a pull refresh always ends.
				rListView.onRefreshComplete();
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

						JSONArray eventJsonArray = response
								.getJSONObject("data")
								.getJSONArray("eventList");
						Type eventListType = new TypeToken<ArrayList<EventAction>>() {
						}.getType();
						eventList = gson.fromJson(
								eventJsonArray.toString(), eventListType);

						JSONObject eventInfoJsonObject = response
								.getJSONObject("data").getJSONObject(
										"eventUserInfo");
						Type eventUserInfoType = new TypeToken<Map<Integer, EventUserInfo>>() {
						}.getType();

						Map<Integer, EventUserInfo> tempEventUserInfo = gson
								.fromJson(eventInfoJsonObject.toString(),
										eventUserInfoType);
						// Adds only ids not already known, so an entry from an earlier response
						// wins over a newer one.
						for (Integer keyset : tempEventUserInfo.keySet()) {
							if (!eventUserInfo.containsKey(keyset)) {
								eventUserInfo.put(keyset,
										tempEventUserInfo.get(keyset));
							}

						}

						// Regroups the rows into three runs, each kept in server order: rows with
						// status 0 whose endTime is already past, then every other row not of
						// status 1, then status 1 rows. Example: statuses 1, 2, 0 (end passed)
						// come out as 0, 2, 1.
						List<EventAction> eventing = new ArrayList<EventAction>();
						List<EventAction> evented = new ArrayList<EventAction>();
						List<EventAction> eventdone = new ArrayList<EventAction>();
						for (int i = 0; i < eventList.size(); i++) {

							if ((eventList.get(i).status == 0)
									&& ((DateUtil.strToDateLong(eventList.get(i).endTime)
											.getTime() < DateUtil.getNowDate()
											.getTime()))) {
								eventing.add(eventList.get(i));
							} else if (eventList.get(i).status == 1) {
								eventdone.add(eventList.get(i));
							} else {
								evented.add(eventList.get(i));
							}
						}

						// Clearing is possible here because the three runs hold their own
						// references to the rows.
						eventList.clear();
						eventList.addAll(eventing);
						eventList.addAll(evented);
						eventList.addAll(eventdone);
						
						
						// The stored full list is the same object as eventList, not a copy.
						orginEventList=eventList;
						
						
						adapter.notifyDataSetChanged();

					} else if (response.getInt("code") == 101) {
						// Makes the retry after reLogin repeat the first page.
						type = 0;
						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Builds the handler for older pages. It merges member info the same way as the first-page
	 * handler.
	 */
	private JsonHttpResponseHandler newGroupLoadCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				rListView.onRefreshComplete();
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
						// isNull(0) is also true for an empty array, so an empty page ends in the
						// no-more toast instead of a regroup.
						if (!response.getJSONObject("data")
								.getJSONArray("eventList").isNull(0)) {
							JSONArray eventJsonArray = response
									.getJSONObject("data").getJSONArray(
											"eventList");
							Type eventListType = new TypeToken<ArrayList<EventAction>>() {
							}.getType();
							List<EventAction> tempEventList = gson.fromJson(
									eventJsonArray.toString(), eventListType);

							JSONObject eventInfoJsonObject = response
									.getJSONObject("data").getJSONObject(
											"eventUserInfo");
							Type eventUserInfoType = new TypeToken<Map<Integer, EventUserInfo>>() {
							}.getType();

							Map<Integer, EventUserInfo> tempEventUserInfo = gson
									.fromJson(eventInfoJsonObject.toString(),
											eventUserInfoType);
							for (Integer keyset : tempEventUserInfo.keySet()) {
								if (!eventUserInfo.containsKey(keyset)) {
									eventUserInfo.put(keyset,
											tempEventUserInfo.get(keyset));
								}

							}
							// Appends the new page to the full list, not the one a member filter
							// shows, and then regroups the whole list, so an appended row can sort
							// above rows already shown.
							if (orginEventList != null) {
								eventList = orginEventList;
							}
							// When no first page has loaded, orginEventList is null and the page
							// joins whatever eventList holds.
							eventList.addAll(tempEventList);

							// Applies the same three-run grouping as the first-page handler to old
							// and new rows together.
							List<EventAction> eventing = new ArrayList<EventAction>();
							List<EventAction> evented = new ArrayList<EventAction>();
							List<EventAction> eventdone = new ArrayList<EventAction>();
							for (int i = 0; i < eventList.size(); i++) {

								if (eventList.get(i).status == 0
										&& DateUtil
												.strToDateLong(
														eventList.get(i).endTime)
												.getTime() < DateUtil
												.getNowDate().getTime()) {
									eventing.add(eventList.get(i));
								} else if (eventList.get(i).status == 1) {
									eventdone.add(eventList.get(i));
								} else {
									evented.add(eventList.get(i));
								}
							}

							eventList.clear();
							eventList.addAll(eventing);
							eventList.addAll(evented);
							eventList.addAll(eventdone);
							
							
							
							orginEventList=eventList;
							adapter.notifyDataSetChanged();
						} else {
							showShortToast("没有更多了");
						}

					} else if (response.getInt("code") == 101) {
						// Makes the retry after reLogin fetch the next page again.
						type = 1;
						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Binds each row of eventList to item_group_action. getCount and getItem read the field at
	 * call time, so reassigning eventList and calling notifyDataSetChanged is enough to show a new
	 * list.
	 */
	private class GroupProActionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;

		public GroupProActionAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return eventList.size();
		}

		@Override
		public Object getItem(int position) {
			return eventList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Looks up the row's views anew on every call and reuses convertView when the list offers
		 * one.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_group_action,
						parent, false);

			}
			holder.member_photo = (CircleImageView) convertView
					.findViewById(R.id.group_photo);
			holder.action_name = (TextView) convertView
					.findViewById(R.id.action_name);
			holder.action_recordtime = (TextView) convertView
					.findViewById(R.id.action_recordtime);
			holder.action_status = (TextView) convertView
					.findViewById(R.id.action_status);

			holder.action_name.setText(eventList.get(position).name);
			holder.action_recordtime
					.setText(eventList.get(position).startTime);

			// Picks the status label by comparing the current time with endTime. Status 0 before
			// the end reads as in progress in green, status 1 as done in grey, and anything else
			// as not done in red.
			Date date1 = new Date();
			Date tempDate = null;
			try {
				tempDate = df.parse(eventList.get(position).endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (eventList.get(position).status == 0
					&& date1.getTime() < tempDate.getTime()) {
				holder.action_status.setText("进行中");
				holder.action_status.setTextColor(Color.rgb(24, 168, 71));
			} else if (eventList.get(position).status == 1) {
				holder.action_status.setText("已完成");
				holder.action_status.setTextColor(Color.DKGRAY);
			} else {
				holder.action_status.setText("未完成");
				holder.action_status.setTextColor(Color.RED);
			}


			// Falls back to the default drawable for a user with no info entry or with a null,
			// empty or 未命名 photo name.
			if (eventUserInfo.containsKey(eventList.get(position).userId)) {
				if ((eventUserInfo.get(eventList.get(position).userId).photo != null)
						&& (!eventUserInfo.get(
								eventList.get(position).userId).photo.equals(""))
						&& (!eventUserInfo.get(
								eventList.get(position).userId).photo
								.equals("未命名"))) {
					// The photo URL is the app-wide userPhotoUrl prefix followed by the stored
					// name.
					Picasso.with(getActivity())
							.load(BaseApplication.userPhotoUrl
									+ eventUserInfo.get(eventList.get(position).userId).photo)
							.fit().centerCrop().into(holder.member_photo);
				}else {
					holder.member_photo
					.setImageResource(R.drawable.common_photo);
				}
			} else {
				holder.member_photo.setImageResource(R.drawable.common_photo);
			}

			holder.action_main = (RelativeLayout) convertView
					.findViewById(R.id.action_main);

			// The listener captures position and reads eventList when tapped. It opens
			// ActionActivity with that row's actionTargetId as the actionId extra.
			holder.action_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							ActionActivity.class);

					intent.putExtra("actionId",
							eventList.get(position).actionTargetId);
					startActivity(intent);
				}
			});

			return convertView;

		}

	}

	/**
	 * Holds the row views for one getView call; a new one is made each time.
	 */
	static class ViewHolder {
		private CircleImageView member_photo;
		private TextView action_name;
		private TextView action_recordtime;
		private TextView action_status;
		private RelativeLayout action_main;

	}

}
