/*
 * Signs a user in from the login screen, either with an account and password or through QQ, WeChat
 * or Weibo authorization. The account path posts to site/loginByAccount. The QQ and Weibo paths
 * fetch the user's profile, save the avatar to external storage through getHttpBitmap, and post to
 * site/guestRegist. Both server replies are handled the same way on code 200: the user, rate,
 * target, group and action data go into the session managers from BaseApplication, MainActivity
 * starts, and this screen finishes with the LOGIN result. Callbacks pass data to each other
 * through the openId, token, expires and trueUrl fields rather than through parameters.
 */
package com.bk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.model.net.UserRate;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bk_loginactivity extends BaseOldActivity {
	/**
	 * Assigned in onCreate, so it always refers to the most recently created login screen.
	 */
	public static Activity instance;
	private Button login_bt_login;
	private ImageButton common_ib_back;
	private TextView comment_title_content;
	private ImageButton bt_qq;
	private ImageButton bt_weibo;
	private ImageButton bt_weixin;
	private EditText login_et_number;
	private EditText login_et_password;
	UserSessionManager userSessionManager;
	public IWXAPI api;
	TargetGroupSessionManager targetGroupSessionManager;
	private ActionGroupSessionManager actionGroupSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private SsoHandler mSsoHandler;
	/**
	 * Filled by loginListener from the QQ reply; openId is also overwritten by SinaRequestListener
	 * and then used as sid, uuid and the avatar file name.
	 */
	String token = null;
	String expires = null;
	String openId = null;
	/**
	 * Created at field initialization with the application context, so it is never null by the
	 * time onActivityResult runs.
	 */
	private Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", BaseApplication.getAppContext());
	IUiListener loginListener;
	/**
	 * Replaced on each successful login or registration; only its "userRate" entry is ever read.
	 */
	private Map<String, UserRate> mUserRate = new HashMap<String, UserRate>();
	private UserInfo mInfo = null;
	IUiListener getUserInfoListener;
	/**
	 * Holds the last avatar path saved by getHttpBitmap. It is not reset before a new download, so
	 * a failed download leaves the earlier path in place.
	 */
	String trueUrl = null;
	private AuthInfo mAuthInfo;
	/**
	 * Static and replaced on every completed Weibo authorization.
	 */
	public static Oauth2AccessToken mAccessToken = null;
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Builds the QQ listeners before the views are wired. The QQ click handler and getUserInfo
		// read these fields when invoked, so they must already be set.
		initListener();
		instance = this;
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Weibo SSO takes precedence; otherwise hand the result to the QQ SDK
		if (mSsoHandler != null) {
			// mSsoHandler is only assigned when the Weibo button is pressed. After that, every
			// later result in this instance goes to the Weibo handler.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		} else if (mTencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
			// When the request and result codes match these two values, the data is also passed to
			// handleResultData with the same listener.
			if (requestCode == 10100) {
				if (resultCode == 10101) {
					Tencent.handleResultData(data, loginListener);
				}
			}
		}
	}

	@Override
	protected void init() {
		// Stores the device ID globally; loginUtil reads it again from the system service for sid
		// and setImei.
		Constants.myImei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		userSessionManager = BaseApplication.getUserSessionManager();
		targetGroupSessionManager = BaseApplication.getTargetGroupSessionManager();
		actionGroupSessionManager = BaseApplication.getActionGroupSessionManager();
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		initView();
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("已有账号登录");

		login_bt_login = (Button) findViewById(R.id.login_bt_login);
		login_bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Login();
			}
		});

		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		login_et_number = (EditText) findViewById(R.id.login_et_number);
		login_et_password = (EditText) findViewById(R.id.login_et_password);

		bt_qq = (ImageButton) findViewById(R.id.bt_qq);
		bt_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A valid session is logged out first, so login always goes through authorization
				// and loginListener receives a fresh token.
				if (!mTencent.isSessionValid()) {
					mTencent.login(bk_loginactivity.this, "all", loginListener);
				} else {
					mTencent.logout(bk_loginactivity.this);
					mTencent.login(bk_loginactivity.this, "all", loginListener);
				}
			}
		});

		bt_weixin = (ImageButton) findViewById(R.id.bt_weixin);
		api = BaseApplication.api;
		bt_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared flag before any check, so it is reset even when the request is
				// never sent.
				BaseApplication.isLogin = false;
				// The request is sent only when WeChat is installed and supports the API;
				// otherwise the user sees one of two toasts.
				if (!api.isWXAppInstalled()) {
					showShortToast("请先安装微信");
				} else {
					if (!api.isWXAppSupportAPI()) {
						showShortToast("请先更新微信");
					} else {
						// Registers the app on every click, then sends a SendAuth request with the
						// user-info scope. This class only sends the request and holds no handler
						// for the reply.
						api.registerApp("YOUR_WX_APP_ID");
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						api.sendReq(req);
					}
				}
			}
		});

		bt_weibo = (ImageButton) findViewById(R.id.bt_weibo);
		bt_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new AuthInfo and SsoHandler are built on each click; the handler field is what
				// onActivityResult checks to route the SSO result.
				mAuthInfo = new AuthInfo(bk_loginactivity.this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				mSsoHandler = new SsoHandler(bk_loginactivity.this, mAuthInfo);
				mSsoHandler.authorize(new AuthListener());
			}
		});
	}

	private void Login() {
		String login_et_number_value = login_et_number.getText().toString();
		String login_et_password_value = login_et_password.getText().toString();
		// Only exactly empty input is rejected, so a value such as " " counts as filled in and is
		// sent.
		if (login_et_number_value.equals("") || login_et_password_value.equals("")) {
			showShortToast("请填入账号密码");
		} else {
			loginUtil(login_et_number_value, login_et_password_value);
		}
	}

	private void loginUtil(String login_et_number_value, String login_et_password_value) {
		RequestParams params = new RequestParams();
		// The device ID serves as the session identifier for account login.
		params.put("sid", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		params.put("account", login_et_number_value);
		params.put("password", login_et_password_value);
		HttpUtil.post("site/loginByAccount", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("正在登录...");
				super.onStart();
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					// On success the steps run in this order: user, rate, targets, groups,
					// actions, then navigation. A missing key throws JSONException partway, so
					// earlier setters have already run while the screen stays open and only a
					// stack trace is printed.
					if (response.getInt("code") == 200) {
						Log.i("LOGIN", response + "");
						userSessionManager.setImei(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
						JSONObject userJsonObject = response.getJSONObject("data").getJSONObject("userInfo");
						User currentUser = gson.fromJson(userJsonObject.toString(), User.class);
						userSessionManager.setUser(currentUser);
						JSONObject userRateJsonObject = response.getJSONObject("data").getJSONObject("otherInfo");
						// otherInfo is parsed as a map from name to UserRate. If the "userRate"
						// key is absent, null is passed to setUserRate.
						mUserRate = gson.fromJson(userRateJsonObject.toString(), new TypeToken<Map<String, UserRate>>() {
						}.getType());
						UserRate userRate = mUserRate.get("userRate");
						userSessionManager.setUserRate(userRate);
						JSONArray targetJsonObject = response.getJSONObject("data").getJSONArray("targetList");
						Type TargetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {
						}.getType();
						ArrayList<ActionTargetGroup> targetList = gson.fromJson(targetJsonObject.toString(), TargetListType);
						// A null target list clears the stored targets through logoutTargetGroup.
						// The group list below has no such branch and is left unchanged when null.
						if (targetList != null) {
							targetGroupSessionManager.updateTargetList(targetList);
						} else {
							targetGroupSessionManager.logoutTargetGroup();
						}
						JSONArray groupArray = response.getJSONObject("data").getJSONArray("userGroupList");
						Type userGroupListType = new TypeToken<ArrayList<UserGroup>>() {
						}.getType();
						ArrayList<UserGroup> groupList = gson.fromJson(groupArray.toString(), userGroupListType);
						if (groupList != null) {
							userGroupSessionManager.updateGroupList(groupList);
						}
						JSONArray actionArray = response.getJSONObject("data").getJSONArray("actionList");
						Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {
						}.getType();
						ArrayList<ActionTarget> actionList = gson.fromJson(actionArray.toString(), actionListType);
						if (actionList != null) {
							actionGroupSessionManager.updateActionList(actionList);
						} else {
							actionGroupSessionManager.logoutActionGroup();
						}
						// setResult comes before finish so the calling activity receives the LOGIN
						// result when this screen closes.
						startActivity(MainActivity.class);
						setResult(Constants.ActivityResult.LOGIN);
						finish();
					} else if (response.getInt("code") == 102) {
						showShortToast("账号不存在");
					} else if (response.getInt("code") == 103) {
						showShortToast("密码错误");
					} else {
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				// This overload runs when the failure body parses as JSON; the overload below runs
				// when the body is plain text, and each shows a different toast.
				showShortToast("网络状态出现异常");
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.String responseString, java.lang.Throwable throwable) {
				showShortToast("服务器故障");
			}
		});
	}

	private void getUserInfo() {
		// Uses the QQ token that loginListener set on mTencent; the profile reply is delivered to
		// getUserInfoListener.
		mInfo = new UserInfo(getApplicationContext(), mTencent.getQQToken());
		mInfo.getUserInfo(getUserInfoListener);
	}

	private void initListener() {
		loginListener = new IUiListener() {
			@Override
			public void onComplete(Object response) {
				if (null == response) {
					showShortToast("返回为空，登录失败");
					return;
				}
				JSONObject jsonResponse = (JSONObject) response;
				// An empty JSON object is treated the same as a null reply.
				if (null != jsonResponse && jsonResponse.length() == 0) {
					showShortToast("返回为空，登录失败");
					return;
				}
				showShortToast("登录成功");
				try {
					// If any key is missing, the remaining fields keep their earlier values. The
					// token is applied only when all three are non-empty, but getUserInfo is
					// called either way.
					token = ((JSONObject) response).getString("access_token");
					expires = ((JSONObject) response).getString("expires_in");
					openId = ((JSONObject) response).getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(openId);
				}
				getUserInfo();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(UiError error) {
			}
		};
		// Registers the QQ user as a guest account, uploading the downloaded avatar
		getUserInfoListener = new IUiListener() {
			@Override
			public void onComplete(Object response) {
				try {
					RequestParams params = new RequestParams();
					// The QQ openId serves as both sid and uuid; the token is sent empty and
					// osType is fixed at "1".
					params.put("sid", openId);
					params.put("uuid", openId);
					params.put("osType", "1");
					params.put("token", "");
					params.put("name", ((JSONObject) response).getString("nickname"));
					// Runs the download synchronously inside this callback. The returned File is
					// ignored, and the photo is attached through the trueUrl field that
					// getHttpBitmap sets.
					getHttpBitmap(((JSONObject) response).getString("figureurl_qq_2"));
					if (trueUrl != null) {
						File trueFile = new File(trueUrl);
						try {
							// RequestParams.put with a File declares FileNotFoundException; if it
							// is thrown, registration continues without a photo.
							params.put("photo", trueFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					// openId is captured as a final argument here, so later changes to the field
					// do not alter the value stored by setImei.
					HttpUtil.post("site/guestRegist", params, newGuestRegisterCallback(openId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(UiError error) {
			}
		};
	}

	// Downloads the image synchronously and stores it as <openId>.jpg on external storage
	public File getHttpBitmap(String url) {
		// Replaces the calling thread's StrictMode policy with one that permits everything, so the
		// blocking network and disk work below is allowed on that thread. The policy stays in
		// place after this method returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Any status other than 200 returns null without writing a file or touching trueUrl;
			// IO errors also end in null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
				// Creates the external storage root only if it does not exist, before the JPEG is
				// written into it.
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				// The file name comes from the openId field, so the same user always overwrites
				// one file; openId "abc" gives <external storage>/abc.jpg.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + openId + ".jpg");
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				// Re-encodes the decoded bitmap as JPEG at quality 80, regardless of the format
				// the server sent.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				is.close();
				// Set only after the file is written and the streams are closed, so a path here
				// points to a completed image.
				trueUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + openId + ".jpg";
				return file;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shared by the QQ and Weibo paths. It stores the third-party id as the imei instead of the
	 * device ID and, unlike loginUtil, overrides no onFailure method, so a network failure only
	 * dismisses the loading dialog.
	 */
	private JsonHttpResponseHandler newGuestRegisterCallback(final String openId) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("正在登录...");
				super.onStart();
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						// Clears any previous session before the new user and lists are stored.
						userSessionManager.logout();
						userSessionManager.setImei(openId);
						JSONObject userJsonObject = response.getJSONObject("data").getJSONObject("userInfo");
						User currentUser = gson.fromJson(userJsonObject.toString(), User.class);
						userSessionManager.setUser(currentUser);
						JSONObject userRateJsonObject = response.getJSONObject("data").getJSONObject("otherInfo");
						mUserRate = gson.fromJson(userRateJsonObject.toString(), new TypeToken<Map<String, UserRate>>() {
						}.getType());
						UserRate userRate = mUserRate.get("userRate");
						userSessionManager.setUserRate(userRate);
						JSONArray targetJsonObject = response.getJSONObject("data").getJSONArray("targetList");
						Type TargetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {
						}.getType();
						ArrayList<ActionTargetGroup> targetList = gson.fromJson(targetJsonObject.toString(), TargetListType);
						if (targetList != null) {
							targetGroupSessionManager.updateTargetList(targetList);
						} else {
							targetGroupSessionManager.logoutTargetGroup();
						}
						JSONArray groupArray = response.getJSONObject("data").getJSONArray("userGroupList");
						Type userGroupListType = new TypeToken<ArrayList<UserGroup>>() {
						}.getType();
						ArrayList<UserGroup> groupList = gson.fromJson(groupArray.toString(), userGroupListType);
						if (groupList != null) {
							userGroupSessionManager.updateGroupList(groupList);
						}
						JSONArray actionArray = response.getJSONObject("data").getJSONArray("actionList");
						Type actionListType = new TypeToken<ArrayList<ActionTarget>>() {
						}.getType();
						ArrayList<ActionTarget> actionList = gson.fromJson(actionArray.toString(), actionListType);
						if (actionList != null) {
							actionGroupSessionManager.updateActionList(actionList);
						} else {
							actionGroupSessionManager.logoutActionGroup();
						}
						startActivity(MainActivity.class);
						setResult(Constants.ActivityResult.LOGIN);
						finish();
					} else if (response.getInt("code") == 1000) {
						showShortToast("用户名已注册");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Reads the token, expiry and uid from the Weibo bundle. Only when the token forms a valid
	 * session does it request the user's profile, passing the uid as a long. Cancellation and
	 * errors are ignored.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			mAccessToken = new Oauth2AccessToken(token, expires_in);
			if (mAccessToken.isSessionValid()) {
				UsersAPI usersAPI = new UsersAPI(bk_loginactivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
				usersAPI.show(Long.parseLong(uid), new SinaRequestListener());
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

		@Override
		public void onCancel() {
		}
	}

	// Registers the Weibo user as a guest account, uploading the downloaded avatar
	private class SinaRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				RequestParams params = new RequestParams();
				// Overwrites the shared openId with the Weibo id before getHttpBitmap runs,
				// because that method names the avatar file from this field.
				openId = jsonObject.getString("id");
				params.put("sid", jsonObject.getString("id"));
				params.put("uuid", jsonObject.getString("id"));
				params.put("osType", "1");
				params.put("token", "");
				params.put("name", jsonObject.getString("name"));
				getHttpBitmap(jsonObject.getString("profile_image_url"));
				if (trueUrl != null) {
					File trueFile = new File(trueUrl);
					try {
						params.put("photo", trueFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				HttpUtil.post("site/guestRegist", params, newGuestRegisterCallback(openId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Shows the exception's string form as a long toast; no registration is attempted.
			showLongToast("" + e);
		}
	}
}
