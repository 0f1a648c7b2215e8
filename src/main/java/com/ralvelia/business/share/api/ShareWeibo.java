/*
 * Signs in with a Weibo account and shares to Weibo. weiboLogin authorises through the SDK, keeps
 * the token in BaseApplication, and fetches the user's profile. guestRegist then downloads the
 * avatar on a background thread and posts a guest registration back to the calling thread; on
 * success it resets the local session, stores the server session and opens the main screen.
 * weiboShare reuses a valid token or authorises first, and sendWeibo then sends text, a window
 * screenshot and a link card. Authorisation completes only if the activity's results reach the
 * static mSsoHandler.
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
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.utils.Utility;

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

/**
 * 微博登录与分享
 */
public class ShareWeibo {

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";
	private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

	/**
	 * 授权结果由 LoginActivity.onActivityResult 转交给它
	 */
	public static SsoHandler mSsoHandler;

	/**
	 * Created in weiboLogin and used by the registration request, so guestRegist relies on
	 * weiboLogin having run first on this object.
	 */
	private Loading myLoadingDialog;
	/**
	 * Filled from the authorisation result. It is used both for the profile request and as the
	 * avatar file name.
	 */
	private String uid = null;
	/**
	 * Set by getHttpBitmap only after the avatar is saved. While it is null, the registration is
	 * sent without a photo.
	 */
	String trueUrl = null;

	public void weiboLogin(final Activity mContext) {
		myLoadingDialog = new Loading(mContext);
		AuthInfo authInfo = new AuthInfo(mContext, APP_KEY, REDIRECT_URL, SCOPE);
		// Stored in the static field before authorize, so the login activity can hand the SSO
		// result to it from onActivityResult.
		mSsoHandler = new SsoHandler(mContext, authInfo);
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				uid = values.getString("uid");
				Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
				// Only a valid token leads on to the profile request; otherwise a failure toast
				// ends the login.
				if (accessToken.isSessionValid()) {
					// 保存令牌，之后分享时无需再次授权
					BaseApplication.mAccessToken = accessToken;
					UsersAPI usersAPI = new UsersAPI(mContext, APP_KEY, accessToken);
					// The uid arrives as text and is parsed to a long for this call. The raw
					// profile JSON in the response is what guestRegist reads id, name and
					// profile_image_url from.
					usersAPI.show(Long.parseLong(uid), new RequestListener() {

						@Override
						public void onComplete(String response) {
							guestRegist(mContext, response);
						}

						@Override
						public void onWeiboException(WeiboException e) {
							Toast.makeText(mContext, "获取微博用户信息失败", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(mContext, "微博授权失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(mContext, "微博授权失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 以微博账号注册（登录）游客账户，头像为下载的微博头像
	 */
	private void guestRegist(final Activity mContext, final String response) {
		// 头像在后台线程下载，注册请求回到界面线程发出
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The Weibo id serves as sid and uuid here, and it is later stored as the
					// session's imei.
					final String weiboId = jsonObject.getString("id");
					RequestParams params = new RequestParams();
					params.put("sid", weiboId);
					params.put("uuid", weiboId);
					params.put("osType", "1");
					params.put("token", "");
					params.put("name", jsonObject.getString("name"));
					params.put("marketname", BaseApplication.marketName);
					// Runs synchronously on this background thread. The only effect used here is
					// that it sets trueUrl.
					getHttpBitmap(jsonObject.getString("profile_image_url"));
					if (trueUrl != null) {
						try {
							// A FileNotFoundException only drops the photo; the registration still
							// goes ahead.
							params.put("photo", new File(trueUrl));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							HttpUtil.post("site/guestRegist", params, new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									try {
										// Code 200 is success and code 1000 shows a toast. Any
										// other code shows nothing.
										if (response.getInt("code") == 200) {
											// The old session is cleared first, then the Weibo id
											// and the server's session are stored, in that order.
											BaseApplication.getUserSessionManager().logout();
											BaseApplication.getUserSessionManager().setImei(weiboId);
											// 登陆成功
											HttpUpdateSession.changeSession(response);
											mContext.startActivity(new Intent(mContext, MainActivity.class));
											// Sets a result on the activity passed to weiboLogin
											// and finishes it, while MainActivity starts on top.
											mContext.setResult(Constants.ActivityResult.LOGIN);
											mContext.finish();
										} else if (response.getInt("code") == 1000) {
											// 用户名已注册
											Toast.makeText(mContext, "用户名已注册", Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onStart() {
									// onStart and onFinish bracket the request, so the dialog
									// hides after success and failure alike.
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
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 下载微博头像并保存到本地
	public File getHttpBitmap(String url) {
		// Relaxes StrictMode on the calling thread so that the blocking request below is not
		// flagged by a thread policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Any status other than 200, or a body that does not decode as an image, returns null
			// and leaves trueUrl as it was.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				if (bitmap == null) {
					return null;
				}
				File dirFile = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath());
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				// Named after the Weibo uid, so a later login with the same account writes to the
				// same file.
				File f = new File(dirFile.getAbsolutePath() + "/" + uid + ".jpg");
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(f));
				// Re-encoded as JPEG at quality 80, whatever the source format was.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				// Set only after the file is fully written and closed.
				trueUrl = f.getAbsolutePath();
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
	 * 分享到微博：文字 + 当前界面截图 + 应用下载页。没有令牌时先授权
	 */
	public void weiboShare(final Context mContext, final String text) {
		final AuthInfo authInfo = new AuthInfo(mContext, APP_KEY, REDIRECT_URL, SCOPE);
		// A missing or expired token triggers authorisation first, and sending then happens in its
		// callback. Otherwise the message is sent straight away.
		if (BaseApplication.mAccessToken == null || !BaseApplication.mAccessToken.isSessionValid()) {
			// The context must be an Activity. The new handler replaces any handler left in the
			// static field from login.
			mSsoHandler = new SsoHandler((Activity) mContext, authInfo);
			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onComplete(Bundle values) {
					// The new token replaces the shared one, so later shares skip authorisation
					// while it stays valid.
					BaseApplication.mAccessToken = new Oauth2AccessToken(
							values.getString("access_token"), values.getString("expires_in"));
					sendWeibo(mContext, authInfo, text);
				}

				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(mContext, "微博授权失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
				}
			});
		} else {
			sendWeibo(mContext, authInfo, text);
		}
	}

	private void sendWeibo(Context mContext, AuthInfo authInfo, String text) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// 文字
		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;
		// 截图
		Bitmap bitmap = BitmapUtil.saveMyBitmapMini(null,
				BitmapUtil.getViewBitmap(((Activity) mContext).getWindow().getDecorView()));
		if (bitmap != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			weiboMessage.imageObject = imageObject;
		}
		// 应用下载页
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID is generated for each share to identify the link object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "";
		mediaObject.description = "";
		// The same screenshot doubles as the link card's thumbnail.
		if (bitmap != null) {
			mediaObject.setThumbImage(bitmap);
		}
		mediaObject.actionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ralvelia.business";
		mediaObject.defaultText = "";
		weiboMessage.mediaObject = mediaObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id for this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// Needs mWeiboShareAPI to be set up in BaseApplication. mAccessToken is non-null here
		// because both branches of weiboShare set or check it first. The listener ignores every
		// outcome.
		BaseApplication.mWeiboShareAPI.sendRequest((Activity) mContext, request, authInfo,
				BaseApplication.mAccessToken.getToken(), new WeiboAuthListener() {

					@Override
					public void onComplete(Bundle bundle) {
					}

					@Override
					public void onWeiboException(WeiboException e) {
					}

					@Override
					public void onCancel() {
					}
				});
	}
}
