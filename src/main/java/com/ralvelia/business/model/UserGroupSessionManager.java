/*
 * Keeps the user's groups as a JSON list in a private SharedPreferences file, and keeps group
 * members and the current group only in memory. Each group lookup or edit first reads the whole
 * list back from preferences with Gson, changes it, then writes the whole list again through
 * updateGroupList. The stored JSON is therefore what counts, and the groupList field only mirrors
 * the last read or write. A second stored map of string keys to string values is saved and loaded
 * the same way under its own key.
 */
package com.ralvelia.business.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserGroupSessionManager {
	// Sharedpref file name
	private static final String PREFER_NAME = "business_user_group_session";

	// All Shared Preferences Keys
	private static final String ALL_GROUP_EXPLORED = "all_group";

	public static final String RONGYUN_GROUP_LIST = "rongyun_group_list";
	public UserGroup currentUserGroup;
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Shared Preferences
	SharedPreferences pref;
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	// Context
	Context _context;
	/**
	 * Member lists keyed by group id, held only in memory, so they do not survive this instance
	 * and logoutUsergroup does not clear them.
	 */
	public HashMap<Integer, List<User>> memberList = new HashMap<Integer, List<User>>();
	public HashMap<String, String> rongyunGroupList = new HashMap<String, String>();

	private Gson gson;
	private Type groupListType;
	private List<UserGroup> groupList;

	// Constructor
	public UserGroupSessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
		editor = pref.edit();

		gson = new Gson();
		groupList = new ArrayList<UserGroup>();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// UserGroup objects rather than untyped maps when reading the list.
		groupListType = new TypeToken<ArrayList<UserGroup>>() {
		}.getType();
	}

	/**
	 * Serializes the whole map and commits synchronously, replacing any map stored earlier.
	 */
	public void updateRongyunGroupList(HashMap<String, String> rongyunGroupList) {
		editor.putString(
				RONGYUN_GROUP_LIST,
				gson.toJson(rongyunGroupList,
						new TypeToken<HashMap<String, String>>() {
						}.getType()));
		editor.commit();
	}

	public HashMap<String, String> getRongyunGroupList() {
		HashMap<String, String> list = null;
		String jsonString = pref.getString(RONGYUN_GROUP_LIST, null);
		if (jsonString != null) {
			// The parsed map also replaces the rongyunGroupList field; when nothing is stored,
			// null is returned and the field keeps its old value.
			list = rongyunGroupList = gson.fromJson(jsonString.toString(),
					new TypeToken<HashMap<String, String>>() {
					}.getType());
		}
		return list;
	}
	
	public void deleteUserGroupById(int id) {
		groupList = getGroupList();
		if (groupList == null) {
			return;
		}
		for (int i = 0; i < groupList.size(); i++) {
			if (groupList.get(i).getId() == id) {
				// Decrementing i after a removal re-checks the element that shifted into slot i,
				// so adjacent groups with the same id are all removed.
				groupList.remove(i--);
			}
		}
		updateGroupList(groupList);
	}

	public UserGroup getUserGroupById(int id) {
		groupList = getGroupList();
		if (groupList == null) {
			return null;
		}
		for (UserGroup userGroup : groupList) {
			if (userGroup.getId() == id) {
				return userGroup;
			}
		}
		return null;
	}

	/**
	 * Clears every key in this preferences file, both the group list and the map, but leaves the
	 * in-memory fields as they are.
	 */
	public void logoutUsergroup() {
		editor.clear();
		editor.commit();
	}

	public UserGroup getUserGroupByName(String name) {
		groupList = getGroupList();
		if (groupList == null) {
			return null;
		}
		for (UserGroup userGroup : groupList) {
			if (userGroup.getName().equals(name)) {
				return userGroup;
			}
		}
		return null;
	}

	public void deleteUserGroupByName(String name) {
		groupList = getGroupList();
		if (groupList == null) {
			return;
		}
		Iterator<UserGroup> iterator = groupList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getName().equals(name)) {
				iterator.remove();
			}
		}
		updateGroupList(groupList);
	}

	public void addGroupItem(UserGroup userGroup) {
		// When no list is stored yet, a new empty one is started, so the first added group creates
		// the key.
		groupList = getGroupList();
		if (groupList == null) {
			groupList = new ArrayList<UserGroup>();
		}
		groupList.add(userGroup);
		updateGroupList(groupList);
	}

	public void addGroupList() {

	}

	public List<UserGroup> getGroupList() {
		List<UserGroup> list = null;
		String jsonString = pref.getString(ALL_GROUP_EXPLORED, null);
		if (jsonString != null) {
			// A freshly parsed list is returned on every call, so changes to it are stored only
			// once it is passed to updateGroupList.
			list = gson.fromJson(jsonString.toString(), groupListType);
		}
		return list;
	}

	public void updateGroupList(List<UserGroup> list) {
		groupList = list;
		editor.putString(ALL_GROUP_EXPLORED, gson.toJson(list, groupListType));
		editor.commit();
	}

	public void updateGroup(UserGroup userGroup) {
		groupList = getGroupList();
		if (groupList == null) {
			return;
		}
		for (int i = 0; i < groupList.size(); i++) {
			// Only the first group with a matching id is replaced; with no match, the list is
			// written back unchanged.
			if (groupList.get(i).id == userGroup.id) {
				groupList.set(i, userGroup);
				break;
			}
		}
		updateGroupList(groupList);
	}

	public void addGroupMember(int userGroupId, List<User> member) {
		memberList.put(userGroupId, member);
	}

	public List<User> getGroupMember(int userGroupId) {
		return memberList.get(userGroupId);
	}

	public void deleteGroupMember(int userGroupId, int id) {
		// Removes only the first member with that id, changing the list in place, so the put
		// stores the same list object again.
		List<User> list = memberList.get(userGroupId);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == id) {
				list.remove(i);
				break;
			}
		}
		memberList.put(userGroupId, list);
	}

	public void setCurrentUserGroup(UserGroup currentUserGroup) {
		this.currentUserGroup = currentUserGroup;
	}

	public UserGroup getCurrentUserGroup() {
		return currentUserGroup;
	}

}
