package com.ralvelia.business.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvelia.business.model.Message;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the message list stored as one JSON string under all_message.
 */
public class MessageSessionManager {
  // Shared Preferences reference
  SharedPreferences pref;

  // Editor reference for Shared preferences
  SharedPreferences.Editor editor;

  // Context
  Context _context;

  // Shared pref mode
  int PRIVATE_MODE = Context.MODE_PRIVATE;

  // Sharedpref file name
  private static final String PREFER_NAME = "business_message_session";
  // All Shared Preferences Keys
  private static final String ALL_MESSAGE_EXPLORED = "all_message";

  private Gson gson;
  private List<Message> messageList;

  private Type messageListType;

  // Constructor
  public MessageSessionManager(Context context) {
    this._context = context;
    pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
    editor = pref.edit();
    gson = new Gson();
    messageList = new ArrayList<>();
    messageListType = new TypeToken<ArrayList<Message>>(){}.getType();
  }

  /**
   * The stored list is read first. messageList then holds the stored messages plus this one,
   * and is stored back.
   */
  public void addMessage(Message message){
    messageList = this.getMessageList();
    if (messageList == null){
      messageList = new ArrayList<Message>();
    }
    messageList.add(message);
    editor.putString(ALL_MESSAGE_EXPLORED, gson.toJson(messageList, messageListType));
    editor.commit();
  }

  /**
   * Returns null when the key is absent. Each call parses a fresh list, using the TypeToken so
   * that elements come back as Message.
   */
  public List<Message> getMessageList(){
    String messageListJson = pref.getString(ALL_MESSAGE_EXPLORED, null);
    if (messageListJson == null){
      return null;
    }

    return gson.fromJson(messageListJson.toString(), messageListType);
  }
}
