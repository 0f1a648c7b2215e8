/*
 * Signs a user in through the Tencent QQ SDK, turns the QQ profile into a guest registration on
 * the app's own server, and shares a screenshot of the current screen to QQ. qqLogin builds two
 * listeners and starts the SDK login. loginListener stores the returned token and openId on the
 * shared Tencent instance, then asks for the profile through getUserInfoListener. That listener
 * downloads the avatar on a worker thread with getHttpBitmap, which records the saved path in
 * trueUrl, and then posts the registration back to the callback thread. The mContext passed in
 * must be an Activity, because it is cast for login, navigation and screenshots.
 */
package com.ralvelia.business.share.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvelia.business.activity.MainActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.ui.view.dialog.Loading;
import com.ralvelia.business.util.image.BitmapUtil;
import com.ralvelia.business.util.net.HttpUpdateSession;
import com.ralvelia.business.util.net.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareQQ {

	/**
	 * Created once at class load with the application context and shared by every instance; the
	 * login state set by loginListener is kept here.
	 */
	public static Tencent mTencent = Tencent
			.createInstance("YOUR_QQ_APP_ID", BaseApplication.getAppContext());

	private IUiListener getUserInfoListener;
	private Loading myLoadingDialog;
	private String token = null;
	private String expires = null;
	private String openId = null;
	/**
	 * Static, so each qqLogin call replaces the listener for all instances.
	 */
	public static IUiListener loginListener;

	public void qqLogin(final Context mContext) {
		myLoadingDialog = new Loading(mContext);
		getUserInfoListener = new IUiListener() {

			@Override
			public void onError(UiError arg0) {
			}

			// The Handler is created before the worker thread starts, so it binds to the looper of
			// the thread that delivers this callback; the download runs off that thread and the
			// upload is posted back to it.
			@Override
			public void onComplete(final Object formObj) {
				// 头像在后台线程下载，注册请求回到界面线程发出
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							RequestParams params = new RequestParams();
							// openId comes from loginListener, which must have run first; it is
							// sent as both sid and uuid.
							params.put("sid", openId);
							params.put("uuid", openId);
							params.put("osType", "1");
							params.put("token", "");
							params.put("name", ((JSONObject) formObj).getString("nickname"));
							params.put("marketname", BaseApplication.marketName);
							// Blocking download. On success it sets the trueUrl field to the saved
							// path; on failure it leaves trueUrl as it was, and registration goes
							// ahead with or without a photo.
							getHttpBitmap(((JSONObject) formObj).getString("figureurl_qq_2"));
							// 头像下载失败时不带头像注册
							if (trueUrl != null) {
								File trueFile = new File(trueUrl);
								try {
									params.put("photo", trueFile);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
							// 请求QQguestRegist
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Code 200 clears the old local session, stores openId through
									// setImei, passes the response to changeSession, opens
									// MainActivity and finishes the login screen with result
									// LOGIN. Code 1000 only shows a toast, and other codes do
									// nothing.
									HttpUtil.post("site/guestRegist", params,
											new JsonHttpResponseHandler() {

												@Override
												public void onSuccess(int statusCode,
														Header[] headers, JSONObject response) {

													try {
														if (response.getInt("code") == 200) { 
															BaseApplication.getUserSessionManager().logout();
															BaseApplication.getUserSessionManager().setImei(openId);
															// 登陆成功
															HttpUpdateSession
																	.changeSession(response);
															Intent intent = new Intent(
																	mContext,
																	MainActivity.class);
															((Activity) mContext)
																	.startActivity(intent);
															((Activity) mContext)
																	.setResult(Constants.ActivityResult.LOGIN);
															((Activity) mContext).finish();
														} else if (response.getInt("code") == 1000) {
															// 用户名已注册
															Toast.makeText(mContext, "用户名已注册",
																	Toast.LENGTH_SHORT).show();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onStart() {
													// The loading dialog is shown for the length of the
													// request and dismissed in onFinish, which runs
													// after both success and failure.
													myLoadingDialog.setText("正在登录...");
													myLoadingDialog.show();
													super.onStart();
												}

												@Override
												public void onFinish() {
													myLoadingDialog.dismiss();
													super.onFinish();
												}

											});
								}
							});
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				}).start();
			}

			@Override
			public void onCancel() {
			}

		};

		loginListener = new IUiListener() {
			// 登陆成功后的回调方法

			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(Object object) {
				// A null result and an empty JSON object both count as failure, and both stop
				// before any profile request.
				if (null == object) {
					Toast.makeText(mContext, "返回为空，登录失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				JSONObject jsonResponse = (JSONObject) object;
				if (null != jsonResponse && jsonResponse.length() == 0) {
					Toast.makeText(mContext, "返回为空，登录失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				try {
					// If a key is missing, the JSONException is only logged, and token, expires or
					// openId keep whatever value this instance held before (null at first).
					token = ((JSONObject) object)
							.getString("access_token");
					expires = ((JSONObject) object)
							.getString("expires_in");
					openId = ((JSONObject) object)
							.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The token and openId are set on mTencent only when all three values are
				// non-empty; the profile request below runs either way, using whatever token
				// mTencent already holds.
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
						&& !TextUtils.isEmpty(openId)) {
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(openId);
				}

				UserInfo mInfo = new UserInfo(BaseApplication.getAppContext(),
						mTencent.getQQToken());
				mInfo.getUserInfo(getUserInfoListener);
			}

			@Override
			public void onCancel() {
			}
		};

		// A still-valid session is logged out first, so every call goes through a new login that
		// reports to loginListener.
		if (!mTencent.isSessionValid()) {
			mTencent.login((Activity) mContext, "all", loginListener);
		} else {
			mTencent.logout(mContext);
			mTencent.login((Activity) mContext, "all", loginListener);

		}

	}

	/**
	 * Set only by getHttpBitmap after a successful save, and never cleared here.
	 */
	String trueUrl = null;

	// 下载QQ头像并保存到本地
	public File getHttpBitmap(String url) {
		// Allows network and disk access on the calling thread, downloads the image, saves it as
		// <openId>.jpg in the external storage root and returns that file. It returns null on a
		// non-200 status, an image that cannot be decoded, or an I/O error, and in those cases
		// trueUrl is not updated.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Bitmap bitmap = null;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();

				// 以上是取图片的固定写法，以下保存到本地
				bitmap = BitmapFactory.decodeStream(is);
				// Closes the stream before returning when the body does not decode as an image.
				if (bitmap == null) {
					is.close();
					return null;
				}
				// dirFile is the external storage root itself; it is created only if it is
				// missing.
				File dirFile = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath());
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				File f = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + openId + ".jpg");
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(f));
				// JPEG at quality 80 out of 100; an existing file with the same openId name is
				// overwritten.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				is.close();
				// The same path as f, kept as a string for the registration upload.
				trueUrl = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + openId + ".jpg";
				return f;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shares a screenshot of the activity's window plus a link to QQ. pictureName is replaced by
	 * the return value of BitmapUtil.saveMyBitmap, which becomes imageUrl.
	 */
	public void qqShare(final Context mContext, String text, String pictureName) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "邦邦团队");
		params.putString("summary", text);
		params.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.ralvelia.business");//APP下载地址

		Bitmap dbm = BitmapUtil.getViewBitmap(((Activity) mContext).getWindow().getDecorView());
		pictureName = BitmapUtil.saveMyBitmap(pictureName,dbm);
		params.putString("imageUrl", pictureName);
		params.putString("appName", "邦邦团队");
		
		// Posting to the current thread's queue delays the share until the current message has
		// finished; the listener ignores completion, error and cancel.
		new Handler().post(new Runnable() {
			@Override  
			public void run() {
				mTencent.shareToQQ((Activity) mContext, params,
						new IUiListener() {
							@Override
							public void onComplete(Object response) {
							}
							
							@Override
							public void onError(UiError e) {
							}
							
							@Override
							public void onCancel() {
							}
						});
		}
		});

	}

}
