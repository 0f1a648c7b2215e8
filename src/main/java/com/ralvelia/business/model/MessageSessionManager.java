/*
 * Keeps a list of Message objects as one JSON string in the business_message_session
 * SharedPreferences file. addMessage reads the stored list, appends and writes it back with
 * commit, while getMessageList parses a new copy from storage on each call.
 */
package com.ralvelia.business.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageSessionManager {

	private static final String PREFER_NAME = "business_message_session";

	private static final String ALL_MESSAGE_EXPLORED = "all_message";

	int PRIVATE_MODE = Context.MODE_PRIVATE;
	// Shared Preferences
	SharedPreferences pref;
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	// Context
	Context _context;

	private Gson gson;

	/**
	 * Only mirrors the last list written by addMessage; getMessageList never reads it.
	 */
	private List<Message> messageList;
	private Type messageListType;

	public MessageSessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
		editor = pref.edit();
		gson = new Gson();
		messageList = new ArrayList<Message>();
		// TypeToken keeps the ArrayList<Message> element type that erasure would lose, so Gson
		// parses elements as Message rather than as maps.
		messageListType = new TypeToken<ArrayList<Message>>() {
		}.getType();

	}

	/**
	 * Starts from the stored list, or a new empty one when nothing is stored, and stores it back.
	 */
	public void addMessage(Message m) {
		messageList = getMessageList();
		if (messageList==null) {
			messageList = new ArrayList<Message>();
		}
		messageList.add(m);
		editor.putString(ALL_MESSAGE_EXPLORED, gson.toJson(messageList, messageListType));
		editor.commit();
	}

	/**
	 * Returns null, not an empty list, when nothing is stored; each call parses a new copy, so
	 * changing it does not change storage.
	 */
	public List<Message> getMessageList() {
		String jsonString = pref.getString(ALL_MESSAGE_EXPLORED, null);
		if (jsonString != null) {
			return gson.fromJson(jsonString.toString(),
					messageListType);
		} else {
			return null;
		}
	}

}
