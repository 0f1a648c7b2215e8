/*
 * Gson model of a single task: its id and name, creator and leader ids, time strings, target-group
 * id, weight, reminder value and status, each bound to the JSON key named in its annotation.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

/**
 * 实际任务
 *
 */
public class ActionTarget {

	@SerializedName("id")
	public int id;// : 24,
	@SerializedName("name")
	public String name;
	@SerializedName("userId")
	public int userId; // 创建人员 UID
	@SerializedName("leaderId")
	public int leaderId; // 任务关联 领导人 UID
	@SerializedName("startTime")
	public String startTime;// : "2015-06-01 09:00:00",
	@SerializedName("endTime")
	public String endTime;// : "2015-06-02 18:00:00",
	@SerializedName("finishTime")
	public String finishTime;// : "2015-06-02 18:01:00",
	@SerializedName("actTarGroupId")
	public int actTarGroupId; // 目标组 id
	@SerializedName("weight")
	public int weight; // 任务权重
	@SerializedName("remaindTime")
	public int remaindTime;// : 1,
	@SerializedName("status")
	public int status;// : 1,
	@SerializedName("updateTime")
	public String updateTime;// : "2015-06-01",
	@SerializedName("recordTime")
	public String recordTime;// : "2015-06-01"

	/**
	 * Leaves every field at its default of 0 or null; Gson can use it and then fill fields from
	 * JSON.
	 */
	public ActionTarget() {

	}

	/**
	 * Sets every field except leaderId, which stays 0 and must be assigned separately.
	 */
	public ActionTarget(int id, String name, int userId, String startTime, String endTime, String finishTime, int actTarGroupId, int weight, int remaindTime, int status, String updateTime, String recordTime) {
		this.id = id;
		this.name = name;
		this.userId = userId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.finishTime = finishTime;
		this.actTarGroupId = actTarGroupId;
		this.weight = weight;
		this.remaindTime = remaindTime;
		this.status = status;
		this.updateTime = updateTime;
		this.recordTime = recordTime;
	}

}
