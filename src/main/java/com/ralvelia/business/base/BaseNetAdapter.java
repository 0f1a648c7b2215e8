/*
 * Gives list adapters the same network helpers as the activity and fragment bases, plus refresh,
 * which reloads the user's data from the server. relogin and refresh both post the stored device
 * id as sid to the same login endpoint. relogin only reports success or failure. refresh parses
 * the reply and writes the user, the target list, the group list and the action list into the
 * session managers held by BaseApplication. Results go to mHandler as messages, so a subclass must
 * set it before a reply arrives, and every callback below depends on it.
 */
package com.ralvelia.business.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.ui.view.dialog.Loading;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseNetAdapter extends BaseListAdapter {

    /**
     * Not assigned here; if it is still null when a callback runs, sending the message throws a
     * NullPointerException.
     */
    protected Handler mHandler;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }


    Loading myLoadingDialog;

    /**
     * 判断是否网络连接
     *
     * @return 返回false代表无网络连接，请设置网络
     */
    public boolean isNetworkConnected() {
        // 判断网络情况
        ConnectivityManager mConnectivityManager = (ConnectivityManager) BaseApplication
                .getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the service through BaseApplication's context, so initSession must already have
        // run.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
    }

    public void relogin() {

        RequestParams params = new RequestParams();
        params.put("sid", BaseApplication.getUserSessionManager().getImei());
        HttpUtil.post("site/loginByUUID", params, new JsonHttpResponseHandler() {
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
                // Both failure overloads send ReLoginFailed, whatever form the error body takes.
                mHandler.sendEmptyMessage(Constants.HandlerMsg.ReLoginFailed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(Constants.HandlerMsg.ReLoginFailed);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // optInt yields 0 for a missing code, so such a reply reports ReLoginFailed, as
                // does any code other than 200.
                if (response.optInt("code") == 200) {
                    mHandler.sendEmptyMessage(Constants.HandlerMsg.ReLoginSuccess);
                } else {
                    mHandler.sendEmptyMessage(Constants.HandlerMsg.ReLoginFailed);
                }
            }

        });
    }

    public void refresh(){
        RequestParams params = new RequestParams();

        params.put("sid", BaseApplication.getUserSessionManager().getImei());

        HttpUtil.post("site/loginByUUID", params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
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
                    // getInt throws if code is missing or not a number, which goes to the catch
                    // below without sending any message.
                    int code = response.getInt("code");
                    //用户存在会获取用户的数据
                    if (code == 200) {
                        //用户信息
                        JSONObject userJsonObject = response.getJSONObject("data").getJSONObject("userInfo");
                        // The user is stored before the lists are read. If a later key such as
                        // targetList is missing, getJSONArray throws, the session keeps the new
                        // user with the old lists, and no message is sent.
                        User currentUser = gson.fromJson(userJsonObject.toString(), User.class);
                        BaseApplication.getUserSessionManager().setUser(currentUser);
                        //目标列表
                        JSONArray targetJsonObject = response.getJSONObject("data").getJSONArray("targetList");
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds ActionTargetGroup items rather than generic maps.
                        Type TargetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {
                        }.getType();
                        ArrayList<ActionTargetGroup> targetList = gson.fromJson(targetJsonObject.toString(), TargetListType);
                        // An empty JSON array still parses to an empty list, so it goes to
                        // updateTargetList rather than logoutTargetGroup.
                        if (targetList != null) {
                            BaseApplication.getTargetGroupSessionManager().updateTargetList(targetList);

                        } else {
                            BaseApplication.getTargetGroupSessionManager().logoutTargetGroup();
                        }
                        //用户团体
                        JSONArray groupArray = response.getJSONObject("data").getJSONArray("userGroupList");
                        Type userGroupListType = new TypeToken<ArrayList<UserGroup>>() {
                        }.getType();
                        ArrayList<UserGroup> groupList = gson.fromJson(groupArray.toString(), userGroupListType);
                        if (groupList != null) {
                            BaseApplication.getGroupSessionManager().updateGroupList(groupList);
                        }
                        //行动列表
                        JSONArray actionArray = response.getJSONObject("data").getJSONArray("actionList");
                        Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {
                        }.getType();
                        ArrayList<ActionTarget> actionList = gson.fromJson(actionArray.toString(), actionListType);
                        if (actionList != null) {
                            BaseApplication.getActionGroupSessionManager().updateActionList(actionList);
                        }

                        // Sent only after all three lists have parsed; a code other than 200 ends
                        // the callback with no message at all.
                        mHandler.sendEmptyMessage(Constants.HandlerMsg.RefreshSuccess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Network or server errors report RefreshFailed, which is separate from the
                // ReLogin messages that relogin sends.
                mHandler.sendEmptyMessage(Constants.HandlerMsg.RefreshFailed);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(Constants.HandlerMsg.RefreshFailed);
            }


        });
    }
}
