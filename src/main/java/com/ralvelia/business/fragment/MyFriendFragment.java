/*
 * Shows the user's friends in a pull-to-refresh list loaded from the server. initData posts the
 * device id as sid to user/getFriendList. A 200 reply is parsed by Gson into Friend objects that
 * replace both the fragment's list and BaseApplication.friendList, while a 101 reply triggers
 * reLogin, whose own 200 reply calls initData again. The inner adapter reads the fragment's
 * friendList field directly, so every change there is followed by notifyDataSetChanged. Rows open
 * FriendActivity for a result, start a RongIM private chat or open the dialer, and a DELETE_FRIEND
 * result reloads the list from BaseApplication.friendList.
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
import com.ralvelia.business.model.net.Friend;
import com.ralvelia.business.model.Constants;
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
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendFragment extends BaseFragment implements ListViewFrame.IXListViewListener{
	View rootView;
	private List<Friend> friendList;
	private MyFriendAdapter adapter;
	private UserSessionManager userSessionManager;
	private ListViewFrame rListView;
	private int groupId = -999; // -999 表示没有传入 groupId


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		init();
		rootView = inflater.inflate(R.layout.fragment_myfriend, container,false);
		initView(rootView);
		return rootView;
	}
	
	/**
	 * 执行成功返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any child activity that returns
		// DELETE_FRIEND triggers this reload.
		switch (resultCode) {
		// 1012 is the result code handled from FriendActivity; the list is re-read before redrawing.
		case Constants.ActivityResult.DELETE_FRIEND:
			// Only the shared list is re-read and no request is sent, so
			// BaseApplication.friendList must already reflect the deletion.
			friendList = BaseApplication.friendList;
			adapter.notifyDataSetChanged();
			break;
		default:
				break;
		}
	}

	private void init() {
		FragmentActivity activity = getActivity();
		// getDeviceId needs the READ_PHONE_STATE permission, and the value is stored in the static
		// Constants.myImei.
		Constants.myImei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		friendList = BaseApplication.friendList;
		// groupId stays -999 unless the activity's intent carries a groupId string. A non-numeric
		// string makes parseInt throw NumberFormatException.
		if(getActivity().getIntent().getStringExtra("groupId")!=null){
			groupId = Integer.parseInt(getActivity().getIntent().getStringExtra("groupId"));
		}
	}

	private void initView(View v) {
		rListView = (ListViewFrame) v.findViewById(R.id.refreshlistview);

		adapter = new MyFriendAdapter(getActivity());
		// Only pull-down refresh is enabled, and pulling up to load more is turned off.
		rListView.setPullLoadEnable(false);
		rListView.setAdapter(adapter);
		rListView.setXListViewListener(this);
		// initData runs last because its callback uses adapter and rListView, and both are set
		// above.
		initData();
	}
	
	/**
	 * 重新登录
	 */
	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// This is called only from the friend-list callback on code 101, and the login answer
		// decides whether the list is requested again.
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// The request is asynchronous: initData returns at once, and the list changes later in the
		// newMyFriendCallback handler.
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// 网络错误时没有响应体
				if (errorResponse == null) {
					return;
				}
				try {
					// An error body is expected to carry code and msg. If either is missing, the
					// JSONException is printed instead.
					Log.i("TAG", errorResponse.getInt("code") + ":" + errorResponse.getString("msg"));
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// Non-200 codes are reported; a 200 reply sends the friend list request that
					// got 101 again.
					if (response.getInt("code") == 200) {
						initData();
					} else {
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 获取好友信息回掉
	 */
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
				Log.i("TAG",""+response);
				try {
					// Code 200 replaces the list and stores it in the session. Code 101 calls
					// reLogin. Other codes and JSON errors leave the list as it was.
					if (response.getInt("code") == 200) {
						JSONArray friendArray = response.getJSONArray("data");
						// The anonymous TypeToken subclass keeps the ArrayList<Friend> generic
						// type at runtime, so Gson builds Friend objects rather than maps.
						Type friendListType = new TypeToken<ArrayList<Friend>>() {}.getType(); 
						ArrayList<Friend> friendListTemp = gson.fromJson(friendArray.toString(),friendListType);
						friendList = friendListTemp;
						// The same list object is stored in BaseApplication so that
						// onActivityResult can later read it back from there.
						BaseApplication.friendList = friendListTemp;
						adapter.notifyDataSetChanged();
					} else if (response.getInt("code") == 101) {
						reLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	public void refresh(){
		// initData only sends the request, so this notifyDataSetChanged redraws the current list,
		// and the fetched data is drawn later by the callback.
		initData();
		adapter.notifyDataSetChanged();
	}
	
	// 好友列表适配器
	class MyFriendAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public MyFriendAdapter(Context context) {
			this.mContext = context;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The adapter has no list of its own and reads the fragment's friendList field, so a
			// list replaced by the callback appears on the next notifyDataSetChanged. A null list
			// counts as empty.
			return friendList==null?0:friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			// convertView is reused, but on each call a new holder is made, the views are found
			// again and the listeners are set again. This way each listener's captured position
			// matches the row currently shown.
			final ViewHolder holder = new ViewHolder();
			View convertView = view;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_member, viewGroup,false);
			}
			holder.member_re = (RelativeLayout) convertView.findViewById(R.id.member_re);
			holder.member_re.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//跳到单个好友信息activity
					Intent intent = new Intent(getActivity(),FriendActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("position", position);
					intent.putExtra("groupId", groupId);
					// The activity is started from the fragment, so its result comes back to this
					// fragment's onActivityResult. position is the index in friendList when the
					// row was bound.
					startActivityForResult(intent, 0);
				}
			});
			holder.member_photo = (CircleImageView) convertView.findViewById(R.id.member_photo);
			holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
			holder.member_account_value = (TextView) convertView.findViewById(R.id.member_account_value);
			
			holder.talk = (ImageView) convertView.findViewById(R.id.talk);
			holder.talk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// friendId is turned into a string by concatenation because RongIM identifies
					// chat users by string ids.
					RongIM.getInstance().startPrivateChat(getActivity(), friendList.get(position).friendId+"", friendList.get(position).name);
				}
			});
			holder.phone = (ImageView) convertView.findViewById(R.id.phone);
			holder.phoneText = (TextView) convertView.findViewById(R.id.text_phone);
			
			holder.phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in, and the user
					// must still place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+friendList.get(position).phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					startActivity(intent);
				}
			});
			holder.phoneText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+friendList.get(position).phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					startActivity(intent);
				}
			});
			if(friendList.get(position).name!=null){
				// Names longer than 5 characters show only their first 2 plus "...", so a
				// 9-character name becomes 2 characters and "...".
				if(friendList.get(position).name.length()>5){
					holder.member_name.setText(friendList.get(position).name.substring(0, 2)+"...");
				}else{
					holder.member_name.setText(friendList.get(position).name);
				}
			}
			initData(position,holder);
			return convertView;
		}

		/**
		 * The number text is shown only when the phone field is not null, not empty and not one of
		 * the three listed marker strings. Otherwise the text view is GONE and only the phone icon
		 * remains.
		 */
		private void initData(int position,final ViewHolder holder) {
			//赋值手机号
			if(friendList.get(position).phone!=null
			&& !friendList.get(position).phone.equals("")
			&& !friendList.get(position).phone.equals("default")
			&& !friendList.get(position).phone.equals("未填写")
			&& !friendList.get(position).phone.equals("未命名")){
				holder.phoneText.setVisibility(View.VISIBLE);
				holder.phoneText.setText(friendList.get(position).phone);
			}else{
				holder.phoneText.setVisibility(View.GONE);
			}
			// The photo field is appended to BaseApplication.userPhotoUrl and loaded by Picasso,
			// fitted and center-cropped. A null value or either listed marker string shows the
			// bundled default picture.
			if(friendList.get(position).photo!=null
			&& !friendList.get(position).photo.equals("default")
			&& !friendList.get(position).photo.equals("未命名")){
				Picasso.with(mContext).load(BaseApplication.userPhotoUrl+friendList.get(position).photo).fit().centerCrop().into(holder.member_photo);
			}else{
				holder.member_photo.setImageResource(R.drawable.common_photo);
			}
			// Pushes this friend's id, name and photo address to RongIM's user cache so chat
			// screens can show them. It runs each time the row is bound.
			RongIM.getInstance().refreshUserInfoCache(new UserInfo(friendList.get(position).friendId+"", friendList.get(position).name, android.net.Uri.parse(BaseApplication.userPhotoUrl+friendList.get(position).photo)));
		}
	}

	/**
	 * It is not stored as the row's tag, so it lives only for one getView call.
	 */
	static class ViewHolder {
		private RelativeLayout member_re;
		private CircleImageView member_photo;
		private TextView member_name;
		private TextView member_account_value;
		private ImageView talk;
		private TextView phoneText;
		private ImageView phone;
	}
	@Override
	public void onRefresh() {
		// Pull-down refresh reuses initData, and the refresh indicator is stopped in the
		// callback's onFinish.
		initData();
	}

	@Override
	public void onLoadMore() {
		
	}
}
