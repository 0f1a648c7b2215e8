/*
 * Shows one group's details and its members' avatars from locally cached session data, and lets
 * the current user dissolve, leave, kick a member from, or hand over leadership of the group.
 * onCreate builds one shared confirmation dialog, then init loads the group, member list, current
 * user and leader name, and initView builds the title bar, member strip and detail fields from
 * that state, so init must run before initView. Leader-only controls appear when the current
 * user's id equals the group's userId. Each action posts with a "sid" value and, on code 200, sets
 * a result code for the caller and finishes. On code 101 it stores the pending action in type,
 * logs in again, and the login callback replays that action using type and userId.
 */
package com.ralvelia.business.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此Activity用于展示群组的信息,并且进一步进行操作
 */
public class AboutGroupActivity extends BaseOldActivity implements View.OnClickListener {

    /**
     * Both managers are fetched from BaseApplication in init; the group manager supplies the group
     * by id and takes the local updates after a kick or a leadership transfer.
     */
    private UserGroupSessionManager userGroupSessionManager;
    private UserSessionManager userSessionManager;
    /**
     * Compared by id with userGroup.userId in the title bar, the member strip, the main view and
     * onClick to decide whether leader-only behaviour applies.
     */
    private User currentUser;

    /**
     * Member id chosen in a confirmation; it is kept in a field so that a replay after reLogin can
     * resend the same kick or transfer, and so that the kick callback knows which member to remove
     * from the local cache.
     */
    private int userId;
    private UserGroup userGroup;

    /**
     * Taken from BaseApplication.userList in init; its size is the count in the title, each entry
     * gets one avatar, and it is scanned to find the leader's name.
     */
    private List<User>userList;

    /**
     * Container for the avatars; it is emptied before every rebuild so that repeated initView
     * calls do not add the same members twice.
     */
    private LinearLayout gallery;
    /**
     * 布局加载工具
     */
    private LayoutInflater mInflater;

    /**
     * 当前群组的组长
     */
    String leadName;
    /**
     * 顶部导航栏
     */
    private ImageButton common_ib_back;
    private HorizontalScrollView group_scollview;
    private ImageView group_tv_invite;

    private TextView comment_title_content;
    /**
     * Shown with an edit icon only to the leader; for anyone else it is set to GONE.
     */
    private RelativeLayout common_iv_delete;
    private ImageView  common_iv_delete_value;
    /**
     * Member action dialog, created anew on every memberSelect call.
     */
    AlertDialog dialog;
    RelativeLayout dialog_tv_album;

    RelativeLayout dialog_tv_take;
    private TextView group_tv_number;
    private TextView aboutgroup_tv_name;
    private TextView aboutgroup_tv_sign;
    private TextView aboutgroup_tv_leader;

    private TextView aboutgroup_tv_time;
    private TextView aboutgroup_tv_missson;
    private Button about_group;
    private Button query_ll;
    private Button cancel_ll;



    private TextView aboutgroup_tv_rate;
    /**
     * Single confirmation dialog built once in onCreate; each time an action is picked, its query
     * and cancel buttons get new listeners, so confirming runs whichever action was chosen last.
     */
    AlertDialog isAlertDialog;
    AlertDialog.Builder builder ;

    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView because every findViewById there needs this layout in place.
        setContentView(R.layout.activity_aboutgroup);// 在initView()之前调用


        // Inflated without a parent because it becomes the confirmation dialog's own view.
        View v = getLayoutInflater().inflate(R.layout.dialog_commonselect, null);

        builder = new AlertDialog.Builder(this);
        isAlertDialog =builder.create();
        isAlertDialog.setView(v);

        content = (TextView) v.findViewById(R.id.content);
        content.setText("确定操作吗?");

        query_ll = (Button) v.findViewById(R.id.query);
        cancel_ll = (Button) v.findViewById(R.id.cancel);

        // init fills userGroup, userList, currentUser and mInflater, which initView reads, so
        // swapping these calls would fail on null fields.
        init();
        initView();

    }


    /**
     * Pending action to repeat after reLogin: 1 kick, 2 transfer, 3 leave, 4 dissolve. It stays 0
     * until a 101 reply arrives, and newLoginCallback treats 0 the same as 4.
     */
    int type = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1062 means group data changed, so the screen is rebuilt in place. 1063 means the group
        // is gone for this user, so the code is passed up and the screen closes. Other result
        // codes are ignored.
        if (resultCode == Constants.ActivityResult.UPDATE_GROUP) {
            // init reads the group again from userGroupSessionManager using the intent's groupId,
            // so the rebuilt views show the cached data as it is now.
            init();
            initView();//force the initView to reflect the date change
        } else if (resultCode == Constants.ActivityResult.DELETE_GROUP) {
            // Passes the same code up to the caller before closing.
            setResult(Constants.ActivityResult.DELETE_GROUP);
            finish();
        }
    }

    @Override
    protected void initView() {//这里的initView一定要在调用了activity的mInflater之后，即initView必须在init之后调用
        // Cleared every time the views are built, including rebuilds after an activity result.
        BaseApplication.isTalk= false;

        // The title bar goes first because initMemberListView writes the count into
        // comment_title_content, which initTitleView looks up.
        initTitleView();
        initMemberListView();
        initMainView();
    }

    /**
     * 顶部的导航栏,组长显示编辑按钮
     */
    private void initTitleView() {
        common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
        common_ib_back.setOnClickListener(this);

        comment_title_content= (TextView) findViewById(R.id.comment_title_content);
        //设置编辑图标
        common_iv_delete= (RelativeLayout) findViewById(R.id.common_iv_delete);
        common_iv_delete_value= (ImageView) findViewById(R.id.common_iv_delete_value);
        // Only the leader gets the edit icon and its click listener; onClick routes that click to
        // GroupUpdateActivity.
        if(currentUser.getId()==userGroup.userId){
            common_iv_delete_value.setBackgroundResource(R.drawable.action_menu_edit);
            common_iv_delete.setOnClickListener(this);
        }else{
            common_iv_delete.setVisibility(View.GONE);
        }
    }

    /**
     * 小组名称以及成员信息
     */
    private void initMemberListView() {

        // For example, a group named "Sales" with five users in userList shows "Sales(5)".
        comment_title_content.setText(userGroup.getName()+"("+userList.size()+")");

        gallery = (LinearLayout) findViewById(R.id.id_gallery);
        gallery.removeAllViews();

        //群成员

        for(int i=0;i<userList.size();i++){
            // Inflated with gallery as parent so it gets gallery's layout params, but not attached
            // here; addView below attaches it.
            final View target_view = mInflater.inflate(R.layout.item_group_member,gallery,false);
            CircleImageView circleImageView = (CircleImageView) target_view.findViewById(R.id.group_photo);
            // The stored photo value is appended to BaseApplication.userPhotoUrl; a null photo
            // falls back to the bundled default picture.
            if(userList.get(i).getPhoto()!=null){
                Picasso.with(this)
                        .load(BaseApplication.userPhotoUrl + userList.get(i).getPhoto())
                        .fit()
                        .centerCrop()
                        .into(circleImageView);
            }else{
                circleImageView.setImageResource(R.drawable.common_photo);
            }
            // Final copy of the index so the anonymous listener can read it after the loop has
            // moved on.
            final int j=i;
            // Only the leader's avatars respond to clicks; for other users the strip is display
            // only.
            if(currentUser.id==userGroup.userId){
                target_view.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The leader tapping their own avatar does nothing, so kick and
                                // transfer can never target the current user.
                                if(userList.get(j).id!=currentUser.id){
                                    memberSelect(userList.get(j).id);
                                }
                            }
                        }
                );
            }
            gallery.addView(target_view);
        }
    }


    private void initMainView() {
        aboutgroup_tv_name= (TextView) findViewById(R.id.aboutgroup_tv_name);
        aboutgroup_tv_name.setText(userGroup.getName());

        aboutgroup_tv_sign= (TextView) findViewById(R.id.aboutgroup_tv_sign);
        // A null or empty description both show "无".
        if(userGroup.getDemo()!=null&&!userGroup.getDemo().equals("")){
            aboutgroup_tv_sign.setText(userGroup.getDemo());
        }else{
            aboutgroup_tv_sign.setText("无");
        }



        aboutgroup_tv_leader= (TextView) findViewById(R.id.aboutgroup_tv_leader);
        // leadName comes from init's scan of userList and stays null if no entry matches the
        // group's userId.
        aboutgroup_tv_leader.setText(leadName);

        aboutgroup_tv_time= (TextView) findViewById(R.id.aboutgroup_tv_time);
        aboutgroup_tv_time.setText(userGroup.recordTime);

        aboutgroup_tv_missson= (TextView) findViewById(R.id.aboutgroup_tv_missson);
       // This field and the rate field below always show the same fixed red notice instead of
       // group data.
       aboutgroup_tv_missson.setText("该功能暂时未开放");
        aboutgroup_tv_missson.setTextColor(Color.RED);

        aboutgroup_tv_rate= (TextView) findViewById(R.id.aboutgroup_tv_rate);
        aboutgroup_tv_rate.setText("该功能暂时未开放");
        aboutgroup_tv_rate.setTextColor(Color.RED);

        about_group= (Button) findViewById(R.id.about_group);
        about_group.setOnClickListener(this);
        //判断是不是当前群组的创造者,是的话,显示解散该组
        if(currentUser.getId()==userGroup.userId){
            about_group.setText("解散该组");
        }

    }

    /**
     * Offers two actions for the member with this id; both go through the shared confirmation
     * dialog before any request is sent.
     */
    private void memberSelect(final int id) {

        //自定义布局的Dialog
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(AboutGroupActivity.this).
                inflate(R.layout.dialog_groupmember_select, null);

        dialog = new AlertDialog.Builder(AboutGroupActivity.this).create();
        dialog.setCancelable(true);
        // Shown before the window is changed because AlertDialog installs its own content on show;
        // setting the window content afterwards replaces it with the custom layout.
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Two thirds of the screen width using integer division, for example 1080 - 1080 / 3 = 720
        // pixels.
        params.width = getWindowManager().getDefaultDisplay().getWidth() - getWindowManager().getDefaultDisplay().getWidth() / 3; //设置宽度

        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(layout);

        // This option confirms and then kicks the member; the dialog_tv_album option below
        // confirms and then transfers leadership.
        dialog_tv_take = (RelativeLayout) layout.findViewById(R.id.dialog_tv_take);
        dialog_tv_take.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isAlertDialog.show();
                query_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before the request so a 101 reply can be replayed by
                        // newLoginCallback and the kick callback can remove this member locally.
                        userId=id;
                        kickGroup(id);
                        isAlertDialog.dismiss();
                    }
                });
                cancel_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAlertDialog.dismiss();
                    }
                });
            }
        });


        dialog_tv_album = (RelativeLayout) layout.findViewById(R.id.dialog_tv_album);
        dialog_tv_album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isAlertDialog.show();
                query_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userId=id;
                        transferLeader(id);
                        isAlertDialog.dismiss();
                    }
                });
                cancel_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAlertDialog.dismiss();
                    }
                });

            }
        });


    }


    /**
     * 加入点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_group:
                if (currentUser.getId() == userGroup.userId) {
                    deleteGroup();
                }else {
                    quitGroup();
                }
                break;
            case R.id.common_ib_back:
                finish();
                break;
            //编辑图标，进入到编辑界面,把群组信息传过去
            case R.id.common_iv_delete:
                Intent intent=new Intent(AboutGroupActivity.this,GroupUpdateActivity.class);
                // Forwards the groupId extra from this screen's own intent; onActivityResult acts
                // on the result code only and ignores request code 0.
                intent.putExtra("groupId",getIntent().getStringExtra("groupId"));
                startActivityForResult(intent,0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void init() {
        // The device id from TelephonyManager is stored in Constants.myImei on every init,
        // including rebuilds.
        Constants.myImei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        mInflater = LayoutInflater.from(this);
        userGroupSessionManager=BaseApplication.getGroupSessionManager();
        userSessionManager = BaseApplication.getUserSessionManager();
        // The groupId extra must be a numeric string; a missing or non-numeric value makes
        // parseInt throw NumberFormatException.
        userGroup = userGroupSessionManager.getUserGroupById(Integer.parseInt(getIntent().getStringExtra("groupId")));
        userList=BaseApplication.userList;
        currentUser = userSessionManager.getUser();



        //获得群组长
        for(int i=0;i<userList.size();i++){
            if(userList.get(i).id==userGroup.getUserId()){
                leadName=userList.get(i).name;
                break;
            }
        }
    }

    // 网络访问后台数据
    /**
     * 重新登录
     */
    private void reLogin() {
        RequestParams requestParams = new RequestParams();
        // Every request in this class sends userSessionManager.getImei() as "sid".
        requestParams.put("sid", userSessionManager.getImei());
        // No loading dialog is shown for this call; its callback repeats the action stored in
        // type.
        HttpUtil.post( "site/loginByUUID", requestParams, newLoginCallback());
    }


    /**
     * 解散群组
     */
    private void deleteGroup() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("sid", userSessionManager.getImei());
        requestParams.put("userGroupId", userGroup.id);
        HttpUtil.post( "userGroup/deleteUserGroup", requestParams, deleteGroupCallback());
    }

    /**
     * 退出群组
     */
    private void quitGroup() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("sid", userSessionManager.getImei());
        requestParams.put("userGroupId", userGroup.id);
        HttpUtil.post( "userGroup/leaveUserGroup", requestParams, leaveGroupCallback());
    }

    /**
     * 踢出群
     */
    private void kickGroup(int id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("sid", userSessionManager.getImei());
        requestParams.put("userGroupId", userGroup.id);
        // Kick and transfer also send the target member's id; dissolve and leave send only the
        // group id.
        requestParams.put("userId", id);
        HttpUtil.post( "userGroup/kickFromGroup", requestParams, kickGroupCallback());
    }
    /**
     * 转移群长
     */
    private void transferLeader(int id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("sid", userSessionManager.getImei());
        requestParams.put("userGroupId", userGroup.id);
        requestParams.put("userId", id);
        HttpUtil.post( "userGroup/abdicate", requestParams, transferLeaderCallback());
    }
    private JsonHttpResponseHandler kickGroupCallback() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // onStart shows the loading dialog and onFinish hides it, whatever the outcome of
                // the request.
                dismissLoadingDialog();
                super.onFinish();
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在加载...");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                Log.i("TAG", response + "");
                try {
                    // 200 is success, 101 triggers a new login and a replay, and any other code is
                    // shown as a bare number in a toast.
                    if (response.getInt("code") == 200) {
                        //用resultCode传递,有删除
                        setResult(Constants.ActivityResult.UPDATE_GROUP);

                        //从本地数据中删除该成员
                        userGroupSessionManager.deleteGroupMember(userGroup.id, userId);


                        setResult(Constants.ActivityResult.UPDATE_GROUP);
                        finish();
                    }else if(response.getInt("code")==101) {
                        // Marks a kick for replay; userId still holds the chosen member.
                        type =1 ;
                        reLogin();
                    } else {
                        showShortToast(response.get("code") + "");
                    }
                } catch (JSONException e) {
                    // A reply with no integer "code" field only prints a stack trace; no toast is
                    // shown and the screen stays open.
                    e.printStackTrace();
                }
            }

        };
    }


    private JsonHttpResponseHandler transferLeaderCallback() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
                super.onFinish();
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在加载...");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                Log.i("TAG", response + "");
                try {
                    if (response.getInt("code") == 200) {
                        //用resultCode传递,有变更
                        setResult(Constants.ActivityResult.UPDATE_GROUP);

                        // Makes the chosen member the leader in the local group object, which is
                        // then stored as the current group and written back to the cache.
                        userGroup.userId=userId;
                        userGroupSessionManager.setCurrentUserGroup(userGroup);

                        userGroupSessionManager.updateGroup(userGroup);
                        // The former leader stays a member, so the IM group is kept. init() and
                        // initView() rebuild the screen from the updated group, so the edit button
                        // and member click handlers are dropped before finishing.
                        init();
                        initView();
                        finish();

                    }else if(response.getInt("code")==101) {
                        // Marks a transfer for replay with the same userId.
                        type =2 ;
                        reLogin();
                    }  else {
                        showShortToast(response.get("code") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }

    private JsonHttpResponseHandler leaveGroupCallback() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
                super.onFinish();
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在加载...");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                Log.i("TAG", response + "");
                try {
                    if (response.getInt("code") == 200) {
                        // Leaving uses the dissolve result code, so the caller treats the group as
                        // gone for this user.
                        setResult(Constants.ActivityResult.DELETE_GROUP);
                        // The IM quit runs asynchronously and its outcome is not awaited before
                        // finish.
                        leaveRongYun();
                        finish();
                    }else if(response.getInt("code")==101) {
                        // Marks a leave for replay.
                        type =3 ;
                         reLogin();
                    } else {
                        showShortToast(response.get("code") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * 退出融云群组
     */
    private void leaveRongYun(){
        // Leaves the IM group whose id is the group id as a string; both callbacks are empty, so
        // an IM failure is silent.
        RongIM.getInstance().getRongIMClient().quitGroup(
                 userGroup.id+"", new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

        });
    }

    private JsonHttpResponseHandler deleteGroupCallback() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
                super.onFinish();
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在加载...");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                Log.i("TAG", response + "");
                try {
                    if (response.getInt("code") == 200) {
                        // Unlike leaving, dissolving the group does not call leaveRongYun here.
                        setResult(Constants.ActivityResult.DELETE_GROUP);
                        finish();
                    }else if(response.getInt("code")==101) {
                        // Marks a dissolve for replay.
                        type =4 ;
                        reLogin();
                    } else {
                        showShortToast(response.get("code") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }
    //重新登录
    private JsonHttpResponseHandler newLoginCallback() {
        // Unlike the action callbacks, this one shows no loading dialog.
        return new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            // A failed login only logs the server's code and message; the pending action is not
            // replayed.
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable error,
                                  JSONObject response) {
                // 网络错误时没有响应体
                if (response == null) {
                    return;
                }
                try {
                    Log.i("TAG", response.getInt("code") + ":" + response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

                Log.i("TAG", response);

            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                try {
                    // On success the stored action is sent again: kick and transfer reuse userId,
                    // while leave and dissolve need only the group.
                    if (response.getInt("code") == 200) {
                        if(type==1) {
                            kickGroup(userId);
                        }else if(type==2){
                            transferLeader(userId);
                        }else if(type==3){
                            quitGroup();
                        }else{
                            // Reached for type 4 and also for the initial 0.
                            deleteGroup();
                        }
                    } else {
                        // Shows the server's code and message, for example "102:some message", and
                        // does not replay the action.
                        showShortToast(response.getInt("code") + ":" + response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


}
