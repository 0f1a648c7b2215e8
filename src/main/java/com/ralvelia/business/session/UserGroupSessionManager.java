package com.ralvelia.business.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvelia.business.model.User;
import com.ralvelia.business.model.UserGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Groups are stored in preferences as JSON. memberList maps group id to member list and lives in
 * memory only.
 */
public class UserGroupSessionManager {
  // Shared Preferences reference
  SharedPreferences pref;

  // Editor reference for Shared preferences
  SharedPreferences.Editor editor;

  // Context
  Context _context;

  // Shared pref mode
  int PRIVATE_MODE = Context.MODE_PRIVATE;

  // Sharedpref file name
  private static final String PREFER_NAME = "business_user_group_session";
  // All Shared Preferences Keys
  private static final String ALL_GROUP_EXPLORED = "all_group";

  private Gson gson;
  private  List<UserGroup> groupList;

  private Type groupListType;
  public UserGroup currentUserGroup;
  public HashMap<Integer, List<User>> memberList = new HashMap<>();
  // Constructor
  public UserGroupSessionManager(Context context) {
    this._context = context;
    pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
    editor = pref.edit();
    gson = new Gson();
    groupList = new ArrayList<>();
    groupListType = new TypeToken<ArrayList<UserGroup>>(){}.getType();
  }

  /**
   * Removes every group with this id. Does nothing when no list is stored.
   */
  public void deleteUserGroupById(int id) {
    groupList = this.getGroupList();
    if (groupList == null){
      return;
    }
    for ( int i = 0 ; i < groupList.size(); i++ ){
      if (groupList.get(i).getId() ==id){
        groupList.remove(i--);
      }
    }
    updateGroupList(groupList);
  }

  /**
   * Returns the first group with this id, or null, also when no list is stored.
   */
  public UserGroup getUserGroupById(int id) {
    groupList = this.getGroupList();
    if (groupList == null){
      return null;
    }
    Iterator<UserGroup> iterator = groupList.iterator();
    while(iterator.hasNext()){
      UserGroup userGroup = iterator.next();
      if(userGroup.getId() == id){
        return userGroup;
      }
    }
    return null;
  }

  public void logoutUsergroup(){
    editor.clear();
    editor.commit();
  }

  /**
   * Returns null when no list is stored. Every stored group needs a non-null name because equals is
   * called on it.
   */
  public UserGroup getUserGroupByName(String userGoupName) {
    groupList = this.getGroupList();
    if (groupList == null){
      return null;
    }
    Iterator<UserGroup> iterator = groupList.iterator();
    while(iterator.hasNext()){
      UserGroup userGroup = iterator.next();
      if(userGroup.getName().equals(userGoupName)){
        return userGroup;
      }
    }
    return null;
  }

  /**
   * iterator.remove() drops every group with this name, not just the first.
   */
  public void deleteUserGroupByName(String userGoupName) {
    groupList = this.getGroupList();
    if (groupList == null){
      return;
    }
    Iterator<UserGroup> iterator = groupList.iterator();
    while(iterator.hasNext()){
      if(iterator.next().getName().equals(userGoupName)){
        iterator.remove();
      }
    }
    updateGroupList(groupList);

  }

  public void addGroupItem(UserGroup userGroup){
    groupList = this.getGroupList();
    if (groupList == null){
      groupList = new ArrayList<UserGroup>();
    }
    groupList.add(userGroup);
    updateGroupList(groupList);
  }

  public void addGroupList(){

  }

  public List<UserGroup> getGroupList(){
    String groupListJson = pref.getString(ALL_GROUP_EXPLORED, null);
    if (groupListJson == null){
      return null;
    }

    return gson.fromJson(groupListJson.toString(), groupListType);
  }

  // The preference info Save/Update information
  public void updateGroupList(List<UserGroup> groupList) {
    this.groupList = groupList;
    editor.putString(ALL_GROUP_EXPLORED, gson.toJson(groupList, groupListType));
    editor.commit();
  }

  /**
   * Replaces the first group with the same id in place, so list order is kept. With no match, the
   * stored list is written back unchanged; with no stored list, nothing is done.
   */
  public void updateGroup(UserGroup userGroup) {
    groupList = this.getGroupList();
    if (groupList == null){
      return;
    }
    for ( int i = 0 ; i < groupList.size(); i++ ){
      if (groupList.get(i).id == userGroup.id){
        groupList.set(i, userGroup);
        break;
      }
    }
    updateGroupList(groupList);
  }

  /**
   * Replaces any list already kept for this group. The given list is held as passed.
   */
  public void addGroupMember(int groupId, List<User> userList){
    memberList.put(groupId,userList);
  }

  /**
   * Returns null for a group that has no members registered.
   */
  public List<User> getGroupMember(int groupId){
    return this.memberList.get(groupId);
  }

  /**
   * Members must be registered for groupId first. Only the first member with memberId is removed.
   */
  public void deleteGroupMember(int groupId,int memberId){
    List<User> userList = memberList.get(groupId);
    for (int i = 0; i < userList.size(); i++){
      if(userList.get(i).id == memberId){
        userList.remove(i);
        break;
      }
    }
    memberList.put(groupId,userList);
  }

  public void setCurrentUserGroup(UserGroup currentUserGroup) {
    this.currentUserGroup = currentUserGroup;
  }

  public UserGroup getCurrentUserGroup(){
    return currentUserGroup;
  }
}
