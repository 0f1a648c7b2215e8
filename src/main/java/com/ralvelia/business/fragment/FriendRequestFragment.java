/*
 * Lists pending friend requests in a pull-to-refresh list, and each row opens a request screen.
 * onCreateView sets up the session and an empty list, builds the adapter and posts
 * "user/getFriendRequest". A code-200 reply replaces friendRequestList, which
 * MyFriendRequestAdapter draws row by row. A code-101 reply sends a login by device id that
 * repeats the request on success. Rows reuse the friend-row layout but hide the phone and chat
 * controls and show a red status text.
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

public class FriendRequestFragment extends BaseFragment implements ListViewFrame.IXListViewListener {

    /**
     * Starts empty from init, so the adapter draws zero rows before the first reply. Each code-200
     * reply replaces it.
     */
    private List<RequestFriend> friendRequestList;
    private MyFriendRequestAdapter adapter;

    View rootView;
    private UserSessionManager userSessionManager;
    private ListViewFrame rListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs first, so userSessionManager exists before initView sends the first request.
        init();
        rootView = inflater.inflate(R.layout.fragment_friendrequest, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode. Both cases only redraw the current list and send no request.
        switch (resultCode) {
            case Constants.ActivityResult.ACCEPT_FRIEND:
                adapter.notifyDataSetChanged();
                // Only an accepted request sets the static MyFriendListActivity.isMyFriendRefresh
                // flag; a rejected one does not.
                MyFriendListActivity.isMyFriendRefresh=true;
                break;
            case Constants.ActivityResult.REJUEST_FRIEND:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void init() {
        userSessionManager = BaseApplication.getUserSessionManager();
        friendRequestList = new ArrayList<RequestFriend>();
    }

    private void initView(View v) {
        rListView = (ListViewFrame) v.findViewById(R.id.refreshlistview);
        adapter = new MyFriendRequestAdapter(getActivity());
        // Load-more is not switched off here, and onLoadMore does nothing.
        rListView.setAdapter(adapter);
        rListView.setXListViewListener(this);
        // Sent after the adapter and listener are set, because the reply handler uses both.
        initData();
    }

    /**
     * Posts the device id to "site/loginByUUID", and a code-200 reply repeats the request-list
     * call.
     */
    private void reLogin(){
        RequestParams params = new RequestParams();
        params.put("sid", userSessionManager.getImei());
        HttpUtil.post("site/loginByUUID", params, newLoginCallback());
    }

    /**
     * Only redraws from the current list and sends no request, unlike onRefresh.
     */
    public void refresh(){
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.put("sid", userSessionManager.getImei());
        HttpUtil.post("user/getFriendRequest", params, newFriendRequestCallback());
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
                try {
                    // A body lacking "code" or "msg" throws JSONException, which is printed and
                    // ignored.
                    Log.i("TAG", errorResponse.getInt("code") + ":" + errorResponse.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failure bodies that are not JSON are logged as raw text.
                Log.i("TAG", responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Gson gson = new Gson();
                try {
                    if (response.getInt("code") == 200) {
                        initData();
                    }else {
                        // Other codes are shown as code:msg, for example "403:denied", and nothing
                        // is retried.
                        showShortToast(response.getInt("code") + ":"
                                + response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    private JsonHttpResponseHandler newFriendRequestCallback(){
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
                try {
                    // Only code 200 replaces the list. Code 101 triggers a re-login, and any other
                    // code leaves the list unchanged.
                    if (response.getInt("code") == 200) {
                        JSONArray requestFriendArray = response.getJSONArray("data");
                        // The TypeToken keeps ArrayList<RequestFriend> as a full generic type, so
                        // Gson builds RequestFriend objects.
                        Type FriendRequestListType = new TypeToken<ArrayList<RequestFriend>>() {
                        }.getType();
                        ArrayList<RequestFriend> friendRequestListTemp = gson.fromJson(requestFriendArray
                                .toString(), FriendRequestListType);
                        friendRequestList = friendRequestListTemp;
                        // The same list object is also published on the static
                        // BaseApplication.requestFriendList.
                        BaseApplication.requestFriendList = friendRequestListTemp;
                        adapter.notifyDataSetChanged();
                    }else if(response.getInt("code")==101){
                        // Each 101 causes one login, and a 200 login reply sends this request
                        // again.
                        reLogin();
                    }
                } catch (JSONException e) {
                    // A missing "code" or "data", or a "data" that is not an array, ends here with
                    // the previous list kept.
                    e.printStackTrace();
                }

            }
        };
    }

    @Override
    public void onRefresh() {
        // Sends a new request, but the list is replaced only on a code-200 reply.
        initData();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Reads friendRequestList directly, so a replaced list shows after notifyDataSetChanged.
     */
    private class MyFriendRequestAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;

        public MyFriendRequestAdapter(Context mContext) {
            this.mContext = mContext;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return friendRequestList == null ? 0 : friendRequestList.size();
        }

        @Override
        public Object getItem(int position) {
            return friendRequestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is made on each call and is not stored on the view. Listeners and texts
            // are set again on every bind, so a recycled row shows its current request.
            ViewHolder holder = new ViewHolder();
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_friend, parent, false);
            }

            holder.member_re = (RelativeLayout) view.findViewById(R.id.member_re);

            holder.member_re.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RequestFriendActivity.class);
                    // The position goes as a string, so 3 becomes "3", under request code 0, and
                    // the result returns through onActivityResult.
                    intent.putExtra("position", position + "");
                    startActivityForResult(intent,0);
                }
            });
            holder.member_photo = (CircleImageView) view.findViewById(R.id.member_photo);
            holder.member_name = (TextView) view.findViewById(R.id.member_name);
            holder.member_account_value = (TextView) view.findViewById(R.id.member_account_value);
            holder.member_name.setText(friendRequestList.get(position).name);
            // Every row shows the same fixed status text in red instead of account details.
            holder.member_account_value.setText("等待验证");
            holder.member_account_value.setTextColor(Color.RED);
            holder.phone = (ImageView) view.findViewById(R.id.phone);
            // INVISIBLE keeps the icons' layout space, so the row keeps the size of a friend row.
            // Each icon's frame is hidden, so its word goes with it.
            ((View) holder.phone.getParent()).setVisibility(View.INVISIBLE);
            holder.talk = (ImageView) view.findViewById(R.id.talk);
            ((View) holder.talk.getParent()).setVisibility(View.INVISIBLE);
            // Fills only the photo, and no RongIM cache entry is made for requests.
            initData(position, holder);
            return view;
        }

        private void initData(int position, ViewHolder holder) {
            // Only null and the one listed value use common_photo. Any other value is loaded by
            // Picasso from userPhotoUrl plus the photo name, fitted and center-cropped.
            if (friendRequestList.get(position).photo == null
                    || friendRequestList.get(position).photo.equals("未命名")) {
                holder.member_photo.setImageResource(R.drawable.common_photo);
            } else {
                Picasso.with(mContext).
                        load(BaseApplication.userPhotoUrl +
                                friendRequestList.get(position).photo).fit().centerCrop()
                        .into(holder.member_photo);
            }
        }
    }

    /**
     * Holds one row's views for a single getView call.
     */
    static class ViewHolder {
        private CircleImageView member_photo;
        private TextView member_name;
        private TextView member_account_value;
        private ImageView phone;
        private ImageView talk;
        private RelativeLayout member_re;
    }

}
