/*
 * Stores a list of ActionTarget in a private SharedPreferences file as one Gson JSON string under
 * one key, and also keeps some values that live only in memory. Every list method except
 * getTheActionListById first reloads the stored list into actionList, changes it, and writes the
 * whole list back through updateActionList. When nothing is stored, getActionList returns null and
 * callers treat that as empty. The current target, the target-group list and the user-group list
 * are plain fields that are never saved.
 */
package com.ralvelia.business.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.UserGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActionGroupSessionManager {
  // Shared Preferences reference
  SharedPreferences pref;

  // Editor reference for Shared preferences
  SharedPreferences.Editor editor;

  // Context
  Context _context;

  // Shared pref mode
  int PRIVATE_MODE = Context.MODE_PRIVATE;

  // Sharedpref file name
  private static final String PREFER_NAME = "business_action_session";
  // All Shared Preferences Keys
  private static final String ALL_GROUP_EXPLORED = "all_action";

  private Gson gson;
  /**
   * Cache of the last loaded or saved list. Most methods overwrite it from storage, but
   * getTheActionListById reads it as it stands.
   */
  private  List<ActionTarget> actionList;

  private Type actionListType;
  /**
   * Held in memory only and never saved to preferences.
   */
  public ActionTarget currentActionTarget;
  ArrayList<ActionTargetGroup> targetList;

  private ArrayList<UserGroup>  groupList;
  // Constructor
  public ActionGroupSessionManager(Context context) {
    this._context = context;
    pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
    editor = pref.edit();
    gson = new Gson();
    actionList = new ArrayList<>();
    // The TypeToken keeps the generic element type, so Gson decodes ActionTarget objects and not a
    // raw list of maps.
    actionListType = new TypeToken<ArrayList<ActionTarget>>(){}.getType();
  }

  // The preference info Save/Update information
  public void updateActionList(List<ActionTarget>  actionList) {
    this.actionList = actionList;
    editor.putString(ALL_GROUP_EXPLORED, gson.toJson(actionList, actionListType));
    // commit writes synchronously, so a later getActionList sees the new JSON.
    editor.commit();
  }

  public List<ActionTarget> getActionList(){
    String actionListJson = pref.getString(ALL_GROUP_EXPLORED, null);
    if (actionListJson == null){
      // Returns null, not an empty list, when nothing has been saved or after logout.
      return null;
    }

    // Each call decodes new objects, so edits to the returned list are kept only after they are
    // passed to updateActionList.
    return gson.fromJson(actionListJson.toString(), actionListType);
  }

  public void addActionItem(ActionTarget actionTarget){
    // Reloads the stored list so the item is appended to it. For example, stored [a, b] plus c is
    // saved as [a, b, c].
    actionList = this.getActionList();
    if (actionList == null){
      actionList = new ArrayList<ActionTarget>();
    }
    actionList.add(actionTarget);
    updateActionList(actionList);
  }

  public void logoutActionGroup(){
    // Clears every key in this preferences file. The in-memory fields, such as
    // currentActionTarget, keep their values.
    editor.clear();
    editor.commit();
  }

  /**
   * Does nothing when no list is stored. Entries are matched by name. Only the first match is
   * changed, and only its status is copied.
   */
  public void updateAction(ActionTarget actionTarget){
    actionList = this.getActionList();
    if (actionList == null){
      return;
    }
    for ( int i = 0 ; i < actionList.size(); i++ ){
      // Stored entries need a non-null name, because equals is called on them.
      if (actionList.get(i).name.equals(actionTarget.name)){
        actionList.get(i).status = actionTarget.status;
        break;
      }
    }
    updateActionList(actionList);
  }

  public void setCurrentActionTarget(ActionTarget actionTarget){
    currentActionTarget = actionTarget;
  }

  public void setCurrentActionTargetList(ArrayList<ActionTargetGroup> targetList) {
    this.targetList = targetList;
  }

  public ArrayList<ActionTargetGroup> getCurrentActionTargetList(){
    return this.targetList;
  }
  public void setCurrentGroup(ArrayList<UserGroup>  groupList) {
    this.groupList = groupList;
  }

  /**
   * Removes every entry with this id. Does nothing when no list is stored.
   */
  public void deleteActionTarget(int id) {
    actionList = this.getActionList();
    if (actionList == null){
      return;
    }
    for ( int i = 0 ; i < actionList.size(); i++ ){
      if (id ==actionList.get(i).id){
        // Stepping back keeps the index on the element that shifted into this slot. For example,
        // ids [3, 3, 5] with id 3 give [3, 5], then [5], and then 5 is checked.
        actionList.remove(i--);
      }
    }
    updateActionList(actionList);
  }

  public ActionTarget getCurrentActionTarget(){
    return currentActionTarget;
  }

  public ArrayList<UserGroup>  getCurrentUserGroup(){
    return groupList;
  }

  public ActionTarget getTheActionById(int id){
    actionList = this.getActionList();
    if (actionList == null){
      return null;
    }
    for ( int i = 0 ; i < actionList.size(); i++ ){
      if (id ==actionList.get(i).id){
        // Returns a newly decoded object, so changing it has no effect on storage.
        return actionList.get(i);
      }
    }
    return null;
  }

  /**
   * Uses the cached list without reloading it, and returns every match, or an empty list when none
   * match.
   */
  public List<ActionTarget> getTheActionListById(int id){
    List<ActionTarget> theActionList = new ArrayList<ActionTarget>();
    for ( int i = 0 ; i < actionList.size(); i++ ){
      if (id ==actionList.get(i).id){
        theActionList.add(actionList.get(i));
      }
    }
    return theActionList;
  }
}
