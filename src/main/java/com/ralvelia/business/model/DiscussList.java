/*
 * Gson model of one discussion list item: id, author user id, reward and message text, a type code
 * and the record time string.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class DiscussList {

	@SerializedName("id")
	public int id;// : 24,
	@SerializedName("userId")
	public int userId;// : 1,
	@SerializedName("reward")
	public String reward;// : "醒来",
	@SerializedName("msg")
	public String msg;// : "验收",
	@SerializedName("type")
	public int type;// : 1,
	@SerializedName("recordTime")
	public String recordTime;// : "2015-06-01 09:00:00"

}
