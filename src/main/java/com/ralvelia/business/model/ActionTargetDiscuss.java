/*
 * Gson model of one discussion entry on a task: the task id in actTarId, reward and message text,
 * a type code and the author's user id.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class ActionTargetDiscuss {

	@SerializedName("id")
	public int id;// : 4,
	@SerializedName("actTarId")
	public int actTarId;// : 24,
	@SerializedName("reward")
	public String reward;// : "没完成任务",
	@SerializedName("msg")
	public String msg;// : "不够努力啊",
	@SerializedName("type")
	public int type;// : 1,
	@SerializedName("userId")
	public int userId;// : 236,

}
