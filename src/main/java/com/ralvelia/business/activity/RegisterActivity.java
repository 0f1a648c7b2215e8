/*
 * Registration screen that collects account, nickname, password twice and an optional avatar, then
 * posts them to site/regist. The avatar comes from the camera or from CommonAlbumActivity. Large
 * images go through PhotoUtils.cropPhoto before use. avatarUrl follows the latest picked, taken or
 * cropped path, while trueUrl is set only once an image is displayed, and only trueUrl is
 * uploaded. On a 200 reply the session is cleared, the device id is stored again,
 * HttpUpdateSession loads the session from the response, and MainActivity opens.
 */
package com.ralvelia.business.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.UserRate;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.DialogCommonPhotoSelect;
import com.ralvelia.business.util.image.PhotoUtils;
import com.ralvelia.business.util.net.HttpUpdateSession;
import com.ralvelia.business.util.net.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseNetActivity implements
		View.OnClickListener {

	private UserSessionManager mUserSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private ActionGroupSessionManager actionGroupSessionManager;
	TargetGroupSessionManager targetGroupSessionManager;
	private Map<String, UserRate> mUserRate = new HashMap<String, UserRate>();

	RelativeLayout common_iv_edit_area;
	RelativeLayout common_iv_back_area;
	TextView  common_title_content;
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
	private EditText register_et_account, register_et_nickname, register_et_passwd,
			register_et_repasswd;
	private CircleImageView register_iv_photo;
	private Button register_bt_register;
	Dialog dialog ;
	private TextView dialog_tv_album,dialog_tv_take;
	/**
	 * 头像路径
	 */
	private String avatarUrl = null;
	/**
	 * Path of the avatar file to upload. It stays null until an image has been shown, and in that
	 * case no photo parameter is sent.
	 */
	String trueUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		init();
		initView();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 点击注册按钮
		 */
		case R.id.register_bt_register:
			// Registration is attempted only when isNetworkConnected reports a connection;
			// otherwise only a toast is shown.
			if (isNetworkConnected()) {
				register();
			} else {
				showShortToast("网络状态异常");
			}
			break;	
		/**
		 * 点击城市
		 */
		case R.id.register_bt_city:
			startActivity(CityselectActivity.class);
			break;
		case R.id.dialog_tv_take:
			// 拍照
			startTake();
			dialog.cancel();

			break;
		case R.id.dialog_tv_album:
			startAlbum();
			dialog.cancel();
			break;
		default:
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照返回
		if (requestCode == Constants.Image.TAKE_PHOTO) {
			// Request 1002 is the camera return; the photo is where PhotoUtils.takePicture put it
			// (the photo dialog drops the returned path). Large images go to cropping, whose result
			// arrives as result code 1003.
			avatarUrl = PhotoUtils.path;
			// bitmapIsLarge decides whether to crop. For a large image trueUrl is not set here but
			// later in the CROP_PHOTO branch, when the cropped path comes back.
			Bitmap bit = BitmapFactory.decodeFile(avatarUrl);
			if (PhotoUtils.bitmapIsLarge(bit)) {
				PhotoUtils.cropPhoto(this, RegisterActivity.this, avatarUrl);
			} else {
				Picasso.with(this).load("file://" + avatarUrl).fit().centerCrop().into(register_iv_photo);
				trueUrl = avatarUrl;
			}	
		}
		// This switch uses resultCode, not requestCode, because the album and crop screens report
		// what they return through the result code. It also runs after the camera branch above.
		switch (resultCode) {
			case Constants.Image.PICK_IMAGE:
				// 相册选择图片回调
				avatarUrl = data.getStringExtra("image_url");
				Bitmap bitmap = BitmapFactory.decodeFile(avatarUrl);
				if (PhotoUtils.bitmapIsLarge(bitmap)) {
					PhotoUtils.cropPhoto(this,RegisterActivity.this, avatarUrl);
				} else {
					Picasso.with(this).load("file://" + avatarUrl).fit().centerCrop().into(register_iv_photo);
					trueUrl = avatarUrl;
				}	
				break;
			case Constants.Image.CROP_PHOTO:
				 //图片裁剪回调
				avatarUrl = data.getStringExtra("path");
				Picasso.with(this).load("file://" + avatarUrl).fit().centerCrop().into(register_iv_photo);
				trueUrl = avatarUrl;
				break;
		}
	}

	@Override
	protected void init() {
		mUserSessionManager =BaseApplication.getUserSessionManager();
		targetGroupSessionManager=BaseApplication.getTargetGroupSessionManager();
		actionGroupSessionManager=BaseApplication.getActionGroupSessionManager();
		userGroupSessionManager=BaseApplication.getGroupSessionManager();
		// 从系统中获取imei并存入会话
		TelephonyManager manager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId reads the phone's IMEI and needs the phone-state permission. The stored
		// value is later sent as sid by other screens.
		mUserSessionManager.setImei(manager.getDeviceId());
	}

	@Override
	protected void initView() {
		common_title_content = (TextView)findViewById(R.id.common_title_content);
		common_title_content.setText("立即注册");
		common_iv_edit_area = (RelativeLayout)findViewById(R.id.common_iv_edit_area);
		common_iv_edit_area.setVisibility(View.INVISIBLE);	
		common_iv_back_area = (RelativeLayout)findViewById(R.id.common_iv_back_area);
		common_iv_back_area.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
	
		register_et_account = (EditText) findViewById(R.id.register_et_account);
		register_et_nickname = (EditText) findViewById(R.id.register_et_nickname);
		register_et_passwd = (EditText) findViewById(R.id.register_et_passwd);
		register_et_repasswd = (EditText) findViewById(R.id.register_et_repasswd);
		
		register_bt_register = (Button) findViewById(R.id.register_bt_register);
		register_bt_register.setOnClickListener(this);
		register_iv_photo=(CircleImageView)findViewById(R.id.register_iv_photo);
		register_iv_photo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Each tap builds a new photo-source dialog.
				new DialogCommonPhotoSelect(RegisterActivity.this);
			}
		});
	}

	/**
	 * 注册
	 */
	private void register() {

		String account = register_et_account.getText().toString();
		String passwd = register_et_passwd.getText().toString();
		String rePasswd = register_et_repasswd.getText().toString();
		String nickName = register_et_nickname.getText().toString();
		// Any empty field stops here. Account length is checked next and must be 2 to 20
		// characters inclusive, so "ab" passes and a 21-character account is rejected.
		if (account.equals("") || passwd.equals("") || rePasswd.equals("") || nickName.equals("")) {
			showShortToast("请输入完整信息");
		} else if(account.length() >= 2 && account.length() <= 20){
			if (!passwd.equals(rePasswd)) {
				showShortToast("两次密码填写不一样");
			} else {
				// 向服务器提交信息
				RequestParams params = new RequestParams();
				// sid is read straight from TelephonyManager again instead of from the session
				// manager.
				params.put(
						"sid",
						((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId());
				// osType is always sent as "1", and marketname comes from BaseApplication.
				params.put("osType", "1");
				params.put("account", account);
				params.put("password", passwd);
				params.put("name", nickName);
				params.put("marketname", BaseApplication.marketName);
				// If the file cannot be opened, the stack trace is printed and the request is
				// still sent without a photo.
				if(trueUrl != null){
					File file = new File(trueUrl);
					try {
						params.put("photo", file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}		
				HttpUtil.post("site/regist", params, newRegisterCallback());
			}
		}else{
			showShortToast("用户名请输入3至20位");
		}
	}

	/**
	 * 拍照
	 */
	private void startTake() {
		// onActivityResult reads PhotoUtils.path again for the camera result, so the value stored
		// here is replaced there.
		avatarUrl = PhotoUtils.takePicture(this);
	}

	/**
	 * 从相册获取照片
	 */
	private void startAlbum() {
		Intent intent = new Intent(this,CommonAlbumActivity.class);
		// Request code 0 is not checked on return; the album result is recognised by its
		// PICK_IMAGE result code.
		startActivityForResult(intent, 0);
	}

	/**
	 * 注册请求返回
	 */
	private JsonHttpResponseHandler newRegisterCallback() {

		// Handles the registration reply. A loading dialog is shown from start until finish, and
		// JSON parse errors are only printed.
		return new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();

			}

			@Override
			public void onStart() {
				showLoadingDialog("正在注册...");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getInt("code") == 200) {
						showShortToast("注册成功");
						// The IMEI is stored again after logout, so the session still has a device
						// id for later sid parameters.
						mUserSessionManager.logout();
						mUserSessionManager.setImei(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId());
						HttpUpdateSession.changeSession(response);// 网络请求更新整个SESSION所有变量
						startActivity(MainActivity.class);
						finish();
					} else if (response.getInt("code") == 1000){
						showShortToast("用户名已注册");
					} else {
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

}
