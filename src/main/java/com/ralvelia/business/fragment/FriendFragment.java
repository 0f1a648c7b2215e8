/*
 * Shows the signed-in user's friends in a pull-to-refresh list, and each row can open a friend
 * screen, a private chat or the phone dialer. onCreateView reads the session and intent in init,
 * builds the list in initView and sends the first request. The friend-list callback stores the
 * parsed list in friendList, which MyFriendAdapter reads for every row. A reply with code 101
 * sends a login by device id, and a successful login repeats the list request.
 */
package com.ralvelia.business.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.FriendActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseFragment;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.Friend;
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
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends BaseFragment implements
		ListViewFrame.IXListViewListener {

	/**
	 * Null until the first code-200 reply, and each later one replaces it as a whole. The same
	 * object is also put on BaseApplication.friendList.
	 */
	private List<Friend> friendList;
	private MyFriendAdapter adapter;
	View rootView;
	private UserSessionManager userSessionManager;
	/**
	 * Passed as the "groupId" extra to FriendActivity. It stays -999 when the host activity's
	 * intent has no "groupId" string.
	 */
	private int groupId = -999;
	private ListViewFrame rListView;

	private RelativeLayout kefu;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must run before initView, because the first list request reads userSessionManager.
		init();

		rootView = inflater.inflate(R.layout.fragment_friend, container, false);
		kefu = (RelativeLayout) rootView.findViewById(R.id.kefu);
		kefu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a RongIM public-service conversation with a fixed target id and title, so
				// it works before any friend data has loaded.
				RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.APP_PUBLIC_SERVICE, "KEFU144712280033086", "邦邦客服");
			}
		});
		initView(rootView);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. DELETE_FRIEND only redraws from the current
		// friendList and sends no new request.
		switch (resultCode) {
			case Constants.ActivityResult.DELETE_FRIEND:
				adapter.notifyDataSetChanged();
				break;
		}
	}

	private void init() {
		// The device id from TelephonyManager goes into the static Constants.myImei.
		Constants.myImei = ((TelephonyManager) getActivity()
				.getSystemService(getActivity().TELEPHONY_SERVICE))
				.getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		// The extra arrives as a string, so "12" gives groupId 12, while a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		if (getActivity().getIntent().getStringExtra("groupId") != null) {
			groupId = Integer.parseInt(getActivity().getIntent().getStringExtra(
					"groupId"));
		}
	}

	private void initView(View v) {
		rListView = (ListViewFrame) v.findViewById(R.id.refreshlistview);
		adapter = new MyFriendAdapter(getActivity());
		// Load-more is off, so only pull-to-refresh reaches this listener.
		rListView.setPullLoadEnable(false);
		rListView.setAdapter(adapter);
		rListView.setXListViewListener(this);
		// Called last, because the reply handler uses rListView and adapter, which must already be
		// set.
		initData();
	}
	
	/**
	 * Sends the device id as sid, and newLoginCallback repeats the friend-list request on code
	 * 200.
	 */
	private void reLogin(){
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("user/getFriendList", params, newMyFriendCallback());
	}

	private JsonHttpResponseHandler newLoginCallback(){
		return new JsonHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				// A body without "code" or "msg" throws JSONException, which is printed and
				// ignored.
				try {
					Log.i("TAG", errorResponse.getInt("code") + ":" + errorResponse.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Replies that are not JSON objects are only logged as raw text.
				Log.i("TAG", responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						// The friend list request that got 101 is sent again.
						initData();
					}else {
						// Any other code is shown as code:msg, for example "500:error", and
						// nothing is retried.
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		};
	}
	
	private JsonHttpResponseHandler newMyFriendCallback(){
		return new JsonHttpResponseHandler(){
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();

				Log.i("TAG", "" + response);
				try {
					// Only code 200 replaces the list. Code 101 triggers a re-login, and any other
					// code leaves the list as it is.
					if (response.getInt("code") == 200) {
						JSONArray friendArray = response.getJSONArray("data");
						// The anonymous TypeToken keeps the generic type ArrayList<Friend>, which
						// Gson needs to build Friend objects instead of plain maps.
						Type friendListType = new TypeToken<ArrayList<Friend>>() {
						}.getType();
						ArrayList<Friend> friendListTemp = gson.fromJson(friendArray
								.toString(), friendListType);
						friendList = friendListTemp;
						BaseApplication.friendList = friendListTemp;
						adapter.notifyDataSetChanged();
					}else if(response.getInt("code")==101){
						// Each 101 causes one login, and a 200 login reply sends this list request
						// again.
						reLogin();
					}
				} catch (JSONException e) {
					// A missing "code" or "data", or a "data" that is not an array, ends here and
					// keeps the previous list.
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Sends a new request and redraws at once from the current list; the new data is drawn later
	 * by the reply handler.
	 */
	public void refresh(){
		initData();
		adapter.notifyDataSetChanged();
	}
	class MyFriendAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;

		public MyFriendAdapter(Context mContext) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Zero rows while friendList is still null before the first load.
			return friendList == null ? 0 : friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, not friend ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call and is not stored on the view. Every listener
			// below is set again, so a recycled row acts on its current position.
			ViewHolder holder = new ViewHolder();
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.item_friend, parent, false);
			}

			holder.member_re = (RelativeLayout) view.findViewById(R.id.member_re);
			holder.member_re.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens FriendActivity with type 1, this row's position and groupId under
					// request code 0, and the result returns through onActivityResult.
					Intent intent = new Intent(getActivity(), FriendActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("position", position);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, 0);
				}
			});
			holder.member_photo = (CircleImageView) view
					.findViewById(R.id.member_photo);
			holder.member_name = (TextView) view.findViewById(R.id.member_name);
			holder.member_account_value = (TextView) view
					.findViewById(R.id.member_account_value);
			holder.talk = (ImageView) view.findViewById(R.id.talk);
			holder.talk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The friend id goes as a string, so 42 becomes "42", and the name is the chat
					// title.
					RongIM.getInstance().startPrivateChat(getActivity(),
							friendList.get(position).friendId + "",
							friendList.get(position).name);
				}
			});
			holder.phone = (ImageView) view.findViewById(R.id.phone);
			holder.phoneText = (TextView) view.findViewById(R.id.text_phone);
			holder.phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL fills in the number, for example "tel:5551234", without placing
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + friendList.get(position).phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			// The number text opens the same dialer as the phone icon.
			holder.phoneText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + friendList.get(position).phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			if (friendList.get(position).name != null) {

				// Names longer than five characters show their first two plus "...", so "abcdefg"
				// becomes "ab...", while a five-character name is shown whole.
				if (friendList.get(position).name.length() > 5) {
					holder.member_name.setText(friendList.get(position).name
							.substring(0, 2) + "...");
				} else {
					holder.member_name.setText(friendList.get(position).name);
				}
			}
			// This is the adapter's own initData, not the network request. It fills the row's
			// phone, photo and RongIM cache entry.
			initData(position, holder);
			return view;
		}

		private void initData(int position, ViewHolder holder) {
			// For null, empty, "default" or either other listed value, only the number text is
			// hidden, and the phone icon still dials.
			if (friendList.get(position).phone == null
					|| friendList.get(position).phone.equals("")
					|| friendList.get(position).phone.equals("default")
					|| friendList.get(position).phone.equals("未填写")
					|| friendList.get(position).phone.equals("未命名")) {
				holder.phoneText.setVisibility(View.GONE);
			} else {
				holder.phoneText.setVisibility(View.VISIBLE);
				holder.phoneText.setText(friendList.get(position).phone);
			}
			if (friendList.get(position).photo == null
					|| friendList.get(position).photo.equals("default")
					|| friendList.get(position).photo.equals("未命名")) {
				// The bundled common_photo covers null, "default" and the listed value. Any other
				// value is loaded by Picasso from userPhotoUrl plus the photo name, fitted and
				// center-cropped.
				holder.member_photo.setImageResource(R.drawable.common_photo);
			} else {
				Picasso.with(mContext)
						.load(BaseApplication.userPhotoUrl	+ friendList.get(position).photo).fit().centerCrop()
						.into(holder.member_photo);
			}
			// Runs on every bind, so each drawn friend gets a RongIM cache entry.
			initRongYun(position);

		}

		private void initRongYun(int position) {
			// The cached UserInfo takes the friend id as a string, the name, and userPhotoUrl
			// joined with the photo field.
			RongIM.getInstance().refreshUserInfoCache(
					new UserInfo(friendList.get(position).friendId + "",
							friendList.get(position).name, Uri
									.parse(BaseApplication.userPhotoUrl
											+ friendList.get(position).photo)));
		}
	}

	/**
	 * Groups one row's views for a single getView call.
	 */
	static class ViewHolder {
		private ImageView phone;
		private TextView phoneText;
		private CircleImageView member_photo;
		private TextView member_name;
		private TextView member_account_value;
		private ImageView talk;
		private RelativeLayout member_re;


	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the whole list from the server.
		initData();
	}

	@Override
	public void onLoadMore() {
	}
}
