/*
 * Shows pending friend requests in a pull-to-refresh list and keeps them in step with the
 * application-wide BaseApplication.requestFriendList. On creation the fragment takes that shared
 * list and posts to "user/getFriendRequest" with the session IMEI as sid. A code-200 reply
 * replaces both the field and the shared list; code 101 triggers a UUID login whose success
 * repeats the fetch. Tapping a row opens RequestFriendActivity, and its accept or reject result
 * makes the fragment re-read the shared list and redraw.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.MyFriendListActivity;
import com.ralvelia.business.activity.RequestFriendActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseFragment;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.RequestFriend;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own list listener, so pulling down reruns the fetch, while loading more does
 * nothing.
 */
public class MyFriendRequestFragment extends BaseFragment implements ListViewFrame.IXListViewListener
{
	View rootView;
	private ListViewFrame rListView;
	private MyFriendRequestAdapter adapter;
	private UserSessionManager userSessionManager;
	/**
	 * The adapter reads this field on every call, so any update is a reassignment followed by
	 * notifyDataSetChanged; it may be null, which getCount turns into zero rows.
	 */
	private List<RequestFriend> friendRequestList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// init must run first, because initView starts the fetch, and the fetch needs
		// userSessionManager for the sid.
		init();
		rootView = inflater.inflate(R.layout.fragment_myfriendrequest, container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, because every row opens the activity with request code 0;
		// any other result, such as a cancel, leaves the list unchanged.
		switch (resultCode)
		{
		case Constants.ActivityResult.ACCEPT_FRIEND:
			friendRequestList = BaseApplication.requestFriendList;
			adapter.notifyDataSetChanged();
			// An accepted request adds a friend, so the friend list screen is told to reload; a
			// rejection does not need this.
			MyFriendListActivity.isMyFriendRefresh = true;
			break;
		case Constants.ActivityResult.REJUEST_FRIEND:
			friendRequestList = BaseApplication.requestFriendList;
			adapter.notifyDataSetChanged();
			break;
		}
	}
	private void init()
	{
		userSessionManager = BaseApplication.getUserSessionManager();
		friendRequestList = new ArrayList<RequestFriend>();
		// The field ends up as the shared list reference itself, not a copy, and is null if the
		// shared list has not been set yet.
		friendRequestList = BaseApplication.requestFriendList;
	}
	private void initView(View v)
	{
		rListView = (ListViewFrame) v.findViewById(R.id.refreshlistview);
		adapter = new MyFriendRequestAdapter(getActivity());
		rListView.setAdapter(adapter);
		rListView.setXListViewListener(this);
		initData();
	}

	/**
	 * Logs in again with the same sid; on success the login callback calls initData, so each 101
	 * reply leads to one login and one new fetch.
	 */
	private void reLogin()
	{
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}
	
	/**
	 * Redraws from the shared list without a network call, for callers that have already changed
	 * BaseApplication.requestFriendList.
	 */
	public void refresh(){
		friendRequestList = BaseApplication.requestFriendList;
		adapter.notifyDataSetChanged();
	}
	private class MyFriendRequestAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater inflater;

		public MyFriendRequestAdapter(Context context)
		{
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			return (friendRequestList == null) ? 0 : friendRequestList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return friendRequestList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new holder is built on each call, and all child views are looked up again even
			// when convertView is reused.
			ViewHolder holder = new ViewHolder();
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_member, parent, false);
			}

			holder.member_re = (RelativeLayout) convertView.findViewById(R.id.member_re);
			holder.member_re.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getActivity(),RequestFriendActivity.class);
					// The position goes as a String extra, so row 3 is sent as "3"; request code 0
					// is what onActivityResult relies on not checking.
					intent.putExtra("position", position+"");
					startActivityForResult(intent, 0);
				}
			});
			holder.member_photo = (CircleImageView) convertView.findViewById(R.id.member_photo);
			holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
			holder.member_account_value = (TextView) convertView.findViewById(R.id.member_account_value);
			holder.member_name.setText(friendRequestList.get(position).name);

			// Every row shows the same red status text, since each entry here is a request still
			// awaiting an answer.
			holder.member_account_value.setText("等待验证");
			holder.member_account_value.setTextColor(Color.RED);
			holder.phone = (ImageView) convertView.findViewById(R.id.phone);
			// Each icon's frame is hidden, so its word goes with it.
			((View) holder.phone.getParent()).setVisibility(View.INVISIBLE);
			holder.talk = (ImageView) convertView.findViewById(R.id.talk);
			((View) holder.talk.getParent()).setVisibility(View.INVISIBLE);
			initData(position, holder);
			return convertView;
		}

		private void initData(int position, ViewHolder holder)
		{
			// A null photo, or one equal to the fixed marker string, gets the bundled default
			// image. Otherwise the photo value is appended directly to userPhotoUrl, and Picasso
			// scales the result to fill the circular view.
			if (friendRequestList.get(position).photo == null || friendRequestList.get(position).photo.equals("未命名"))
			{
				holder.member_photo.setImageResource(R.drawable.common_photo);
			}
			else
			{
				Picasso.with(mContext)
						.load(BaseApplication.userPhotoUrl + friendRequestList.get(position).photo)
						.fit().centerCrop()
						.into(holder.member_photo);
			}
		}
	}
	/**
	 * Only groups one row's views; it is not stored on the row view.
	 */
	static class ViewHolder
	{
		private RelativeLayout member_re;
		private CircleImageView member_photo;
		private TextView member_name;
		private TextView member_account_value;

		private ImageView phone;
		private ImageView talk;
	}
	private void initData()
	{
		RequestParams params = new RequestParams();
		// The sid is the device IMEI held by the session manager, the same value reLogin sends.
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("user/getFriendRequest", params, newFriendRequestCallback());
	}
	
	 private JsonHttpResponseHandler newLoginCallback()
	{
		return new JsonHttpResponseHandler()
		{
			@Override
			public void onFinish()
			{
				super.onFinish();
			}

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				// 网络错误时没有响应体
				if (errorResponse == null)
				{
					return;
				}
				try
				{
					Log.i("TAG", errorResponse.getInt("code") + ":" + errorResponse.getString("msg"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// This overload handles replies whose body is not JSON, and it only logs the raw text.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
				Log.i("TAG",responseString);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Gson gson = new Gson();
				try
				{
					// Only code 200 leads to a fetch; any other code is shown to the user as
					// "code:msg".
					if (response.getInt("code") == 200)
					{
						initData();
					}
					else
					{
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
	}
	
	 private JsonHttpResponseHandler newFriendRequestCallback()
		{
			return new JsonHttpResponseHandler()
			{
				@Override
				public void onFinish()
				{
					// Runs after every answer and failure, so the refresh indicator always stops.
					rListView.stopRefresh();
					super.onFinish();
				}

				@Override
				public void onStart()
				{
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					Gson gson = new Gson();
					try
					{
						if (response.getInt("code") == 200)
						{
							// The "data" array is turned back into text and parsed by Gson with a
							// TypeToken for ArrayList<RequestFriend>. Gson builds an ArrayList for
							// that type, which lets the cast below succeed.
							JSONArray requestFriendArray = response.getJSONArray("data");
							Type FriendRequestListType = new TypeToken<ArrayList<RequestFriend>>()
							{
							}.getType();
							List<RequestFriend> friendRequestListTemp = gson.fromJson(requestFriendArray.toString(),
									FriendRequestListType);
							// The adapter reads this field directly, so swapping in the parsed
							// list is enough; the shared copy is updated too, so refresh() and
							// onActivityResult() reload the same data.
							friendRequestList = friendRequestListTemp;
							BaseApplication.requestFriendList = (ArrayList<RequestFriend>) friendRequestList;
							adapter.notifyDataSetChanged();
						}
						else if (response.getInt("code") == 101)
						{
							reLogin();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			};
		}

	@Override
	public void onRefresh(){
		initData();
	}

	@Override
	public void onLoadMore(){
		
	}
}
