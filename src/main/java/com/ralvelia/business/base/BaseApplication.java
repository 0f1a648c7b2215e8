/*
 * Sets up process-wide state when the app starts: it picks the server base URLs, creates the
 * session managers held in static fields, and initializes the image loader, the share SDKs, the
 * map SDK and the RongIM chat SDK. onCreate calls init, then initSession, and only after those the
 * SDK calls. That order matters because the SDK calls read getAppContext, which stays null until
 * initSession stores the application context. The rest of the app reaches this state through
 * static fields and getters, so these hold values only once onCreate has run in that process.
 * RongIM setup depends on the process name, so the main process and the push process do different
 * work.
 */
package com.ralvelia.business.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.MessageSessionManager;
import com.ralvelia.business.model.RequestFriend;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.Friend;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.rongyun.context.DemoContext;
import com.ralvelia.business.im.rongyun.RongCloudEvent;
import com.ralvelia.business.rongyun.message.ContactNotificationMessageProvider;
import com.ralvelia.business.rongyun.message.DeAgreedFriendRequestMessage;
import com.ralvelia.business.rongyun.message.DemoCommandNotificationMessage;
import com.ralvelia.business.session.SettingSessionManager;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.helper.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.ipc.RongExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

	/**
	 * Set in initSession; getAppContext returns null before that.
	 */
	private static Context context;

	public static IWXAPI api;

	/**
	 * Written only through setResHost; nothing at startup sets it.
	 */
	public static String restHost;
	
	public static UserSessionManager userSessionManager;
	public static UserGroupSessionManager groupSessionManager;
	public static TargetGroupSessionManager targetGroupSessionManager;
	public static ActionGroupSessionManager actionGroupSessionManager;
	public static MessageSessionManager messageSessionManager;
	public static AppManager appManager;
	public static SettingSessionManager settingSessionManager;

	public static List<User> userList;
	public static User searchUser;

	public static ArrayList<RequestFriend> requestFriendList;
	public static ArrayList<Friend> friendList;
	//设置是否开启服务器（是,否）
	private boolean isTrueServer = true;

	/**
	 * init rewrites this field in onCreate, and with isTrueServer true it assigns this same value
	 * again.
	 */
	public static String BASE_URL = "https://app-server.example/index.php/";
	public static String userPhotoUrl = "https://app-server.example/images/upload/user/";
	public static String userGroupPhotoUrl = "https://app-server.example/images/upload/userGroup/";
	public static String serverResource;

	public static boolean isTalk = true;

	public static Oauth2AccessToken mAccessToken = null;

	public static IWeiboShareAPI mWeiboShareAPI = null;
	// 判断是否登录
	public static boolean isLogin = false;

	public static float vercode = 2.0F;

	public static String marketName = "youyi";

	@Override
	public void onCreate() {
		super.onCreate();
		// init must run first so the base URLs are settled, and initSession must run before the
		// SDK calls below because they take getAppContext.
		init();
		initSession();

		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		api = WXAPIFactory.createWXAPI(getAppContext(),
				"YOUR_WEIXIN_APP_ID", true);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getAppContext(),
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// Uses the library's default configuration built from this application.
		ImageLoader.getInstance().init(config);
		SDKInitializer.initialize(getAppContext());

		String curProcessName = getCurProcessName(getAppContext());
		// Both the app's main process and the RongIM push process initialize RongIM; any other
		// process, or a null name, skips chat setup entirely.
		if ("com.ralvelia.business".equals(curProcessName)
				|| "io.rong.push".equals(curProcessName)) {

			/**
			 * IMKit SDK调用第一步 初始化
			 */
			RongIM.init(this);

			// Event listeners, the demo context, the crash handler and the custom message types
			// are set up only in the main process.
			if ("com.ralvelia.business".equals(curProcessName)) {

				/**
				 * 融云SDK事件监听处理
				 */
				Log.i("rongyunevent","rongyun");
				RongCloudEvent.init(this);

				Log.i("rongyunevent1","rongyun");
				DemoContext.init(this);

				Log.i("rongyunevent2","rongyun");
				// Replaces the default uncaught exception handler for every thread of this
				// process.
				Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));

				Log.i("rongyunevent3","rongyun");

                /*自定义 Message*/
				try {
					// A registration failure is only printed, so onCreate still completes and the
					// app runs without those message types.
					RongIM.registerMessageType(DemoCommandNotificationMessage.class);
					RongIM.registerMessageType(DeAgreedFriendRequestMessage.class);
					RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());
					Log.i("rongyunevent4","rongyun");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	private void init() {
		// isTrueServer starts true and nothing here changes it, so this first branch is the one
		// taken.
		if(isTrueServer){
			BASE_URL = "https://app-server.example/index.php/";
			userPhotoUrl = "https://app-server.example/images/upload/user/";
			userGroupPhotoUrl = "https://app-server.example/images/upload/userGroup/";
		} else {
			userPhotoUrl = "http://203.0.113.10/images/upload/user/";
			userGroupPhotoUrl = "http://203.0.113.10/images/upload/userGroup/";
			BASE_URL = "http://203.0.113.10:20005/index.php/";
		}
		// 服务器地址可由系统属性 business.server 指定（如 http://127.0.0.1:8080/）
		String server = System.getProperty("business.server");
		// When the property is set, it replaces all three URLs; its value is joined directly to
		// each path, so it must end with a slash.
		if (server != null) {
			BASE_URL = server + "index.php/";
			userPhotoUrl = server + "images/upload/user/";
			userGroupPhotoUrl = server + "images/upload/userGroup/";
		}
	}

	private void initSession() {
		// Stored before the managers are built, because each constructor below receives it through
		// getAppContext.
		context = getApplicationContext();

		userSessionManager = new UserSessionManager(getAppContext());
		groupSessionManager = new UserGroupSessionManager(getAppContext());
		targetGroupSessionManager = new TargetGroupSessionManager(
				getAppContext());
		actionGroupSessionManager = new ActionGroupSessionManager(
				getAppContext());
		messageSessionManager = new MessageSessionManager(getAppContext());
		settingSessionManager = new SettingSessionManager(getAppContext());
		appManager = new AppManager();
	}

	public static IWXAPI getIWXAPI() {
		return api;
	}

	public static Context getAppContext() {
		return BaseApplication.context;
	}

	/**
	 * Empty; calling it has no effect.
	 */
	public static void loginSession() {

	}

	public static UserSessionManager getUserSessionManager() {
		return userSessionManager;
	}

	public static UserGroupSessionManager getGroupSessionManager() {
		return groupSessionManager;
	}

	public static TargetGroupSessionManager getTargetGroupSessionManager() {
		return targetGroupSessionManager;
	}

	public static ActionGroupSessionManager getActionGroupSessionManager() {
		return actionGroupSessionManager;
	}

	public static MessageSessionManager getMessageSessionManager() {
		return messageSessionManager;
	}

	/**
	 * Only sets the static value; getResHost returns null until this has been called.
	 */
	public static void setResHost(String resHost){
		restHost = resHost;
	}

	public static String getResHost(){
		return restHost;
	}

	/**
	 * Finds this process's name by matching its pid against the running process list, and returns
	 * null when no entry matches.
	 */
	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;
			}
		}

		return null;
	}

}
