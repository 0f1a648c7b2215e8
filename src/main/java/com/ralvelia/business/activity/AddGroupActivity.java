/*
 * Lets the user create a group from a required name, an optional description and an optional
 * picture, then posts it to the server. Tapping the picture opens a chooser dialog for the camera
 * or the album. onActivityResult either sends a large picture to cropping or previews it, and
 * stores the path to upload in trueUrl. addGroup reads the text fields and trueUrl into a
 * multipart request. On code 200 the new group is stored in the group session manager and the
 * screen closes; on code 101 reLogin runs, and a successful login calls addGroup again.
 */
package com.ralvelia.business.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.ralvelia.business.util.image.PhotoUtils;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************************
 * 功    能:添加小组界面
 * *********************************************
 */

public class AddGroupActivity extends BaseOldActivity implements View.OnClickListener{

    private TextView comment_title_content;
    private ImageButton common_ib_back;
    private Button action_bt_add_group;
    private EditText group_et_add_name;
    private EditText group_et_add_describe;
    private CircleImageView add_group_iv_photo;

    /**
     * Bound afresh each time photoSelect inflates a new chooser layout.
     */
    private TextView dialog_tv_take;
    private TextView dialog_tv_album;

    /**
     * Holds the chooser most recently built by photoSelect; the take and album branches of onClick
     * cancel it, so those clicks can only come from a dialog that set this field.
     */
    Dialog dialog;

    String group_et_add_name_value;
    /**
     * Path of the latest picture: startTake sets it before the camera runs, then onActivityResult
     * replaces it with the album or crop path.
     */
    private String avatarUrl;

    /**
     * Stays null until a picture is chosen (a large one once its crop result arrives). A null value
     * means the request is sent with no "photo" part.
     */
    private String trueUrl = null;

    /**
     * Fetched from BaseApplication in init; groupSessionManager receives the created group and
     * userSessionManager supplies the sid sent with every request.
     */
    UserGroupSessionManager groupSessionManager;
    UserSessionManager userSessionManager;
    User currentUser;

    UserGroup userGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run after setContentView, because initView looks up views in the inflated
        // layout.
        setContentView(R.layout.activity_add_group);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result is matched by requestCode and decodes the file that startTake's path
        // points to. When the bitmap is null and not reported large, nothing is previewed and
        // trueUrl keeps its previous value.
        if (requestCode == Constants.Image.TAKE_PHOTO) {
            Bitmap bitmap = BitmapFactory.decodeFile(avatarUrl);
            if (PhotoUtils.bitmapIsLarge(bitmap)) {
                PhotoUtils.cropPhoto(this,this, avatarUrl);
            } else if (bitmap != null) {
                Picasso.with(this).load("file://"+avatarUrl).fit().centerCrop().into(add_group_iv_photo);
                trueUrl = avatarUrl;
            }
        }
        // Album and crop results are told apart by resultCode, the value the returning screen
        // sets, not by requestCode; startAlbum always uses requestCode 0.
        switch (resultCode) {
            case Constants.Image.PICK_IMAGE:
                //获得相册的头像，并进行裁剪
                avatarUrl = data.getStringExtra("image_url");
                // Only images that PhotoUtils reports as large are sent to cropping. Smaller ones
                // are shown and kept for upload as they are.
                Bitmap bitmap = BitmapFactory.decodeFile(avatarUrl);
                if (PhotoUtils.bitmapIsLarge(bitmap)) {
                    PhotoUtils.cropPhoto(this, this,avatarUrl);
                } else if (bitmap != null) {
                    Picasso.with(this).load("file://"+avatarUrl).fit().centerCrop().into(add_group_iv_photo);
                    trueUrl = avatarUrl;
                }
                break;
            case Constants.Image.CROP_PHOTO:
                //获得裁剪好的图片
                avatarUrl = data.getStringExtra("path");
                Picasso.with(this).load("file://"+avatarUrl).fit().centerCrop().into(add_group_iv_photo);
                // trueUrl is set here after a crop result, or above for a small picture. It is the
                // only value addGroup reads to attach a group photo.
                trueUrl = avatarUrl;

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button, the picture, the submit button and both chooser
        // options; each chooser option launches its picker first and then cancels the dialog.
        switch (v.getId()) {
            case R.id.add_group_iv_photo:
                photoSelect();
                break;
            case R.id.action_bt_add_group:
                addGroup();
                break;
            case R.id.dialog_tv_take:
                startTake();
                dialog.cancel();
                break;
            case R.id.dialog_tv_album:
                startAlbum();
                dialog.cancel();
                break;
            case R.id.common_ib_back:
                finish();
                break;
        }

    }

    /**
     * Stores the device id in the shared static Constants.myImei before the session managers are
     * read; reading it needs the phone-state permission.
     */
    protected void init() {
        //初始化IMEI号
        Constants.myImei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        userSessionManager = BaseApplication.getUserSessionManager();
        currentUser = userSessionManager.getUser();
        groupSessionManager = BaseApplication.getGroupSessionManager();
        initView();
    }

    /**
     * Only the back button, the picture and the submit button get listeners; the two text fields
     * are just read later by addGroup.
     */
    protected void initView() {
        comment_title_content = (TextView) findViewById(R.id.comment_title_content);
        comment_title_content.setText("添加小组");
        common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
        common_ib_back.setOnClickListener(this);
        add_group_iv_photo = (CircleImageView) findViewById(R.id.add_group_iv_photo);
        add_group_iv_photo.setOnClickListener(this);
        group_et_add_name = (EditText) findViewById(R.id.group_et_add_name);
        group_et_add_describe = (EditText) findViewById(R.id.group_et_add_describe);
        action_bt_add_group = (Button) findViewById(R.id.action_bt_add_group);
        action_bt_add_group.setOnClickListener(this);
    }

    private void photoSelect() {
        // A new layout and dialog are built on every tap, replacing the previous one held in
        // dialog.
        RelativeLayout photoSelectLayout = (RelativeLayout) LayoutInflater.from(AddGroupActivity.this).inflate(R.layout.dialog_register_photo, null);
        dialog = new AlertDialog.Builder(AddGroupActivity.this).create();
        dialog.setCancelable(true);
        // The content view is set on the window after show, so it replaces the layout AlertDialog
        // installs when it is first shown.
        dialog.show();
        WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
        // Width is two thirds of the screen using integer division, for example 1080 - 1080 / 3 =
        // 1080 - 360 = 720 pixels.
        param.width = getWindowManager().getDefaultDisplay().getWidth() - getWindowManager().getDefaultDisplay().getWidth() / 3;
        dialog.getWindow().setAttributes(param);
        dialog.getWindow().setContentView(photoSelectLayout);
        dialog_tv_take = (TextView) photoSelectLayout.findViewById(R.id.dialog_tv_take);
        dialog_tv_take.setOnClickListener(this);
        dialog_tv_album = (TextView) photoSelectLayout.findViewById(R.id.dialog_tv_album);
        dialog_tv_album.setOnClickListener(this);
    }

    private void addGroup() {
        group_et_add_name_value = group_et_add_name.getText().toString();
        String group_et_add_describe_value = group_et_add_describe.getText().toString();
        // Only an exactly empty name is refused with a toast and nothing is sent; a name of spaces
        // passes.
        if (group_et_add_name_value.equals("")) {
            showShortToast("请填写项目组名！");
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("sid", userSessionManager.getImei());
            requestParams.put("name", group_et_add_name_value);
            // The memo part is omitted entirely when the description is empty, instead of being
            // sent blank.
            if (!group_et_add_describe_value.equals("")) {
                requestParams.put("memo", group_et_add_describe_value);
            }

            //组头像
            if (trueUrl != null) {
                File file = new File(trueUrl);
                // If the file at trueUrl no longer exists, the stack trace is printed and the
                // request still goes out without a photo part.
                try {
                    requestParams.put("photo", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // A new handler is created for each request, so its loading dialog belongs to this
            // call.
            HttpUtil.post("userGroup/createUserGroup", requestParams, newAddGroupCallback());
        }
    }

    private void startTake() {
        // takePicture returns the path the camera will write to; it is kept so the TAKE_PHOTO
        // branch of onActivityResult can decode that file.
        avatarUrl = PhotoUtils.takePicture(this);
    }

    private void startAlbum() {
        Intent intent = new Intent(this, CommonAlbumActivity.class);
        // The album screen reports its choice through resultCode PICK_IMAGE and the image_url
        // extra.
        startActivityForResult(intent, 0);
    }

    /**
     * Logs in again with the same device sid; on code 200 the login callback calls addGroup, which
     * rereads the current field values and trueUrl.
     */
    private void reLogin() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("sid", userSessionManager.getImei());
        HttpUtil.post("site/loginByUUID", requestParams, newLoginCallback());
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

            // Network errors arrive with a null body and are dropped; a JSON error body is only
            // logged, and the user sees no message.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // 网络错误时没有响应体
                if (errorResponse == null) {
                    return;
                }
                try {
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
                // Only code 200 triggers the retry of addGroup; any other code is shown as code
                // and msg in a toast.
                Gson gson = new Gson();
                try {
                    if (response.getInt("code") == 200) {
                        addGroup();
                    } else {
                        showShortToast(response.getInt("code") + ":" + response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    private JsonHttpResponseHandler newAddGroupCallback() {
        // onStart shows the loading dialog and onFinish dismisses it, so it stays up for the whole
        // request whether it succeeds or fails.
        return new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                dismissLoadingDialog();
                super.onFinish();
            }

            @Override
            public void onStart() {
                showLoadingDialog("添加小组中...");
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
                    // Code 200 means created, 101 means the session must be renewed through
                    // reLogin, and any other code is shown to the user.
                    if (response.getInt("code") == 200) {
                        showShortToast("添加成功");
                        Log.i("TAG", response + "");
                        //获取新建小组的信息
                        JSONObject groupInfo = response.getJSONObject("data").getJSONObject("groupInfo");
                        UserGroup userGroup = gson.fromJson(groupInfo.toString(), UserGroup.class);
                        //加进组集合
                        groupSessionManager.addGroupItem(userGroup);
                        // The ADD_GROUP result tells the screen that opened this one that a group
                        // was added.
                        setResult(Constants.ActivityResult.ADD_GROUP);
                        JSONObject userInfo = response.getJSONObject("data").getJSONObject("userInfo");

                        setResult(Constants.ActivityResult.ADD_GROUP);
                        finish();
                    } else if (response.getInt("code") == 101) {
                        reLogin();
                    } else {
                        showShortToast(response.getInt("code") + ":" + response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }
}
