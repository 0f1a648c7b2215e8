/*
 * Shows the user's target groups in a pull-to-refresh list, loads them from the server, and opens
 * a detail screen when a row is tapped. initView wires the title, the back button and the list to
 * the inner adapter. init then fetches the session managers and seeds the lists before the first
 * search request. A search response either replaces the list (refresh) or appends to it (load
 * more). A response code of 101 records in type which request to replay, then logs in again by
 * sid, and the login callback repeats that request.
 */
package com.bk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.TargetActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.CirclePercentView;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.surfing.view.ListViewFrame;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bk_mytargetactivity extends BaseOldActivity implements
		View.OnClickListener, ListViewFrame.IXListViewListener {
	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private MyTargetListAdapter targetListAdapter;
	private ListViewFrame list;
	/**
	 * Backing list for the adapter. It is replaced on refresh and on detail results, appended to
	 * on load more, and read by position in each row and in each click handler.
	 */
	private List<ActionTargetGroup> targetList;
	/**
	 * Taken once from the action session manager in init. Only the status values of its entries
	 * are read while binding rows.
	 */
	private List<ActionTarget> actionList;
	private UserSessionManager userSessionManager;
	private TargetGroupSessionManager targetGroupSessionManager;
	private ActionGroupSessionManager actionGroupSessionManager;
	/**
	 * Which request a successful relogin replays: 0 repeats the first-page search and 1 repeats
	 * load more. It is set only just before reLogin.
	 */
	private int type;
	/**
	 * Parses each group's endTime to decide whether its deadline has passed. The text must match
	 * this pattern or parsing fails.
	 */
	final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_target);
		// initView runs first because init ends in a network request whose callbacks use the
		// adapter and list created there.
		initView();
		init();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key stops the hardware back button from closing the screen, so the
		// title bar button is the way out, through finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cases key on the result code set by the detail screen, not on the request code. Both
		// cases reload the list from the target session manager and pass the same code on to this
		// screen's caller.
		switch (resultCode) {
		case Constants.ActivityResult.DELETE_TARGET:
			targetList = targetGroupSessionManager.getTargetList();
			targetListAdapter.notifyDataSetChanged();
			setResult(Constants.ActivityResult.DELETE_TARGET);
			break;
		case Constants.ActivityResult.UPDATE_TARGET:
			targetList = targetGroupSessionManager.getTargetList();
			targetListAdapter.notifyDataSetChanged();
			setResult(Constants.ActivityResult.UPDATE_TARGET);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("我的目标");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		targetListAdapter = new MyTargetListAdapter(this);
		list=(ListViewFrame)findViewById(R.id.list);
		list.setPullLoadEnable(true);
		list.setAdapter(targetListAdapter);
		list.setXListViewListener(this);
	}

	@Override
	protected void init() {
		// Stores the telephony device id in a shared constant. getDeviceId requires the
		// phone-state permission.
		Constants.myImei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		targetGroupSessionManager = BaseApplication
				.getTargetGroupSessionManager();
		actionGroupSessionManager = BaseApplication
				.getActionGroupSessionManager();
		// Seeds the list from session data so rows can show before the server answers.
		targetList = targetGroupSessionManager.getTargetList();
		actionList = actionGroupSessionManager.getActionList();
		initData();
	}

	private void initData() {
		RequestParams params=new RequestParams();
		// The server identifies the user by this sid. No minId is sent, so the response replaces
		// the whole list.
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("user/SearchTargetGroups", params, newTargetCallback());
	}
	private void reLogin(){
		RequestParams params=new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// Logs in again with the same sid. The login callback then repeats the request recorded in
		// type.
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_ib_back:
			finish();
			break;
		default:
			break;
		}
	}

	class MyTargetListAdapter extends BaseAdapter {
		private Activity mContext;
		private LayoutInflater inflater;

		public MyTargetListAdapter(Activity context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Null-safe because targetList is reassigned from parsed responses and from the
			// session manager.
			return targetList == null ? 0 : targetList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_target, parent,false);
			holder.my_target_rl_item=(RelativeLayout)convertView.findViewById(R.id.my_target_rl_item);
			holder.my_target_rl_item.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The group is put into the session manager before launch, so the detail
					// screen can work on it. The id extra and request code 0 go with it, and the
					// result comes back through onActivityResult.
					targetGroupSessionManager.setCurrentActionTargetGroup(targetList.get(position));
					Intent intent = new Intent(bk_mytargetactivity.this,TargetActivity.class);
					intent.putExtra("id", targetList.get(position).id);
					startActivityForResult(intent, 0);
				}
			});
			holder.my_target_tv_name=(TextView)convertView.findViewById(R.id.my_target_tv_name);
			holder.my_target_tv_date=(TextView)convertView.findViewById(R.id.my_target_tv_date);
			holder.my_target_tv_action_number=(TextView)convertView.findViewById(R.id.my_target_tv_action_number);
			holder.target_iv_percent=(CirclePercentView)convertView.findViewById(R.id.my_target_iv_percent);
			holder.my_target_tv_percent=(TextView)convertView.findViewById(R.id.my_target_tv_percent);
			//目标是否在期限内
			Date dateNow = new Date();
			long diff = 0;
			try {
				// diff is the time left until endTime in milliseconds. If parsing fails it stays
				// 0, so an unfinished goal then counts as overdue.
				diff = df.parse(targetList.get(position).endTime).getTime() - dateNow.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// A goal at 100 percent shows as done even after its deadline. Otherwise a future
			// deadline means in progress in green, and anything else means not finished in red,
			// with the ring's third argument false.
			if (targetList.get(position).percent == 100) {
				holder.target_iv_percent.initView(targetList.get(position).getPercent(),10, true);
				holder.my_target_tv_action_number.setText("已完成");
				holder.my_target_tv_action_number.setTextColor(Color.rgb(24,168,71));
			} else if (diff > 0) {
				holder.target_iv_percent.initView(targetList.get(position).getPercent(),10, true);
				holder.my_target_tv_action_number.setText("进行中");
				holder.my_target_tv_action_number.setTextColor(Color.rgb(24,168,71));
			} else {
				holder.target_iv_percent.initView(targetList.get(position).getPercent(),10, false);
				holder.my_target_tv_action_number.setText("未完成");
				holder.my_target_tv_action_number.setTextColor(Color.RED);
			}
			initView(holder,position);
			return convertView;
		}
		private void initView(ViewHolder holder,int position){
			holder.my_target_tv_percent.setText(targetList.get(position).percent +"%");
			// Names over 8 characters are cut to 6 plus an ellipsis, so a 10-character name shows
			// 6 characters and "...". Names of 7 or 8 characters show in full.
			if(targetList.get(position).name.length()>8){
				holder.my_target_tv_name.setText(targetList.get(position).name.substring(0, 6)+"...");
			}else{
				holder.my_target_tv_name.setText(targetList.get(position).name);
			}
			// Takes the first 10 characters of each time, which is the date part under the layout
			// df expects, and joins the two with a slash.
			holder.my_target_tv_date.setText(targetList.get(position).startTime.substring(0, 10)+"/"+targetList.get(position).endTime.substring(0, 10));
			int number=0;
			for (int i = 0; i < actionList.size(); i++) {
				if(actionList.get(i).status==0){
					number++;
				}
			}
		}
	}
	/**
	 * Holds one row's views while it is bound. A new holder is made on each getView call.
	 */
	static class ViewHolder {
		private RelativeLayout my_target_rl_item;
		private TextView my_target_tv_name,my_target_tv_date,my_target_tv_action_number,my_target_tv_percent;
		private CirclePercentView target_iv_percent;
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
			public void onFailure(int statusCode, Header[] headers,Throwable error, JSONObject response) {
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
			public void onFailure(int statusCode, Header[] headers, String response,Throwable error) {
				Log.i("TAG", response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Gson gson = new Gson();
				try {
					// A 200 means the login is refreshed, so the request that got 101 is sent
					// again as type selects. Any other code is shown as a toast with its code and
					// message.
					if (response.getInt("code") == 200) {
						if(type==0){
							initData();
						}else if(type==1){
							onLoadMore();
						}
					}else{
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
	}
	private JsonHttpResponseHandler newTargetCallback() {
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
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Gson gson = new Gson();
				Log.i("MyTarget", "" + response);
				try {
					// A 200 replaces the whole list with the parsed data array and ends the
					// refresh animation. A 101 sets type 0 and logs in again, so initData is
					// retried.
					if (response.getInt("code") == 200) {
						JSONArray targetListJsonArray = response.getJSONArray("data");
						Type targetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {}.getType();
						targetList = gson.fromJson(targetListJsonArray.toString(),targetListType);
						targetListAdapter.notifyDataSetChanged();
						list.stopRefresh();
					}else if(response.getInt("code") == 101){
						type=0;
						reLogin();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
	}
	private JsonHttpResponseHandler newTargetLoadCallback() {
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
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Gson gson = new Gson();
				Log.i("MyTarget", "" + response);
				try {
					if (response.getInt("code") == 200) {
						JSONArray targetListJsonArray = response.getJSONArray("data");
						Type targetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {}.getType();
						List<ActionTargetGroup> tempTargetList= gson.fromJson(targetListJsonArray.toString(),targetListType);
						// Load-more results are appended to the current list instead of replacing
						// it, then the load-more footer is stopped. A 101 sets type 1 so
						// onLoadMore runs again after login.
						targetList.addAll(tempTargetList);
						targetListAdapter.notifyDataSetChanged();
						list.stopLoadMore();
					}else if(response.getInt("code") == 101){
						type=1;
						reLogin();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
	}
	@Override
	public void onRefresh() {
		// Pull to refresh reruns the first-page search, whose callback replaces the list.
		initData();
	}
	@Override
	public void onLoadMore() {
		RequestParams params=new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// With no rows yet, no minId is sent. The server then gets the same request as a refresh,
		// but its result is still appended.
		if(targetList!=null && !targetList.isEmpty()){
			int minId=targetList.get(0).id;
			// The loop keeps the largest id in the list, so ids 5, 9 and 3 send minId 9.
			for (int i = 0; i < targetList.size(); i++) {
				if(minId<targetList.get(i).id){
					minId=targetList.get(i).id;
				}
			}
			params.put("minId", minId);
		}
		HttpUtil.post("user/SearchTargetGroups", params, newTargetLoadCallback());
	}
}
