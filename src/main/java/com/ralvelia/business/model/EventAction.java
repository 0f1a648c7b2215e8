/*
 * Gson model of an event about an action, pairing the action's name, status and time strings with
 * the event's user id, action target id, type code and params string.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class EventAction {

	@SerializedName("id")
	public int id;// : 26,
	@SerializedName("name")
	public String name;// : "停车场",
	@SerializedName("startTime")
	public String startTime;
	@SerializedName("endTime")
	public String endTime;
	@SerializedName("finishTime")
	public String finishTime;
	@SerializedName("recordTime")
	public String recordTime;// : "2015-06-01 09:00:00"
	@SerializedName("status")
	public int status;// : 26,

	@SerializedName("userId")
	public int userId;
	@SerializedName("actionTargetId")
	public int actionTargetId;
	@SerializedName("type")
	public int type;// : 26,
	@SerializedName("params")
	public String params;// : "停车场",

}
