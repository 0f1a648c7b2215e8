/*
 * Gson model for one action event log entry, each field bound to the JSON key named in its
 * annotation.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class ActionEventLog {

	@SerializedName("id")
	public int id;// : 26,
	@SerializedName("userId")
	public int userId;// : 236,
	@SerializedName("actionTargetId")
	public int actionTargetId;// : 24,
	@SerializedName("type")
	public int type;// : 24,
	@SerializedName("params")
	public String params;// : "停车场",

}
