/*
 * Shows one group target's detail screen: it loads the target, its actions and its group info from
 * the server, then fills the title, date range, progress circle, seek bar and action list, plus a
 * group event log when a group id was passed in. The owner can drag the seek bar and press confirm
 * to post a new percent, or open a drop-down menu whose picks come back through mHandler to edit,
 * delete or share the target. Any request whose reply carries code 101 sets its own flag and calls
 * relogin(). On ReLoginSuccess the handler clears the first set flag, checking target, log, delete
 * and change in that order, and repeats that request. Results from child screens reload the data
 * and are passed on as this activity's own result.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.adapter.TargetActionListAdapter;
import com.ralvelia.business.adapter.TargetLogListAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.EventTarget;
import com.ralvelia.business.model.EventUserInfo;
import com.ralvelia.business.model.GroupInfo;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.share.api.ShareQQ;
import com.ralvelia.business.share.api.ShareWeibo;
import com.ralvelia.business.share.api.ShareWeixin;
import com.ralvelia.business.ui.view.CircleProgressView;
import com.ralvelia.business.ui.view.pop.PopTargetActionTopView;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.helper.ViewUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题：行动小组定向目标界面
 */
public class TargetActivity extends BaseNetActivity {
    // MyCircleViewB 拖动时写入的当前百分比
    public static int percent;
    /**
     * Supplies the device imei sent as "sid" on every request, and the logged-in user read in
     * init().
     */
    private UserSessionManager mUserSessionManager = BaseApplication.getUserSessionManager();
    /**
     * Captured once in init(); initTargetData compares its id with the target's userId to decide
     * whether the edit menu is shown.
     */
    private User mUser;
    // 重新登录后需要继续执行的请求标志
    private boolean isTarget = false;//获取目标
    /**
     * Set by initTargetLogData on code 101; while it is set, that request's onFinish calls
     * relogin() instead of dismissing the dialog.
     */
    private boolean isTargetLog = false;//获取动态
    /**
     * Set by changeTarget on code 101; while it is true, changeTarget's onStart and onFinish leave
     * the loading dialog alone.
     */
    private boolean isTargetChange = false;//改变百分百
    /**
     * Set by deleteTarget on code 101 so the handler can repeat the delete; deleteTarget's own
     * callbacks do not read it.
     */
    private boolean isDelete = false;//删除目标


    /**
     * mode
     **/
    private ArrayList<ActionTarget> theActionList = new ArrayList<ActionTarget>();//各行动列表
    /**
     * Replaced as a whole by each successful log reply and handed to targetLogListAdapter.
     */
    private ArrayList<EventTarget> eventTargetList = new ArrayList<EventTarget>();
    /**
     * Parsed from the log reply's eventUserInfo object; Gson turns the JSON object's keys into
     * Integer keys.
     */
    private Map<Integer, EventUserInfo> eventUserInfo = new HashMap<Integer, EventUserInfo>();
    /**
     * Null until initData gets a 200 reply. The handler's edit and share cases, the seek bar
     * listener, deleteTarget and changeTarget all dereference it, so each needs a completed load.
     */
    private ActionTargetGroup currentTarget;
    private TargetActionListAdapter actionListAdapter;
    private TargetLogListAdapter targetLogListAdapter;
    /**
     * Filled from data.groupInfo in the detail reply.
     */
    private ArrayList<GroupInfo> theGroupList;

    /**
     * intent message
     **/
    private int targetId;
    /**
     * A value of -999 means no group was passed, so initData hides the log area instead of
     * requesting it.
     */
    private int groupId;
    /**
     * Forwarded to AddActionActivity, and compared with the session user's id to keep the
     * add-action button visible for a leader who is not the owner.
     */
    private int leaderId;

    /**
     * view
     **/
    private TextView comment_title_content;
    private RelativeLayout common_ib_back;
    private RelativeLayout common_iv_edit_area;
    private ImageView common_iv_edit;
    private TextView target_tv_percent;//目标完成度
    private TextView target_tv_name;//目标名称
    private TextView target_tv_time;//目标时间
    private CircleProgressView circleProgressView;
    private ImageView target_iv_bg;
    /**
     * Holds the percent that changeTarget sends; getProgress() is read once when the request is
     * built and again after a 200 reply.
     */
    private SeekBar seekBar;
    private Button target_bt_query;
    private TextView target_tv_myaction;
    private ListView actionList;
    private RelativeLayout add_action;
    private TextView target_tv_mytarget;
    private ListView list_target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);
        // init() builds the handler and reads the extras, then initView() sets up the views and
        // starts the first load.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode rather than requestCode, because both child screens are started
        // with request code 0.
        switch (resultCode) {
            case Constants.ActivityResult.UPDATE_TARGET:
                // Forwards the child's result so this activity's caller can refresh too, then
                // reloads this screen.
                setResult(Constants.ActivityResult.UPDATE_TARGET);
                initData();
                break;
            case Constants.ActivityResult.ADD_ACTION:
                setResult(Constants.ActivityResult.ADD_ACTION);
                initData();
                break;
            case Constants.ActivityResult.UPDATE_ACTION:
                setResult(Constants.ActivityResult.UPDATE_ACTION);
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void init() {

        // Receives re-login outcomes and the menu picks posted by PopTargetActionTopView, which is
        // given this handler in initView.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.HandlerMsg.ReLoginSuccess: {
                        // Only one pending request is replayed per success, in this order; any
                        // other flag that is set stays set until a later success.
                        if (isTarget) {
                            isTarget = false;
                            initData();
                        } else if (isTargetLog) {
                            isTargetLog = false;
                            initTargetLogData();
                        } else if (isDelete) {
                            isDelete = false;
                            deleteTarget();
                        } else if (isTargetChange) {
                            isTargetChange = false;
                            changeTarget();
                        }
                        break;
                    }
                    case Constants.HandlerMsg.ReLoginFailed: {
                        dismissLoadingDialog();
                        showShortToast("网络状态异常");
                        break;
                    }
                    // ChooseYes is taken as confirmation to delete the target.
                    case Constants.HandlerMsg.ChooseYes: {
                        deleteTarget();
                        break;
                    }
                    case Constants.HandlerMsg.TargetUpdate: {
                        // The edit screen gets the target id; its UPDATE_TARGET result arrives in
                        // onActivityResult and triggers a reload.
                        Intent intent = new Intent(TargetActivity.this, TargetUpdateActivity.class);
                        intent.putExtra("targetId", currentTarget.getId());
                        startActivityForResult(intent, 0);
                        break;
                    }

                    case Constants.HandlerMsg.ShareQQ: {
                        // Builds the text from the loaded target. For example, name "Run" at 40
                        // percent puts "Run现在进度为40%" into the message; QQ also receives the name
                        // as a separate argument.
                        String shareQQContent = "我的目标" + currentTarget.name + "现在进度为" + currentTarget.percent + "%，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
                        ShareQQ shareQQ = new ShareQQ();
                        shareQQ.qqShare(TargetActivity.this, shareQQContent, currentTarget.name);
                        break;
                    }
                    case Constants.HandlerMsg.ShareWeixin: {
                        String shareWeixinContent = "我的目标" + currentTarget.name + "现在进度为" + currentTarget.percent + "%，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
                        ShareWeixin shareWeixin = new ShareWeixin();
                        // WeChat gets the same text with null as the third argument.
                        shareWeixin.weixinShare(TargetActivity.this, shareWeixinContent, null);
                        break;
                    }
                    case Constants.HandlerMsg.ShareWeibo: {
                        String shareWeiboContent = "我的目标" + currentTarget.name + "现在进度为" + currentTarget.percent + "%，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
                        ShareWeibo shareWeibo = new ShareWeibo();
                        shareWeibo.weiboShare(TargetActivity.this, shareWeiboContent);
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        // -999 marks a missing extra; of the three, only groupId is later checked against it.
        targetId = getIntent().getIntExtra("id", -999);
        groupId = getIntent().getIntExtra("groupId", -999);
        leaderId = getIntent().getIntExtra("leaderId", -999);
        // Read once here, although initTargetData also reads the session user again for its
        // visibility checks.
        mUser = mUserSessionManager.getUser();
        initView();
    }

    private TextView tv_list_add;
    private PopTargetActionTopView targetTopView;

    @Override
    protected void initView() {
        // The menu needs mHandler, which init() creates before it calls initView().
        targetTopView = new PopTargetActionTopView(this, mHandler);
        comment_title_content = (TextView) findViewById(R.id.common_title_content);
        common_ib_back = (RelativeLayout) findViewById(R.id.common_iv_back_area);
        common_ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        common_iv_edit_area = (RelativeLayout) findViewById(R.id.common_iv_edit_area);
        common_iv_edit = (ImageView) findViewById(R.id.common_iv_edit);
        // Views and adapters must exist before initData, because the response callbacks write into
        // them.
        initTargetView();
        initActionListView();
        initTargetLogView();
        initData();
    }

    private void initTargetView() {
        target_tv_percent = (TextView) findViewById(R.id.target_tv_percent);
        target_tv_name = (TextView) findViewById(R.id.target_tv_name);
        target_tv_time = (TextView) findViewById(R.id.target_tv_time);
        circleProgressView = (CircleProgressView) findViewById(R.id.circle_view);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Dragging only previews the value in the text and circle; nothing is sent until the
        // confirm button calls changeTarget.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                target_tv_percent.setText("(" + progress + "%)");
                target_tv_percent.setTextColor(Color.rgb(24, 168, 71));
                // Same three-way choice as initTargetData. Once the end time has passed,
                // initView(progress, true) is used; before that, a nonzero leaderId gives
                // initView(progress, false) and otherwise the one-argument form. For example, an
                // end time of yesterday always takes the first branch.
                if (DateUtil.getNowDate().getTime() >= DateUtil.strToDateLong(currentTarget.endTime).getTime()) {
                    circleProgressView.initView(progress, true);
                } else {
                    if (currentTarget.leaderId != 0) {
                        circleProgressView.initView(progress, false);
                    } else {
                        circleProgressView.initView(progress);
                    }
                }
                seekBar.setProgress(progress);
            }
        });
        target_bt_query = (Button) findViewById(R.id.target_bt_query);
        target_bt_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever progress the seek bar holds at the moment of the click.
                changeTarget();
            }
        });
    }

    private void initActionListView() {
        target_tv_myaction = (TextView) findViewById(R.id.target_tv_myaction);
        actionList = (ListView) findViewById(R.id.list);//各行动目标列表
        actionList.setDividerHeight(1);
        actionListAdapter = new TargetActionListAdapter(TargetActivity.this);
        actionList.setAdapter(actionListAdapter);
        add_action = (RelativeLayout) findViewById(R.id.add_action);
    }

    private void initTargetLogView() {
        target_tv_mytarget = (TextView) findViewById(R.id.target_tv_mytarget);
        list_target = (ListView) findViewById(R.id.list_target);//个人实现目标记录
        list_target.setDividerHeight(1);
        targetLogListAdapter = new TargetLogListAdapter(TargetActivity.this);
        list_target.setAdapter(targetLogListAdapter);
    }

    private void initData() {
        RequestParams params = new RequestParams();
        // The session's imei serves as "sid" here and in every other request.
        params.put("sid", mUserSessionManager.getImei());
        params.put("id", targetId);
        // async-http runs onStart, then onSuccess or onFailure, then onFinish, on the main thread,
        // so the flag that onSuccess sets is already visible in onFinish.
        HttpUtil.post("user/detailTargetGroup", params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // When onSuccess has just seen code 101, isTarget is true and relogin() runs here
                // instead of the dialog being hidden.
                if (isTarget) {
                    relogin();
                } else {
                    dismissLoadingDialog();
                }
                super.onFinish();
            }

            @Override
            public void onStart() {
                // On a first load isTarget is false, so the dialog shows; the handler clears the
                // flag before it replays the request.
                if (isTarget) {
                    relogin();
                } else {
                    showLoadingDialog("正在加载...");
                }
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // Only a toast; the dialog is closed in onFinish.
                showShortToast("网络状态出现异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                try {
                    // Code 200 is success. Code 101 sets isTarget and logs in again; the client
                    // may already have run onFinish, so relogin() is called here.
                    if (response.getInt("code") == 200) {
                        // Expects data.targetInfo, data.actionInfo and data.groupInfo. A missing
                        // key throws JSONException, which is caught below, and any field parsed
                        // before the failing key keeps its new value.
                        JSONObject targetJsonObject = response.getJSONObject("data").getJSONObject("targetInfo");
                        currentTarget = gson.fromJson(targetJsonObject.toString(), ActionTargetGroup.class);
                        JSONArray actionArray = response.getJSONObject("data").getJSONArray("actionInfo");
                        // The TypeToken keeps the generic element type, so Gson builds
                        // ActionTarget items and not plain maps.
                        Type type = new TypeToken<ArrayList<ActionTarget>>() {
                        }.getType();
                        theActionList = gson.fromJson(actionArray.toString(), type);
                        JSONArray groupInfo = response.getJSONObject("data").getJSONArray("groupInfo");
                        Type groupInfoType = new TypeToken<ArrayList<GroupInfo>>() {
                        }.getType();
                        theGroupList = gson.fromJson(groupInfo.toString(), groupInfoType);
                        // Header first, then the action list; the log request is made only when a
                        // group id was passed.
                        initTargetData();
                        initActionData();
                        if (groupId != -999) {
                            initTargetLogData();
                        } else {
                            // INVISIBLE hides the log area but keeps its space in the layout.
                            RelativeLayout layout = (RelativeLayout) findViewById(R.id.b);
                            layout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (response.getInt("code") == 101) {
                            isTarget = true;
                            relogin();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    private void initTargetData() {
        // The percent is shown in parentheses, e.g. 40 becomes "(40%)", in the same green the seek
        // bar preview uses.
        comment_title_content.setText(currentTarget.getName());
        target_tv_percent.setText("(" + currentTarget.percent + "%)");
        target_tv_percent.setTextColor(Color.rgb(24, 168, 71));
        target_tv_name.setText(currentTarget.getName());
        //个人设置修改
        if (currentTarget.userId == mUser.id) {
            common_iv_edit_area.setVisibility(View.VISIBLE);
            common_iv_edit.setImageResource(R.drawable.action_menu_edit);
            common_iv_edit_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    targetTopView.showAsDropDown(view);
                }
            });
        } else {
            common_iv_edit_area.setVisibility(View.INVISIBLE);
        }

        //目标时间
        target_tv_time.setText(DateUtil.dateToStr(DateUtil.strToDateLong(currentTarget.startTime)) + "/" +
                DateUtil.dateToStr(DateUtil.strToDateLong(currentTarget.endTime)));

        //目标进度
        if (DateUtil.getNowDate().getTime() >= DateUtil.strToDateLong(currentTarget.endTime).getTime()) {
            circleProgressView.initView(currentTarget.percent, true);
        } else {
            if (currentTarget.leaderId != 0) {
                circleProgressView.initView(currentTarget.percent, false);
            } else {
                circleProgressView.initView(currentTarget.percent);
            }
        }
        // If the value changes, the listener above fires with fromUser false and repeats the same
        // drawing with this percent.
        seekBar.setProgress(currentTarget.percent);
        //添加行动
        add_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new-action screen's ADD_ACTION result comes back through onActivityResult
                // and triggers a reload.
                Intent intent = new Intent(TargetActivity.this, AddActionActivity.class);
                intent.putExtra("targetId", currentTarget.id);
                intent.putExtra("userId", currentTarget.userId);
                intent.putExtra("targetName", currentTarget.name);
                intent.putExtra("leaderId", leaderId);
                startActivityForResult(intent, 0);
            }
        });

        // After the end time, the seek bar, confirm button and add button are hidden for everyone.
        // Before it, a non-owner loses the seek bar and confirm button and keeps the add button
        // only when leaderId is their id. Nothing here sets these views visible again, so a hidden
        // view stays hidden across reloads.
        if (DateUtil.getNowDate().getTime() >= DateUtil.strToDateLong(currentTarget.getEndTime()).getTime()) {
            seekBar.setVisibility(View.GONE);
            target_bt_query.setVisibility(View.GONE);
            add_action.setVisibility(View.GONE);
        } else {
            if (currentTarget.userId != BaseApplication.getUserSessionManager().getUser().getId()) {//非本人界面设计
                seekBar.setVisibility(View.GONE);
                target_bt_query.setVisibility(View.GONE);
                if (leaderId != BaseApplication.getUserSessionManager().getUser().getId()) {
                    add_action.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initTargetLogData() {
        RequestParams params = new RequestParams();
        params.put("sid", mUserSessionManager.getImei());
        // Asks for the group's event log narrowed to this target's id, with type fixed at 2.
        params.put("userGroupId", groupId);
        params.put("type", 2);
        params.put("groupTargetIds", targetId);
        HttpUtil.post("userGroup/listGroupEventLog", params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                if (isTargetLog) {
                    relogin();
                } else {
                    dismissLoadingDialog();
                }
                super.onFinish();
            }

            @Override
            public void onStart() {
                // Unlike initData, the dialog is always shown here, even during a replay.
                showLoadingDialog("正在加载...");
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                showShortToast("网络状态出现异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                showShortToast(response + "");
                try {
                    if (response.getInt("code") == 200) {
                        JSONArray eventJsonArray = response.getJSONObject("data").getJSONArray("eventList");
                        Type type = new TypeToken<ArrayList<EventTarget>>() {
                        }.getType();
                        eventTargetList = gson.fromJson(eventJsonArray.toString(), type);
                        JSONObject eventInfoJsonObject = response.getJSONObject("data").getJSONObject("eventUserInfo");
                        // A missing eventUserInfo object throws before the list and count are
                        // updated, so the old rows stay on screen.
                        eventUserInfo = gson.fromJson(eventInfoJsonObject.toString(), new TypeToken<Map<Integer, EventUserInfo>>() {
                        }.getType());
                        // Shows the record count, e.g. 3 events give "总共有3条记录".
                        target_tv_mytarget.setText("总共有" + eventTargetList.size() + "条记录");
                        targetLogListAdapter.setData(eventTargetList);
                        targetLogListAdapter.notifyDataSetChanged();
                        // Called after notifyDataSetChanged so that the helper works on the new
                        // rows.
                        ViewUtil.setListViewHeightBasedOnChildren(list_target);
                    } else {
                        if (response.getInt("code") == 101) {
                            isTargetLog = true;
                            relogin();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    private void initActionData() {
        // An empty actionInfo array parses to an empty list and shows "0个行动"; the other text
        // appears only when the list is null.
        actionListAdapter.setData(theActionList);
        actionListAdapter.notifyDataSetChanged();
        if (theActionList != null) {
            target_tv_myaction.setText("当前目标有" + theActionList.size() + "个行动");
        } else {
            target_tv_myaction.setText("当前目标没有关联行动");
        }
        ViewUtil.setListViewHeightBasedOnChildren(actionList);
    }

    private void deleteTarget() {
        RequestParams params = new RequestParams();
        params.put("sid", mUserSessionManager.getImei());
        // Sends the id of the loaded target rather than the id from the intent.
        params.put("id", currentTarget.id);
        HttpUtil.post("user/deleteTargetGroup", params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
                super.onFinish();
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在删除小组...");
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                showShortToast("网络状态出现异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a deleted goal returns 1031 and closes the screen; a 101 reply is
                    // replayed after relogin and other codes are shown.
                    if (response.getInt("code") != 200) {
                        if (response.getInt("code") == 101) {
                            isDelete = true;
                            relogin();
                        } else {
                            showShortToast(response.getInt("code") + ":" + response.getString("msg"));
                        }
                    } else {
                        // On code 200 the caller receives DELETE_TARGET and this screen closes.
                        setResult(Constants.ActivityResult.DELETE_TARGET);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void changeTarget() {
        RequestParams params = new RequestParams();
        // Reads the same session manager through BaseApplication instead of the field.
        params.put("sid", BaseApplication.getUserSessionManager().getImei());
        params.put("id", currentTarget.getId());
        params.put("percent", seekBar.getProgress());
        HttpUtil.post("user/updateTargetGroup", params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // The handler clears isTargetChange before calling this again, so the replay shows
                // and hides the dialog as usual.
                if (!isTargetChange) {
                    dismissLoadingDialog();
                }
                super.onFinish();
            }

            @Override
            public void onStart() {
                if (!isTargetChange) {
                    showLoadingDialog("正在加载...");
                }
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        showShortToast("更改成功");
                        // The local target and the target group session cache are updated only
                        // after a 200 reply, both from the seek bar's current value.
                        currentTarget.percent = seekBar.getProgress();
                        BaseApplication.getTargetGroupSessionManager().updateTarget(currentTarget);
                        // The caller receives UPDATE_TARGET when this screen finishes, even though
                        // the screen itself does not reload.
                        setResult(Constants.ActivityResult.UPDATE_TARGET);
                    } else {
                        if (response.getInt("code") == 101) {
                            isTargetChange = true;
                            relogin();
                        } else {
                            // Any other code is shown as "code:msg"; for example code 403 with msg
                            // "x" shows "403:x".
                            showShortToast(response.getInt("code") + ":" + response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
