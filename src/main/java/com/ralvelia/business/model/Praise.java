package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills fields by key; recordTime is kept as plain text.
 */
public class Praise {

	@SerializedName("id")
	public int id;// : 4,
	@SerializedName("userId")
	public int userId;// : 24,
	@SerializedName("name")
	public String name;// : "没完成任务",
	@SerializedName("recordTime")
	public String recordTime;// : "不够努力啊",

}
