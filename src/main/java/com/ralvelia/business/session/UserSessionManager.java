/*
 * Stores the user session in a private SharedPreferences file: device id, token, login and guide
 * flags, the user and their rate as Gson JSON, a friend id list, and strings for the date, a
 * version and a hint. Every setter commits immediately through one editor created in the
 * constructor. logout first asks the action, target and user-group session managers to log out,
 * then wipes this file except for the has-login and guide flags, which it sets to true.
 */
package com.ralvelia.business.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserRate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class UserSessionManager {

	private static final String PREFER_NAME = "business_user_session";
	private static final String KEY_USER_IMEI = "key_user_imei";
	private static final String KEY_USER_TOKEN = "key_user_token";
	private static final String KEY_USER_HASLOGIN = "key_user_haslogin";
	private static final String KEY_USER_ISLOGIN = "key_user_islogin";
	private static final String KEY_USER_ALARM = "key_user_alram";
	private static final String KEY_USER_MAIN = "key_user_main";
	private static final String KEY_USER_RATE = "key_user_rate";
	private static final String KEY_USER_TODAY = "key_user_today";
	private static final String KEY_CONST_VERSION = "key_const_version";
	private static final String KEY_CONST_HINT = "key_const_hint";
	/**
	 * Public so other code can refer to the same preference key.
	 */
	public static final String RONGYUN_FRIEND_LIST = "rongyun_friend_list";
	// Shown when the user or the value is missing.
	private static final String DEFAULT_VALUE = "未命名";
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	private Context mContext;
	private int PRIVATE_MODE = Context.MODE_PRIVATE;
	private Gson mGson = new Gson();

	public UserSessionManager(Context context) {
		this.mContext = context;
		mPref = mContext.getSharedPreferences(PREFER_NAME,
				PRIVATE_MODE);
		// The editor is shared, so a commit from any setter also writes whatever is pending on it,
		// such as the clear queued in logout.
		mEditor = mPref.edit();

	}
	public void setConstVer(String constVer) {
		mEditor.putString(KEY_CONST_VERSION, constVer);
		mEditor.commit();
	}
	public String getConstVer() {
		return mPref.getString(KEY_CONST_VERSION, null);
	}
	public void setHint(String hint) {
		mEditor.putString(KEY_CONST_HINT, hint);
		mEditor.commit();
	}
	public String getHint() {
		return mPref.getString(KEY_CONST_HINT, null);
	}

	public void setImei(String mImei) {
		mEditor.putString(KEY_USER_IMEI, mImei);
		mEditor.commit();
	}

	public String getImei() {
		return mPref.getString(KEY_USER_IMEI, null);
	}

	public void setToken(String token) {
		mEditor.putString(KEY_USER_TOKEN, token);
		mEditor.commit();
		
	}

	public String getToken() {
		return mPref.getString(KEY_USER_TOKEN, null);
	}
	
	public void setFriendList(ArrayList<String> friendList){
		Gson gson = new Gson();

		// The explicit type token serializes the list as a JSON array of strings, for example
		// ["12","34"].
		mEditor.putString(RONGYUN_FRIEND_LIST, gson.toJson(friendList, new TypeToken<ArrayList<String>>() {}.getType()));

        mEditor.commit();

	}
	
	public ArrayList<String> getFriendList(){
		Gson gson = new Gson();
		String friendListContent = mPref.getString(RONGYUN_FRIEND_LIST, null);
		
		// Parses the JSON written by setFriendList back into a new list.
		return gson.fromJson(friendListContent.toString(), new TypeToken<ArrayList<String>>() {}.getType());
	}
	

	public void setIsLogin(boolean isLogin) {
		mEditor.putBoolean(KEY_USER_ISLOGIN, isLogin);
		mEditor.commit();
	}

	public boolean getIsLogin() {
		// Defaults to false, so a fresh install or a cleared file reads as logged out.
		return mPref.getBoolean(KEY_USER_ISLOGIN, false);
	}

	public void setHasLogin(boolean hasLogin) {
		mEditor.putBoolean(KEY_USER_HASLOGIN, hasLogin);
		mEditor.commit();
	}

	public boolean getHasLogin() {
		return mPref.getBoolean(KEY_USER_HASLOGIN, false);
	}

	public void setHasYindao(boolean hasYindao) {
		// The getter below uses the same literal key, so both must change together.
		mEditor.putBoolean("key_user_hasyindao", hasYindao);
		mEditor.commit();
	}

	public boolean getHasYindao() {
		return mPref.getBoolean("key_user_hasyindao", false);
	}

	public void setIsAlarm(boolean hasAlarm) {
		mEditor.putBoolean(KEY_USER_ALARM, hasAlarm);
		mEditor.commit();
	}

	public boolean getIsAlarm() {
		// Unlike the login flags, the alarm flag defaults to true.
		return mPref.getBoolean(KEY_USER_ALARM, true);
	}

	public void setToday(String date) {
		mEditor.putString(KEY_USER_TODAY, date);
		mEditor.commit();
	}

	public String getToday() {
		return mPref.getString(KEY_USER_TODAY, null);
	}

	public void setUser(User mUser) {
		// The whole user is stored as one JSON string; a User returned by getUser is a fresh copy,
		// so changes to it are kept only after passing it back here.
		String mUserContent = mGson.toJson(mUser, User.class);
		mEditor.putString(KEY_USER_MAIN, mUserContent);
		mEditor.commit();
	}

	public User getUser() {
		String mUserContent = mPref.getString(KEY_USER_MAIN, null);
		// Gson returns null for a null string, so this is null when no user was ever stored or
		// after logout.
		return mGson.fromJson(mUserContent, User.class);
	}

	/**
	 * Stores the user and marks the login, as the login routes do through setUser.
	 */
	public void createUserLoginSession(boolean hasUserProfile, User mUser) {
		setUser(mUser);
		setIsLogin(true);
	}

	public int getId() {
		User mUser = getUser();
		// Returns 0 when no user is stored.
		return mUser == null ? 0 : mUser.getId();
	}

	/**
	 * Re-reads and parses the stored user on every call.
	 */
	public String getPhone() {
		User mUser = getUser();
		if (mUser == null || mUser.getPhone() == null) {
			return DEFAULT_VALUE;
		}
		return mUser.getPhone();
	}

	public String getPhoto() {
		User mUser = getUser();
		if (mUser == null || mUser.getPhoto() == null) {
			return DEFAULT_VALUE;
		}
		return mUser.getPhoto();
	}

	/**
	 * The user whose profile is being viewed: the one found by the last search.
	 */
	public User getOtherUser() {
		// Returns a static field on BaseApplication; it is not written to this preferences file
		// and is not cleared by logout.
		return BaseApplication.searchUser;
	}

	public void setUserRate(UserRate mUserRate) {
		String mUserRateContent = mGson.toJson(mUserRate, UserRate.class);
		mEditor.putString(KEY_USER_RATE, mUserRateContent);
		mEditor.commit();
	}

	public UserRate getUserRate() {
		String mUserRateContent = mPref.getString(KEY_USER_RATE, null);
		return mGson.fromJson(mUserRateContent, UserRate.class);
	}

	public void logout() {
		// The other session managers are logged out before this file is wiped.
		BaseApplication.getActionGroupSessionManager().logoutActionGroup();
		BaseApplication.getTargetGroupSessionManager().logoutTargetGroup();
		BaseApplication.getGroupSessionManager().logoutUsergroup();
		// Android applies clear before any puts in the same commit, whatever the call order, so
		// the commit inside setHasLogin performs the wipe and keeps both flags; afterwards
		// getIsLogin is false, getUser is null and getId is 0.
		mEditor.clear();
		setHasLogin(true);
		setHasYindao(true);
		mEditor.commit();
	}

}
