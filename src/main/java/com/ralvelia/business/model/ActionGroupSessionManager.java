package com.ralvelia.business.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvelia.business.model.net.UserGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the action list as one JSON string in its own preferences file; every read decodes it
 * anew.
 */
public class ActionGroupSessionManager {
    private static final String PREFER_NAME = "business_action_session";

    private static final String ALL_GROUP_EXPLORED = "all_action";

    // 当前任务
    public ActionTarget currentActionTarget;
    ArrayList<ActionTargetGroup> targetList;
    private ArrayList<UserGroup> groupList;

    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;

    private List<ActionTarget> actionList;
    private Gson gson;
    private Type actionListType;

    public ActionGroupSessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
        gson = new Gson();
        actionList = new ArrayList<ActionTarget>();
        // The TypeToken keeps the element type, so Gson rebuilds ActionTarget objects instead of
        // generic maps.
        actionListType = new TypeToken<ArrayList<ActionTarget>>() {
        }.getType();
    }

    /**
     *
     * @param actionList
     *            The actions to store, saved in json format.
     *
     */
    public void updateActionList(List<ActionTarget> actionList) {
        this.actionList = actionList;
        editor.putString(ALL_GROUP_EXPLORED,
                gson.toJson(actionList, actionListType));
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    /**
     *
     * @return The stored actions, or null if none are stored.
     */
    public List<ActionTarget> getActionList() {
        // null means nothing was ever stored, which differs from a stored empty list.
        String jsonString = pref.getString(ALL_GROUP_EXPLORED, null);
        if (jsonString != null) {
            return gson.fromJson(jsonString.toString(),
                    actionListType);
        } else {
            return null;
        }
    }

    /**
     *
     * @param ai
     *            Add a new action.
     */
    public void addActionItem(ActionTarget ai) {
        actionList = getActionList();
        if (actionList == null) {
            actionList = new ArrayList<ActionTarget>();
        }
        actionList.add(ai);
        updateActionList(actionList);
    }


    /**
     * Clear session details
     * */
    public void logoutActionGroup() {
        // Clears every key in this preferences file; the in-memory current target and lists stay
        // as they are.
        editor.clear();
        editor.commit();
    }

    /**
     *
     * @param ai
     *            update the status of the stored action with the same name.
     */
    public void updateAction(ActionTarget ai) {
        // With no stored list there is nothing to update.
        actionList = getActionList();
        if (actionList == null) {
            return;
        }
        for (int i = 0; i < actionList.size(); i++) {
            // Matches by name, first hit only; only status is copied over.
            if (actionList.get(i).name.equals(ai.name)) {
                actionList.get(i).status = ai.status;
                break;
            }
        }
        updateActionList(actionList);
    }

    /**
     *  设置当前指定任务
     * @param actionTarget
     *
     */
    public void setCurrentActionTarget(ActionTarget actionTarget) {
        currentActionTarget = actionTarget;
    }

    /**
     * 设置当前任务列表
     *
     */
    public void setCurrentActionTargetList(ArrayList<ActionTargetGroup> targetList){
        this.targetList = targetList;
    }

    public ArrayList<ActionTargetGroup> getCurrentActionTargetList(){
        return targetList ;
    }

    public void setCurrentGroup(ArrayList<UserGroup> groupList) {
        this.groupList = groupList;
    }

    /**
     *
     * @param actionId
     *            Remove the action from list if action id matches.
     */
    public void deleteActionTarget(int actionId) {
        // With no stored list there is nothing to remove, as in updateAction.
        actionList = getActionList();
        if (actionList == null) {
            return;
        }
        for (int i = 0; i < actionList.size(); i++) {
            if (actionId == actionList.get(i).id) {
                actionList.remove(i--);
            }
        }
        updateActionList(actionList);
    }

    /**
     *
     * @return current action target.
     */
    public ActionTarget getCurrentActionTarget() {
        return currentActionTarget;
    }

    public ArrayList<UserGroup> getCurrentUserGroup() {
        return groupList;
    }

    /**
     *
     * @param id
     * @return action matching id, or null.
     */
    public ActionTarget getTheActionById(int id) {
        // The returned object is a decoded copy; changes to it are not saved unless passed to
        // updateActionList.
        actionList = getActionList();
        if (actionList == null) {
            return null;
        }
        for (int i = 0; i < actionList.size(); i++) {
            if (actionList.get(i).id == id) {
                return actionList.get(i);
            }
        }
        return null;
    }

    public List<ActionTarget> getTheActionListById(int id) {
        // Reads the cached list without reloading, and returns null rather than an empty list when
        // nothing matches.
        List<ActionTarget> list = null;
        for (int i = 0; i < actionList.size(); i++) {
            if (actionList.get(i).id == id) {
                if (list == null) {
                    list = new ArrayList<ActionTarget>();
                }
                list.add(actionList.get(i));
            }
        }
        return list;
    }

}
