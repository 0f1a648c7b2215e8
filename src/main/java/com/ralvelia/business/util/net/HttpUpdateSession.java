/*
 * Unpacks the data object of a server response into the application's session managers with Gson,
 * in this order: the user, the user's rate, then the target, action and group lists. Each part is
 * stored as soon as it is parsed. A JSONException on a later key therefore leaves the earlier
 * parts updated and the later ones unchanged, and the exception is only printed.
 */
package com.ralvelia.business.util.net;

import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.model.net.UserRate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateSession {


	
	//更新session中数据
	public static void changeSession(JSONObject response)
	{
		Gson gson = new Gson();
		try {
			// Requires data.userInfo; if that key is missing, the method throws before any session
			// value changes.
			JSONObject userJsonObject = response.getJSONObject("data").getJSONObject("userInfo");
			User currentUser = gson.fromJson(userJsonObject.toString(), User.class);
			BaseApplication.getUserSessionManager().setUser(currentUser);
			
			// The rate sits one level deeper than the user, under data.otherInfo.
			JSONObject userRateJsonObject = response.getJSONObject("data")
					.getJSONObject("otherInfo").getJSONObject("userRate");
			UserRate userRate = gson.fromJson(userRateJsonObject.toString(), UserRate.class);
			BaseApplication.getUserSessionManager().setUserRate(userRate);	
			
			//所有的目标列表
			JSONArray targetArray = response.getJSONObject("data").getJSONArray("targetList");
			// The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
			// build ActionTargetGroup items rather than untyped maps.
			Type targetListType = new TypeToken<ArrayList<ActionTargetGroup>>(){}.getType();
			ArrayList<ActionTargetGroup> targetList = gson.fromJson(targetArray.toString(), targetListType);
			BaseApplication.getTargetGroupSessionManager().updateTargetList(targetList);
			
			//所有的行动列表
			JSONArray actionArray = response.getJSONObject("data").getJSONArray("actionList");
			Type actionListType = new TypeToken<ArrayList<ActionTarget>>(){}.getType();
			ArrayList<ActionTarget> actionList = gson.fromJson(actionArray.toString(), actionListType);
			BaseApplication.getActionGroupSessionManager().updateActionList(actionList);
			
			//所有的小组列表
			JSONArray groupArray = response.getJSONObject("data").getJSONArray("userGroupList");
			Type userGroupListType = new TypeToken<ArrayList<UserGroup>>(){}.getType();
			ArrayList<UserGroup> groupList = gson.fromJson(groupArray.toString(), userGroupListType);
			BaseApplication.getGroupSessionManager().updateGroupList(groupList);
			
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}
}
