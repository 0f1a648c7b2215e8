/*
 * Gson model of an event about a target, carrying its name, record time and percent with the user
 * id, action target id, type code and params string.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class EventTarget {

	@SerializedName("id")
	public int id;// : 26,
	@SerializedName("name")
	public String name;// : "停车场",
	@SerializedName("recordTime")
	public String recordTime;// : "2015-06-01 09:00:00"
	@SerializedName("percent")
	public int percent;// : 26,

	@SerializedName("userId")
	public int userId;
	@SerializedName("actionTargetId")
	public int actionTargetId;
	@SerializedName("type")
	public int type;// : 26,
	@SerializedName("params")
	public String params;// : "停车场",

}
