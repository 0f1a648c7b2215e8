/*
 * Shows the user's targets and actions on a pull-to-refresh screen, fed from the application's
 * session managers or from a server login call. onCreateView runs init, which installs the message
 * handler, and then initView, which wires the scroll view and both sections. It then either
 * rebuilds the views from stored data through initData or calls refresh, depending on whether the
 * stored day is today. refresh posts the device id to site/loginByUUID, writes the returned user,
 * targets, groups and actions into the session managers, and calls initData to redraw. A 101 reply
 * starts relogin, and the handler's messages either repeat refresh or end the pull indicator;
 * isRelogin is the state that the response callbacks and the handler share.
 */
package com.ralvelia.business.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.AddActionActivity;
import com.ralvelia.business.activity.AddTargetActivity;
import com.ralvelia.business.activity.TargetActivity;
import com.ralvelia.business.adapter.MainActionedListAdapter;
import com.ralvelia.business.adapter.MainActioningListAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetFragment;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.CircleProgressView;
import com.ralvelia.business.ui.view.TextViewPoint;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionFragment extends BaseNetFragment {

    private TextView target_number, target_tv_item_name, actioning_number, actioned_number;
    private ImageButton target_add;
    private LinearLayout items_target;
    private RelativeLayout actioned_header;

    private TextView target_tv_item_percent;

    private ImageView actioned_list_arrow;
    private CircleProgressView mCircleProgressView;

    private ListView actioning_list, actioned_list;
    private MainActionedListAdapter actionedListAdapter;
    private MainActioningListAdapter actioningListAdapter;
    private View actioningFooterView;
    /**
     * Set to true by a 101 reply and cleared by either relogin message from the handler; while it
     * is true, onFinish leaves the pull indicator spinning.
     */
    private boolean isRelogin = false;
    /**
     * True means the list of other-day actions is collapsed. Being a field, it keeps the user's
     * last choice when the view is created again, and initActionView applies it before the
     * header's click handler toggles it.
     */
    private boolean isHide = true;
    private UserSessionManager mUserSessionManager;
    private TargetGroupSessionManager mTargetGroupSessionManager;
    private ActionGroupSessionManager mActionGroupSessionManager;
    private UserGroupSessionManager mUserGroupSessionManager;
    private User mUser;
    /**
     * targetList and actionList are replaced by the session managers' lists in initData;
     * actioningList and actionedList hold the split of actionList that initActionData produces.
     */
    private List<ActionTargetGroup> targetList = new ArrayList<ActionTargetGroup>();
    private List<ActionTarget> actionList = new ArrayList<ActionTarget>();
    private List<ActionTarget> actioningList = new ArrayList<ActionTarget>();
    private List<ActionTarget> actionedList = new ArrayList<ActionTarget>();

    private PullToRefreshScrollView mPullRefreshScrollView;
    private int sign = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run first so that mHandler exists before initView, which may call refresh and
        // with it relogin.
        init();
        View v = inflater.inflate(R.layout.fragment_action, container, false);
        initView(v, container);
        return v;
    }

    private void init() {
        mUserGroupSessionManager = BaseApplication.getGroupSessionManager();

        // The Handler binds to the thread that runs onCreateView, so handleMessage runs there and
        // may touch views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.HandlerMsg.ReLoginSuccess:
                        // The flag is cleared before the request is repeated so that the new
                        // request's onFinish ends the pull indicator.
                        isRelogin = false;
                        refresh();
                        break;
                    case Constants.HandlerMsg.ReLoginFailed:
                        isRelogin = false;
                        // The indicator is ended here because onFinish skipped it while isRelogin
                        // was true.
                        mPullRefreshScrollView.onRefreshComplete();
                        showShortToast("网络状态异常");
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initView(View v, ViewGroup container) {

        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
        // The last-updated label is set once, to the time the view is created, and later refreshes
        // do not change it.
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
                new StringBuilder().append(DateUtil.dateToStrLong(DateUtil.getNowDate())).toString());
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("加载完成");
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("下拉加载");
        // PULL_FROM_START means only a pull down from the top fires onRefresh.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh();
            }
        });

        initTargetView(v);
        initActionView(v, container);

        // A null stored day means no data has been loaded yet, so the data is fetched from the
        // network.
        if (BaseApplication.getUserSessionManager().getToday() == null) {
            refresh();
        } else {
            // The stored day string is parsed and compared with today's date as DateUtil builds
            // it. If they are equal, the stored data is shown without a request; otherwise it is
            // fetched again.
            if (DateUtil.strToDate(BaseApplication.getUserSessionManager().getToday()).getTime() == DateUtil
                    .getNowDateShort().getTime()) {
                initData();
            } else {
                refresh();
            }
        }
    }

    private void initTargetView(View v) {
        items_target = (LinearLayout) v.findViewById(R.id.item_target);
        target_number = (TextView) v.findViewById(R.id.target_number);
    }

    private void initActionView(View v, final ViewGroup container) {
        actioning_number = (TextView) v.findViewById(R.id.action_tv_action_number);
        actioned_number = (TextView) v.findViewById(R.id.action_tv_dev_number);
        actioning_list = (ListView) v.findViewById(R.id.actioning_list);
        actioned_list = (ListView) v.findViewById(R.id.actioned_list);

        // The footer belongs only to the actioning list. It opens AddActionActivity with request
        // code 0 through the fragment, so its result returns to the fragment, while the target
        // cards and the add button call the activity's startActivityForResult.
        actioningFooterView = LinearLayout.inflate(getActivity(), R.layout.item_actioning_view_footer,
                null);
        actioningFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddActionActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        // Older Android versions accept addFooterView only before setAdapter, so the footer is
        // added first.
        actioning_list.addFooterView(actioningFooterView);
        actioningListAdapter = new MainActioningListAdapter(getActivity());
        actionedListAdapter = new MainActionedListAdapter(getActivity());
        actioning_list.setAdapter(actioningListAdapter);
        actioned_list.setAdapter(actionedListAdapter);
        actioned_list_arrow = (ImageView) v.findViewById(R.id.action_list);
        if (isHide) {
            actioned_list_arrow.setImageResource(R.drawable.arrow_up);
            actioned_list.setVisibility(View.GONE);
        } else {
            actioned_list_arrow.setImageResource(R.drawable.arrow_down);
            actioned_list.setVisibility(View.VISIBLE);
        }
        actioned_header = (RelativeLayout) v.findViewById(R.id.action_re_dev);
        actioned_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHide) {
                    actioned_list_arrow.setImageResource(R.drawable.arrow_down);
                    actioned_list.setVisibility(View.VISIBLE);
                    isHide = false;
                } else {
                    actioned_list_arrow.setImageResource(R.drawable.arrow_up);
                    actioned_list.setVisibility(View.GONE);
                    isHide = true;
                }
            }
        });

    }

    /**
     * Rebuilds both sections from the session managers. It writes today's date into the user
     * session, so a view created later the same day takes the stored-data branch in initView.
     */
    private void initData() {
        actionList.clear();
        actioningList.clear();
        actionedList.clear();
        targetList.clear();
        // initTargetData appends cards and an add button on every call, so without this a second
        // refresh would show every card twice.
        items_target.removeAllViews();
        mUserSessionManager = BaseApplication.getUserSessionManager();
        mTargetGroupSessionManager = BaseApplication.getTargetGroupSessionManager();
        mActionGroupSessionManager = BaseApplication.getActionGroupSessionManager();
        mUserSessionManager.setToday(DateUtil.getStringDateShort());
        mUser = mUserSessionManager.getUser();
        targetList = mTargetGroupSessionManager.getTargetList();
        actionList = mActionGroupSessionManager.getActionList();
        initTargetData();
        initActionData();
    }

    private void initTargetData() {
        // With two targets the label reads "( 2 )"; the add button is not counted.
        target_number.setText("( " + targetList.size() + " )");
        for (int i = 0; i < targetList.size(); i++) {
            View item_target = getActivity().getLayoutInflater()
                    .inflate(R.layout.item_target, items_target, false);
            // These fields are overwritten for each card, so after the loop they point at the
            // views of the last card only.
            target_tv_item_percent = (TextView) item_target.findViewById(R.id.target_tv_item_percent);
            target_tv_item_name = (TextViewPoint) item_target.findViewById(R.id.target_tv_item_name);
            mCircleProgressView = (CircleProgressView) item_target.findViewById(R.id.target_iv_percent);

            target_tv_item_percent.setText(targetList.get(i).getPercent() + "%");
            target_tv_item_name.setText(targetList.get(i).getName());
            // The progress view is started in one of three ways. A target whose endTime is at or
            // before now takes the two-argument form with true. A running target with a nonzero
            // leaderId takes the form with false. Any other target takes the one-argument form.
            if (DateUtil.getNowDate().getTime() >= DateUtil.strToDateLong(targetList.get(i).endTime).getTime()) {
                mCircleProgressView.initView(targetList.get(i).percent, true);
            } else {
                if (targetList.get(i).leaderId != 0) {
                    mCircleProgressView.initView(targetList.get(i).percent, false);
                } else {
                    mCircleProgressView.initView(targetList.get(i).percent);
                }
            }
            // The listener needs a final copy of the index. It reads targetList when clicked, so
            // it uses whatever list the field holds at that moment.
            final int j = i;
            item_target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TargetActivity.class);
                    intent.putExtra("id", targetList.get(j).getId());
                    getActivity().startActivityForResult(intent, 0);
                }
            });

            items_target.addView(item_target);
        }

        // The add button is always appended last, so with zero targets the row holds only this
        // button.
        View add_target_view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_action_ib_add, items_target, false);
        target_add = (ImageButton) add_target_view.findViewById(R.id.action_ib_add);
        target_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddTargetActivity.class);
                getActivity().startActivityForResult(intent, 0);
            }
        });
        items_target.addView(add_target_view);

    }

    private void initActionData() {
        long actionTime;
        // now is today's date. An action whose parsed startTime equals it goes to actioningList;
        // every other action goes to actionedList, future days included. For three actions of
        // which one starts today, the labels read "( 1 )" and "( 2 )".
        long now = DateUtil.getNowDateShort().getTime();
        for (int i = 0; i < actionList.size(); i++) {
            actionTime = DateUtil.strToDate(actionList.get(i).startTime).getTime();
            if (now == actionTime) {
                actioningList.add(actionList.get(i));
            } else {
                actionedList.add(actionList.get(i));
            }
        }
        actioning_number.setText("( " + actioningList.size() + " )");
        actioned_number.setText("( " + actionedList.size() + " )");

        actioningListAdapter.setActioningList(actioningList);
        actionedListAdapter.setActionedList(actionedList);
        actioningListAdapter.notifyDataSetChanged();
        actionedListAdapter.notifyDataSetChanged();
        // Both lists sit inside the pull-to-refresh ScrollView, so each one is given the full
        // height of its rows instead of scrolling on its own. An empty list keeps whatever height
        // it had before.
        if (actioningList.size() > 0) {
            setListViewHeightBasedOnChildren(actioning_list);
            actioning_list.setDividerHeight(1);
        }

        if (actionedList.size() > 0) {
            setListViewHeightBasedOnChildren(actioned_list);
            actioned_list.setDividerHeight(1);
        }

    }

    /**
     * Sums the measured height of every row the adapter returns and adds one divider height for
     * each gap between rows. For example, three 60px rows with 1px dividers give 180 + 2 = 182.
     * Once a footer is added, the ListView wraps its adapter, so the count and the rows include
     * the footer. A null adapter leaves the layout unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                // A null convertView makes the adapter build a fresh row each time. measure(0, 0)
                // passes UNSPECIFIED for both dimensions, so each row reports its natural height.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The height is written back through the existing LayoutParams, so the list must
            // already be attached to a parent that gave it params.
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        } else {
            return;
        }

    }

    public void refresh() {
        RequestParams params = new RequestParams();
        // The only parameter, sid, is the IMEI held by the user session manager.
        params.put("sid", BaseApplication.getUserSessionManager().getImei());
        HttpUtil.post("site/loginByUUID", params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // After a 101 reply, isRelogin stays true and the pull indicator is not stopped
                // here. The 1001 message clears it before the request is repeated.
                if (!isRelogin) {
                    mPullRefreshScrollView.onRefreshComplete();
                }
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                try {
                    // Only code 200 carries data; 101 starts relogin, and any other code is shown
                    // to the user.
                    if (response.getInt("code") == 200) {
                        JSONObject userJsonObject = response.getJSONObject("data").getJSONObject("userInfo");
                        User currentUser = gson.fromJson(userJsonObject.toString(), User.class);
                        BaseApplication.getUserSessionManager().setUser(currentUser);
                        Log.i("LOGIN", response + "");

                        // getJSONArray throws if a key is missing, which skips every later step.
                        // The user and any lists already stored stay stored, and initData is not
                        // called.
                        JSONArray targetJsonObject = response.getJSONObject("data").getJSONArray("targetList");
                        Type TargetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {
                        }.getType();
                        ArrayList<ActionTargetGroup> targetList = gson.fromJson(targetJsonObject.toString(),
                                TargetListType);
                        // Gson returns an empty list for an empty JSON array, so null here does
                        // not come from a "[]" reply. For targets and actions, null clears the
                        // stored group through its logout method, while a null group list leaves
                        // the stored groups as they were.
                        if (targetList != null) {
                            BaseApplication.getTargetGroupSessionManager().updateTargetList(targetList);
                        } else {
                            BaseApplication.getTargetGroupSessionManager().logoutTargetGroup();
                        }

                        JSONArray groupArray = response.getJSONObject("data").getJSONArray("userGroupList");
                        Type userGroupListType = new TypeToken<ArrayList<UserGroup>>() {
                        }.getType();
                        ArrayList<UserGroup> groupList = gson.fromJson(groupArray.toString(), userGroupListType);
                        if (groupList != null) {
                            BaseApplication.getGroupSessionManager().updateGroupList(groupList);
                        }

                        JSONArray actionArray = response.getJSONObject("data").getJSONArray("actionList");
                        Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {
                        }.getType();
                        ArrayList<ActionTarget> actionList = gson.fromJson(actionArray.toString(), actionListType);
                        if (actionList != null) {
                            BaseApplication.getActionGroupSessionManager().updateActionList(actionList);
                        } else {
                            BaseApplication.getActionGroupSessionManager().logoutActionGroup();
                        }

                        // The screen may have been left while the request ran; the data is stored
                        // all the same.
                        if (getActivity() != null) {
                            initData();
                        }
                    } else if(response.getInt("code") == 101){
                        // The flag is set before relogin because onFinish runs after onSuccess and
                        // must not end the pull indicator while relogin is pending.
                        isRelogin = true;
                        relogin();
                    }else {
                        // The toast shows the code and the server's message joined by a colon, for
                        // example "500:" followed by the msg text.
                        showShortToast(response.getInt("code")+":"+response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // This overload receives failures whose error body parsed as JSON.
                showShortToast("网络状态出现异常");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // This overload receives failures whose body is plain text. In both failure cases
                // isRelogin is unchanged, so onFinish ends the indicator unless a relogin is
                // pending.
                showShortToast("服务器故障");
            }
        });

    }
}
