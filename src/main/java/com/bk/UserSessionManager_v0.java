/*
 * Keeps the logged-in user's session in one private SharedPreferences file: login and profile
 * flags, the user's fields written one key each, a guest device record, first-run flags, a pair of
 * saved JSON strings, imei and time values, and the friend and friend-request lists stored as Gson
 * JSON. Every instance opens the same file and reuses one Editor, and each setter commits right
 * away, so a value written through one instance is read by any other. Getters read straight from
 * the file and fall back to fixed defaults when a key is missing, and logoutUser wipes the whole
 * file.
 */
package com.bk;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvelia.business.model.Device;
import com.ralvelia.business.model.RequestFriend;
import com.ralvelia.business.model.net.Friend;
import com.ralvelia.business.model.net.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserSessionManager_v0 {
	public static final String KEY_CONST_MAD = "all_const_mad";

	public static final String KEY_CONST_JSON = "all_const_json";

	// Sharedpreferences file name
	private static final String PREFER_NAME = "business_user_session";

	/**
	 * Static, so one value is shared by every instance in the process; it is set only when
	 * createUserLoginSession runs and is not loaded back from the file.
	 */
	private static User currentUser = null;

	// All Shared Preferences Keys
	private static final String IS_USER_LOGIN = "is_user_login";

	private static final String HAS_USER_PROFILE = "has_user_profile";

	public static final String IS_GUEST_LOGIN = "";

	/**
	 * Held in memory only and per instance, so it is never saved and a new manager starts with an
	 * empty User.
	 */
	private User otherUser = new User();// 这个是每次点击的人的模型

	Gson gson = new Gson();

	// SharedPreferences file mode
	int PRIVATE_MODE = 0;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref
	SharedPreferences pref;

	public static final String KEY_GUEST_UUID = "uuid";

	public static final String KEY_GUEST_OSTYPE = "osType";

	public static final String KEY_GUEST_TOKEN = "token";

	public static final String KEY_GUEST_LASTUSERID = "lastUserId";

	/**
	 * Same string as KEY_USER_UPDATETIME; recordTime, photo, name, cityId and phone also match
	 * their user keys, so guest and user values share one entry and whichever was written last is
	 * read back.
	 */
	public static final String KEY_GUEST_UPDATETIME = "updateTime";

	public static final String KEY_GUEST_RECORDTIME = "recordTime";

	// User projection
	public static final String KEY_USER_ID = "id";

	public static final String KEY_USER_ACCOUNT = "account";

	public static final String KEY_USER_PASSWORD = "password";

	public static final String KEY_USER_NAME = "name";

	public static final String KEY_GUEST_CITY_ID = "cityId";

	public static final String KEY_USER_PHONE = "phone";

	public static final String KEY_GUEST_PHONE = "phone";

	public static final String KEY_USER_CITYID = "cityId";

	public static final String KEY_USER_PHOTO = "photo";

	public static final String KEY_USER_LEVEL = "level";

	public static final String KEY_USER_ACTIONPOINT = "actionPoint";

	public static final String KEY_USER_ACTIONGOLD = "actionGold";

	public static final String KEY_USER_UPDATETIME = "updateTime";

	public static final String KEY_USER_RECORDTIME = "recordTime";

	public static final String KEY_GUEST_PHOTO = "photo";

	public static final String KEY_USER_ALLREQUEST = "all_request_request";

	public static final String KEY_USER_ALLFRIEND = "all_request_friend";

	public static final String KEY_USER_ISFRIST1 = "isFirst1";

	public static final String KEY_USER_ISFRIST2 = "isFirst2";

	public static final String KEY_GUEST_NAME = "name";

	public static final String KEY_USER_ORIGEN_ACCOUNT = "orgin_account";

	public static final String KEY_USER_ORIGEN_PASSWORD = "orgin_password";

	public static final String KEY_USER_IMEI = "imei";

	public static final String KEY_USER_TIME = "Time";

	/**
	 * 需要保存的所有好友列表
	 */
	private List<RequestFriend> requestFriendList;
	/**
	 * Captured in the constructor from an anonymous TypeToken subclass so Gson can rebuild each
	 * JSON element as a RequestFriend rather than a generic map.
	 */
	private Type requestFriendListType;

	private List<Friend> friendList;
	private Type friendListType;

	/**
	 * Opens the file and creates the single Editor that every setter reuses; the lists start empty
	 * in memory, but the list getters below read the file, not these fields.
	 */
	public UserSessionManager_v0(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
		editor = pref.edit();

		// 仅仅在初始化后该对象才有值
		requestFriendList = new ArrayList<RequestFriend>();
		requestFriendListType = new TypeToken<ArrayList<RequestFriend>>() {
		}.getType();

		friendList = new ArrayList<Friend>();
		friendListType = new TypeToken<ArrayList<Friend>>() {
		}.getType();
	}

	public void setIsFirst1(boolean isFirst) {
		editor.putBoolean(KEY_USER_ISFRIST1, isFirst);
		// commit writes synchronously on the calling thread, so the flag is stored before this
		// returns.
		editor.commit();
	}

	public void setIsFirst2(boolean isFirst) {
		editor.putBoolean(KEY_USER_ISFRIST2, isFirst);
		editor.commit();
	}

	/**
	 * Returns false until setIsFirst1 has stored a value, and again after logoutUser clears the
	 * file.
	 */
	public boolean getIsFirst1() {
		return pref.getBoolean(KEY_USER_ISFRIST1, false);
	}

	public boolean getIsFirst2() {
		return pref.getBoolean(KEY_USER_ISFRIST2, false);
	}

	/**
	 * Both strings go into one commit, so getConstJson and getMadJson come from the same save.
	 */
	public void setConstJson(String json, String mad) {
		editor.putString(KEY_CONST_JSON, json);
		editor.putString(KEY_CONST_MAD, mad);
		editor.commit();
	}

	public String getConstJson() {
		// Returns the literal "default", not null, when nothing was saved; getMadJson and the
		// original account and password getters do the same.
		return pref.getString(KEY_CONST_JSON, "default");
	}

	public String getMadJson() {
		return pref.getString(KEY_CONST_MAD, "default");
	}

	public void setUserTime(String time) {
		editor.putString(KEY_USER_TIME, time);
		editor.commit();
	}

	public String getUserTime() {
		// Returns null when unset, unlike the user getters that return a placeholder.
		return pref.getString(KEY_USER_TIME, null);
	}

	public void setImei(String imei) {
		editor.putString(KEY_USER_IMEI, imei);
		editor.commit();
	}

	public String getImei() {
		return pref.getString(KEY_USER_IMEI, null);
	}

	/**
	 * Create guest login session
	 * */
	public void createGuestLoginSession(Device object) {

		String jsonObject = gson.toJson(object, Device.class);
		// Storing login value as TRUE
		editor.putBoolean(IS_GUEST_LOGIN, true);

		editor.putString(KEY_GUEST_UUID, object.getUuid());
		// Device fields map one to one onto keys; osType and lastUserId go in as ints, the rest as
		// strings, all written by the single commit below.
		editor.putInt(KEY_GUEST_OSTYPE, object.getOsType());
		editor.putString(KEY_GUEST_TOKEN, object.getToken());
		editor.putInt(KEY_GUEST_LASTUSERID, object.getLastUserId());
		editor.putString(KEY_GUEST_UPDATETIME, object.getUpdateTime());
		editor.putString(KEY_GUEST_RECORDTIME, object.getRecordTime());
		editor.commit();
	}

	/**
	 * Create login session
	 * */
	public void createUserLoginSession(boolean hasUserProfile, User object) {

		String jsonObject = gson.toJson(object, User.class);
		// Storing login value as TRUE
		editor.putBoolean(IS_USER_LOGIN, true);
		// The profile flag is stored beside the user fields; getUserProfile reads it back and
		// returns false if no login was ever saved.
		editor.putBoolean(HAS_USER_PROFILE, hasUserProfile);

		// Storing user data in pref
		editor.putInt(KEY_USER_ID, object.getId());
		editor.putString(KEY_USER_ACCOUNT, object.getAccount());
		editor.putString(KEY_USER_PASSWORD, object.getPassword());
		editor.putString(KEY_USER_NAME, object.getName());
		editor.putString(KEY_USER_PHONE, object.getPhone());
		// cityId is saved as the User's String value; getCityId parses it to an int.
		editor.putString(KEY_USER_CITYID, object.getCityId());
		editor.putString(KEY_USER_PHOTO, object.getPhoto());
		editor.putInt(KEY_USER_LEVEL, object.getLevel());
		editor.putInt(KEY_USER_ACTIONPOINT, object.getActionPoint());
		editor.putInt(KEY_USER_ACTIONGOLD, object.getActionGold());
		editor.putString(KEY_USER_UPDATETIME, object.getUpdateTime());
		editor.putString(KEY_USER_RECORDTIME, object.getRecordTime());

		// Keeps a reference to the passed object itself in the static field, so later changes to
		// that User are seen through it.
		currentUser = object;

		// commit changes
		editor.commit();
	}

	/**
	 * Update login session
	 * */
	public void updateUserSession(String name, String phone, String photo) {
		// Storing name, phone and photo in pref
		editor.putString(KEY_USER_NAME, name);
		editor.putString(KEY_USER_PHONE, phone);
		editor.putString(KEY_USER_PHOTO, photo);
		// commit changes
		editor.commit();
	}

	/**
	 * Logout user function
	 * */
	public void logoutUser() {

		// Clearing all data from Shared Preferences
		editor.clear();
		// clear plus commit removes every key in this file, not only the user fields: first-run
		// flags, the saved JSON pair, imei, time, original account and password, the guest record
		// and both friend lists go too. The in-memory lists, otherUser and the static currentUser
		// are not touched.
		editor.commit();

	}

	public void setUserProfile() {
	}

	// set get function
	public void setOrginAccount(String orginAccount) {
		editor.putString(KEY_USER_ORIGEN_ACCOUNT, orginAccount);
		editor.commit();
	}

	public void setOriginPassword(String originPassword) {
		editor.putString(KEY_USER_ORIGEN_PASSWORD, originPassword);
		editor.commit();
	}

	public String getOrignAccount() {
		return pref.getString(KEY_USER_ORIGEN_ACCOUNT, "default");
	}

	public String getOriginPassword() {
		return pref.getString(KEY_USER_ORIGEN_PASSWORD, "default");
	}

	// set get function
	public void setName(String name) {
		editor.putString(KEY_USER_NAME, name);
		editor.commit();
	}

	public void setPhoto(String photo) {
		editor.putString(KEY_USER_PHOTO, photo);
		editor.commit();
	}

	public void setLevel(int level) {
		editor.putInt(KEY_USER_LEVEL, level);
		editor.commit();
	}

	public void setActionPoint(int actionPoint) {
		editor.putInt(KEY_USER_ACTIONPOINT, actionPoint);
		editor.commit();
	}

	public void setIsLogin(boolean isLogin) {

		editor.putBoolean(IS_USER_LOGIN, isLogin);

		editor.commit();
	}

	public void setPhone(String phone) {
		editor.putString(KEY_USER_PHONE, phone);

		editor.commit();
	}

	// get function

	public Boolean getIsLogin() {
		// Returns false until a login or setIsLogin(true) has been stored.
		return pref.getBoolean(IS_USER_LOGIN, false);
	}

	public Boolean getUserProfile() {
		return pref.getBoolean(HAS_USER_PROFILE, false);
	}

	public int getId() {
		// Returns 0 when no user has been saved.
		return pref.getInt(KEY_USER_ID, 0);
	}

	public String getAccount() {
		// Missing user string fields come back as one fixed placeholder text rather than null.
		return pref.getString(KEY_USER_ACCOUNT, "未命名");
	}

	public String getPassword() {
		return pref.getString(KEY_USER_PASSWORD, "未命名");
	}

	public String getName() {
		return pref.getString(KEY_USER_NAME, "未命名");
	}

	public String getPhone() {
		return pref.getString(KEY_USER_PHONE, "未命名");
	}

	public int getCityId() {
		// A missing key parses the fallback "0" to 0; a saved value that is not a whole number
		// makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(pref.getString(KEY_USER_CITYID, "0"));
	}

	public String getPhoto() {
		return pref.getString(KEY_USER_PHOTO, "未命名");
	}

	public int getLevel() {
		return pref.getInt(KEY_USER_LEVEL, 0);
	}

	public int getActionPoint() {
		return pref.getInt(KEY_USER_ACTIONPOINT, 0);
	}

	public int getActionGold() {
		return pref.getInt(KEY_USER_ACTIONGOLD, 0);
	}

	public String getUpdateTime() {
		return pref.getString(KEY_USER_UPDATETIME, "未命名");
	}

	public String getRecordTime() {
		return pref.getString(KEY_USER_RECORDTIME, "未命名");
	}

	public void setOtherUser(User object) {
		this.otherUser = object;
	}

	public User getOtherUser() {
		return otherUser;
	}

	/**
	 * Update login session
	 * */
	public void updateUserSession(String account, String password) {
		// Storing account and password in pref
		editor.putString(KEY_USER_ACCOUNT, account);
		// Account and password land in the same commit below, so they are written as a pair.
		editor.putString(KEY_USER_PASSWORD, password);
		// commit changes
		editor.commit();
	}

	public void updateRequestFriendList(List<RequestFriend> requestFriendList) {
		// Keeps the caller's list in the field and also writes it as JSON; a null list is saved as
		// the text "null", which getRequestFriendList reads back as null.
		this.requestFriendList = requestFriendList;

		editor.putString(KEY_USER_ALLREQUEST,
				gson.toJson(requestFriendList, requestFriendListType));
		editor.commit();
	}

	public void updateFriendList(List<Friend> friendList) {
		this.friendList = friendList;

		editor.putString(KEY_USER_ALLFRIEND,
				gson.toJson(friendList, friendListType));
		editor.commit();
	}

	public List<RequestFriend> getRequestFriendList() {
		// Returns null when the list was never saved or after logoutUser; a saved empty list comes
		// back as an empty list, so null and empty mean different things.
		String object = pref.getString(KEY_USER_ALLREQUEST, null);
		if (object != null) {
			return gson.fromJson(object.toString(), requestFriendListType);
		} else {
			return null;
		}
	}

	public List<Friend> getFriendList() {
		String object = pref.getString(KEY_USER_ALLFRIEND, null);
		if (object != null) {
			// Parses with friendListType so each element comes back as a Friend; every call builds
			// a fresh list from the stored text rather than returning the friendList field.
			return gson.fromJson(object.toString(), friendListType);
		} else {
			return null;
		}
	}

}
