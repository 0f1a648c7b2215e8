/*
 * Runs start-up in order: a two-second fade of the splash image, an upgrade check, a check of the
 * const.json resource, then a jump to the next screen chosen by the saved login state. Each
 * network step moves on to the next on a non-200 code, a JSON error or a failed request. The chain
 * departs from this order only when the server reports a newer version, which leads to a prompt or
 * to the upgrade page. mHandler carries the update prompt's answer and the resource outcome back
 * into the chain. A daily reminder alarm is also scheduled at start when the session has alarms
 * on.
 */
package com.ralvelia.business.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.CheckUpdate;
import com.ralvelia.business.receiver.DayReceiver;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.dialog.CommonSelect;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.helper.ResourceUtil;
import com.ralvelia.business.util.net.DownUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseNetActivity {
	/**
	 * Both flags are read afresh in skip: hasLogin picks the first-run screen, and isLogin
	 * together with a stored user picks the main screen.
	 */
	private Boolean hasLogin;// 是否已经登录过

	private Boolean isLogin;// 是否响应登录成功

	private UserSessionManager mUserSessionManager;// 用户状态管理器

	private ImageView splash_img = null;

	/**
	 * Filled from the upgrade reply in check and read by appUpdate and by the ChooseYes branch.
	 */
	private CheckUpdate checkUpdate;// 检查升级类

	/**
	 * const.json is kept in this external storage folder; file is both the download target and the
	 * path initResource reads.
	 */
	String dir = Environment.getExternalStorageDirectory() + "/bangbangteam";
	String file = dir + "/const.json";

	/**
	 * Server version of const.json taken by checkResource; it becomes the session's const version
	 * only when initResource runs, and later starts compare against it.
	 */
	private String ConstVersion = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		init();
	}

	@Override
	protected void init() {
		mUserSessionManager = BaseApplication.getUserSessionManager();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Opens the upgrade URL in a viewer and ends the splash, so the start-up chain
				// stops here.
				case Constants.HandlerMsg.ChooseYes:
					Uri uri = Uri.parse(checkUpdate.upgradeUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					finish();
					break;
				// On success the file is read before skip leaves the screen; on failure start-up
				// moves on without reading it.
				case Constants.HandlerMsg.CheckResourceSueccess:
					initResource();
					showShortToast("加载资源成功...");
					skip();
					break;
				case Constants.HandlerMsg.CheckResourceFail:
					showShortToast("加载资源失败！！");
					skip();
					break;
				// Declining the optional update continues with the resource check, as when no
				// update exists.
				case Constants.HandlerMsg.ChooseNo:
					checkResource();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The alarm is scheduled before the animation starts and does not depend on the network
		// steps.
		initPushService();
		initView();
	}

	@Override
	protected void initView() {
		splash_img = (ImageView) findViewById(R.id.splash_img);
		// Opacity goes from 0.3 to full over 2000 ms, and the upgrade check is started from the
		// listener only when the fade ends.
		AlphaAnimation anima = new AlphaAnimation(0.3f, 1.0f);
		anima.setDuration(2000);
		splash_img.startAnimation(anima);
		anima.setAnimationListener(new AnimationImpl());
	}

	private void initPushService() {
		if (mUserSessionManager.getIsAlarm()) {
			initDayRemind();
		}
	}

	private void initDayRemind() {
		// INTERVAL is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
		int INTERVAL = 24 * 60 * 60 * 1000;
		Intent intent = new Intent(this, DayReceiver.class);
		// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so an alarm set on a
		// previous start is superseded rather than joined by a second one.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 17);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 今天 17:00 已过则从明天开始提醒
		if (calendar.getTime().getTime() < DateUtil.getNowDate().getTime()) {
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis() + INTERVAL,
					INTERVAL, sender);
		} else {
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), INTERVAL, sender);
		}
		// Kept true, so initPushService reschedules the alarm on every start.
		mUserSessionManager.setIsAlarm(true);
	}

	// 加载资源
	private void initResource() {
		// The three reads act as presence checks: getString throws when a key is missing, which
		// skips setHint; an unreadable file or bad JSON lands in the same catch.
		String constJson = ResourceUtil.readLocalJson(this, file);
		try {
			JSONObject jsonObject = new JSONObject(constJson);
			jsonObject.getString("userPhotoUrl");
			jsonObject.getString("userGroupPhotoUrl");
			jsonObject.getString("serviceText");
			mUserSessionManager.setHint(jsonObject.getString("serviceText"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the hint was set, so the next checkResource compares against this
		// ConstVersion.
		mUserSessionManager.setConstVer(ConstVersion);
	}

	// 检查升级
	private void check() {
		RequestParams params = new RequestParams();
		// The session's id is sent as sid when present, otherwise the telephony device id.
		if (mUserSessionManager.getImei() != null) {
			params.put("sid", mUserSessionManager.getImei());
		} else {
			params.put("sid",
					((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
							.getDeviceId());
		}

		params.put("osType", 1);
		// The installed version goes out as a float, and the reply's serverVer is compared with
		// the same BaseApplication.vercode.
		params.put("clientVer", Float.valueOf(BaseApplication.vercode));

		HttpUtil.post("site/checkUpgrade", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("MAIN", response + "");
						Gson gson = new Gson();
						try {
							if (response.getInt("code") == 200) {
								JSONObject checkUpdateObject = response
										.getJSONObject("data");
								checkUpdate = gson.fromJson(
										checkUpdateObject.toString(),
										CheckUpdate.class);
								// For example vercode 3 against serverVer 4 goes to appUpdate; an
								// equal or higher local version goes straight to the resource
								// check.
								if (BaseApplication.vercode < checkUpdate.serverVer) {
									appUpdate();
								} else {
									checkResource();
								}
							} else {
								checkResource();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							checkResource();
						}
					}

					// A failed upgrade check does not hold up the start.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						checkResource();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						checkResource();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	private void appUpdate() {
		// forceUpgrade 0 shows a prompt built with mHandler, whose ChooseYes and ChooseNo branches
		// continue the chain; 1 opens the upgrade URL at once; any other value leaves the splash
		// where it is.
		if (checkUpdate.forceUpgrade == 0) {
			CommonSelect commonSelect = new CommonSelect(this, mHandler);
			commonSelect.setTitle("是否更新?");
			commonSelect.toShow();
		} else if (checkUpdate.forceUpgrade == 1) {
			Uri uri = Uri.parse(checkUpdate.upgradeUrl);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			finish();
		}
	}

	private void checkResource() {
		RequestParams params = new RequestParams();
		if (mUserSessionManager.getImei() != null) {
			params.put("sid", mUserSessionManager.getImei());
		} else {
			params.put("sid",
					((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
							.getDeviceId());
		}
		params.put("osType", 1);

		HttpUtil.post("site/checkResource", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getInt("code") == 200) {
								// resHost is kept on BaseApplication, and const.json is appended
								// to it directly to form the download URL.
								BaseApplication.serverResource = response
										.getJSONObject("data").getString(
												"resHost");
								// getJSONObject and getString throw when data, resourceList or the
								// const.json entry is missing, and the catch turns that into skip.
								ConstVersion = response.getJSONObject("data")
										.getJSONObject("resourceList")
										.getString("const.json");
								// A download starts when no const version is stored yet or when
								// the stored one differs from ConstVersion; an equal version goes
								// straight to skip. In the download cases skip is not called here,
								// and the outcome reaches mHandler instead.
								if (BaseApplication.getUserSessionManager()
										.getConstVer() == null) {
									new DownUtil().down(SplashActivity.this,
											BaseApplication.serverResource
													+ "const.json", mHandler,
											dir, file);
								} else if (!BaseApplication
										.getUserSessionManager().getConstVer()
										.equals(ConstVersion)) {
									new DownUtil().down(SplashActivity.this,
											BaseApplication.serverResource
													+ "const.json", mHandler,
											dir, file);
								} else {
									skip();
								}
							} else {
								skip();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							skip();
						}
					}

					// A failed resource check goes on with the files already here.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						skip();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						skip();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	// 跳转
	private void skip() {

		// Never logged in goes to FirstActivity; logged in before with isLogin set and a stored
		// user goes to MainActivity; any other logged-in state goes to WelcomeActivity. The splash
		// finishes in every case.
		hasLogin = mUserSessionManager.getHasLogin();
		isLogin = mUserSessionManager.getIsLogin();

		if (hasLogin) {
			if (isLogin && mUserSessionManager.getUser() != null) {
				startActivity(MainActivity.class);
			} else {
				startActivity(WelcomeActivity.class);
			}
			finish();
		} else {
			startActivity(FirstActivity.class);
			finish();
		}
	}

	/**
	 * 实现动画的接口
	 */
	private class AnimationImpl implements Animation.AnimationListener {

		/**
		 * The splash picture is put in place as the background when the fade begins.
		 */
		public void onAnimationStart(Animation animation) {
			splash_img.setBackgroundResource(R.drawable.splash_img);
		}

		public void onAnimationEnd(Animation animation) {
			check();
		}

		public void onAnimationRepeat(Animation animation) {

		}

	}
}
