package com.ralvelia.business.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.GroupInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Target groups are stored as one JSON string. currentActionTargetGroup and currentGroupList are
 * held in memory only.
 */
public class TargetGroupSessionManager {
  // Shared Preferences reference
  SharedPreferences pref;

  // Editor reference for Shared preferences
  SharedPreferences.Editor editor;

  // Context
  Context _context;

  // Shared pref mode
  int PRIVATE_MODE = Context.MODE_PRIVATE;

  // Sharedpref file name
  private static final String PREFER_NAME = "business_target_session";
  // All Shared Preferences Keys
  private static final String ALL_GROUP_EXPLORED = "all_target";

  private Gson gson;
  private  List<ActionTargetGroup> targetList;

  private Type targetListType;

  private ActionTargetGroup currentActionTargetGroup;

  private List<GroupInfo> currentGroupList;
  // Constructor
  public TargetGroupSessionManager(Context context) {
    this._context = context;
    pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
    editor = pref.edit();
    gson = new Gson();
    targetList = new ArrayList<>();
    targetListType = new TypeToken<ArrayList<ActionTargetGroup>>(){}.getType();
  }

  /**
   * Clears every key in this preferences file. Fields in memory keep their values.
   */
  public void logoutTargetGroup(){
    editor.clear();
    editor.commit();
  }

  public void clean() {
  }

  /**
   * Returns null when nothing has been stored. Each call parses a new list.
   */
  public List<ActionTargetGroup> getTargetList(){
    String targetListJson = pref.getString(ALL_GROUP_EXPLORED, null);
    if (targetListJson == null){
      return null;
    }

    return gson.fromJson(targetListJson.toString(), targetListType);
  }

  /**
   * Read, append, write back. No duplicate check is made by id.
   */
  public void addTargetItem(ActionTargetGroup actionTargetGroup){
    targetList = this.getTargetList();
    if (targetList == null){
      targetList = new ArrayList<ActionTargetGroup>();
    }
    targetList.add(actionTargetGroup);
    updateTargetList(targetList);
  }

  public void setCurrentActionTargetGroup(ActionTargetGroup actionTargetGroup){
    currentActionTargetGroup = actionTargetGroup;
  }

  public void setCurrentGroupList(List<GroupInfo> currentGroupList){
    this.currentGroupList = currentGroupList;
  }

  /**
   * Returns the first group with this id, or null, also when no list is stored.
   */
  public ActionTargetGroup getTargetById(int id){
    targetList = this.getTargetList();
    if (targetList == null){
      return null;
    }
    Iterator<ActionTargetGroup> iterator = targetList.iterator();
    while(iterator.hasNext()){
      ActionTargetGroup aciontTargetGroup = iterator.next();
      if(aciontTargetGroup.getId() == id){
        return aciontTargetGroup;
      }
    }
    return null;
  }

  public ActionTargetGroup getCurrActionTargetGroup(){
    return this.currentActionTargetGroup;
  }

  public List<GroupInfo> getCurrentGroupList(){
    return this.currentGroupList;
  }

  /**
   * Does nothing when no list is stored. A matching group is removed and the replacement is appended,
   * so it moves to the end of the stored order. If no id matches, nothing is added.
   */
  public void updateTarget(ActionTargetGroup currentTarget) {
    targetList = this.getTargetList();
    if (targetList == null){
      return;
    }
    for ( int i = 0 ; i < targetList.size(); i++ ){
      if (targetList.get(i).getId() == currentTarget.getId()){
        targetList.remove(i);
        targetList.add(currentTarget);
      }
    }
    updateTargetList(targetList);
  }

  /**
   * Replaces the whole stored list and keeps the given list as the cache.
   */
  public void updateTargetList(List<ActionTargetGroup> targetList) {
    this.targetList = targetList;
    editor.putString(ALL_GROUP_EXPLORED, gson.toJson(targetList, targetListType));
    editor.commit();
  }
}
