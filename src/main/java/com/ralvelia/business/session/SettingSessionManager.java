/*
 * Persists the two reminder switches, daily and per action, in a private SharedPreferences file.
 * Each setter commits at once, and each getter returns true when the switch was never stored, so
 * reminders start enabled. PushService reads both switches through
 * BaseApplication.settingSessionManager before posting.
 */
package com.ralvelia.business.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SettingSessionManager {
	private static final String PREFER_NAME = "business_setting_session";
	private static final String KEY_SESSION_REMINAD_DAY = "key_session_remaind_day";
	private static final String KEY_SESSION_REMINAD_ACTION = "key_session_remaind_action";
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	private Context mContext;
	private int PRIVATE_MODE = Context.MODE_PRIVATE;
	private Gson mGson = new Gson();
	public SettingSessionManager(Context context){
		this.mContext =context;
		mPref =mContext.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
		// One editor is kept for the object's lifetime and shared by both setters.
		mEditor =mPref.edit();
	}
	public void setDayRemaind(Boolean isDayRemaind){
		mEditor.putBoolean(KEY_SESSION_REMINAD_DAY, isDayRemaind);
		// commit writes synchronously, so the new value is on disk when the setter returns.
		mEditor.commit();
	}
	public boolean getDayRemaind(){
		return mPref.getBoolean(KEY_SESSION_REMINAD_DAY, true);
	}
	public void setActionRemaind(Boolean isActionRemaind){
		mEditor.putBoolean(KEY_SESSION_REMINAD_ACTION, isActionRemaind);
		mEditor.commit();
	}
	public boolean getActionRemaind(){
		return mPref.getBoolean(KEY_SESSION_REMINAD_ACTION, true);
	}
}
