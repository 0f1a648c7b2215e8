/*
 * Stores a list of ActionTargetGroup objects as one JSON string in the business_target_session
 * SharedPreferences file, and holds the current group and GroupInfo list in memory. Each read or
 * change reloads the list from preferences first; addTargetItem and updateTarget modify it and
 * write it back through updateTargetList, which commits. The in-memory current group and group
 * list are not touched by logoutTargetGroup.
 */
package com.ralvelia.business.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TargetGroupSessionManager {
	private static final String PREFER_NAME = "business_target_session";

	private static final String ALL_GROUP_EXPLORED = "all_target";

	/**
	 * Held only in memory for the life of this instance and never written to preferences.
	 */
	private ActionTargetGroup currentActionTargetGroup;
	private List<GroupInfo> currentGroupList;
	/**
	 * Last list read or written; reassigned by each method that touches storage.
	 */
	private List<ActionTargetGroup> targetList;

	int PRIVATE_MODE = Context.MODE_PRIVATE;
	// Shared Preferences
	SharedPreferences pref;
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	// Context
	Context _context;

	private Gson gson;
	private Type targetListType;

	public TargetGroupSessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
		editor = pref.edit();
		gson = new Gson();
		targetList = new ArrayList<ActionTargetGroup>();
		targetListType = new TypeToken<ArrayList<ActionTargetGroup>>() {
		}.getType();
	}

	/**
	 * Clear session details
	 */
	public void logoutTargetGroup() {
		// clear removes every key in this preferences file, not only the target list.
		editor.clear();
		editor.commit();
	}

	/**
	 * 
	 * @return The stored target groups, or null if none are stored.
	 */
	public List<ActionTargetGroup> getTargetList() {
		// Returns null rather than an empty list when nothing is stored.
		String jsonString = pref.getString(ALL_GROUP_EXPLORED, null);
		if (jsonString != null) {
			return gson.fromJson(jsonString.toString(),
					targetListType);
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @param c
	 *            Add new group.
	 */
	public void addTargetItem(ActionTargetGroup c) {
		// Reads storage first so the append works on what was last committed rather than on an
		// older copy in the field.
		targetList = getTargetList();// 先获取全部
		if (targetList == null) {
			targetList = new ArrayList<ActionTargetGroup>();
		}
		// No id check is made, so adding a group whose id is already stored keeps both entries.
		targetList.add(c);// 添加数据
		updateTargetList(targetList);// 最后更新储存
	}

	/**
	 * 
	 * @param list
	 *            The target groups to store, saved in json format.
	 */
	public void updateTargetList(List<ActionTargetGroup> list) {
		// The field keeps the caller's list reference, so the caller's later edits show here until
		// the next reload.
		this.targetList =  list;
		editor.putString(ALL_GROUP_EXPLORED,
				gson.toJson(list, targetListType));
		editor.commit();
	}

	public void clean() {

	}

	/**
	 * 
	 * @param id
	 * @return target group matching id, or null.
	 */
	public ActionTargetGroup getTargetById(int id) {
		// Linear scan of a freshly parsed list that returns the first id match, or null when
		// nothing is stored or nothing matches.
		targetList = getTargetList();// 先获取全部
		if (targetList == null) {
			return null;
		}
		ActionTargetGroup aciontTargetGroup;
		for (Iterator<ActionTargetGroup> iterator = targetList.iterator(); iterator.hasNext();) {
			aciontTargetGroup = iterator.next();
			if (aciontTargetGroup.getId()==id) {
				return aciontTargetGroup;
			}
		}
		return null;
	}

	public void setCurrentActionTargetGroup(ActionTargetGroup actionTargetGroup) {
		currentActionTargetGroup = actionTargetGroup;
	}

	public ActionTargetGroup getCurrActionTargetGroup() {
		return currentActionTargetGroup;
	}

	public void setCurrentGroupList(List<GroupInfo> groupList) {
		currentGroupList = groupList;
	}

	public List<GroupInfo> getCurrentGroupList() {
		return currentGroupList;
	}

	public void updateTarget(ActionTargetGroup a) {
		targetList = getTargetList();// 先获取全部
		// With no stored list there is nothing to update.
		if (targetList == null) {
			return;
		}
		// A match is removed and the new group appended, so its position moves to the end:
		// updating id 2 in [1,2,3] gives [1,3,2] at i=1, then at i=2 the appended item matches
		// again and is removed and re-added, leaving [1,3,2]. With no match the list is still
		// rewritten unchanged.
		for (int i = 0; i < targetList.size(); i++) {
			if (targetList.get(i).getId() == a.getId()) {
				targetList.remove(i);
				targetList.add(a);
			}
		}
		updateTargetList(targetList);
	}

}
