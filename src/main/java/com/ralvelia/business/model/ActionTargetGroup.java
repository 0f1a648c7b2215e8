/*
 * Gson model of a target group, with getters for its id, name, start and end times and percent.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

/**
 * 目标组：对应Target Groups页面
 * 
 */
public class ActionTargetGroup {
	/**
	 * Takes isEnd but stores nothing from it, so every field starts at 0 or null until Gson or
	 * direct assignment fills it.
	 */
	public ActionTargetGroup(boolean isEnd) {
	}

	@SerializedName("id")
	public int id;//主键id
	@SerializedName("name")
	public String name;//目标组名称
	@SerializedName("userId")
	public int userId;//创建人UID
	@SerializedName("leaderId")
	public int leaderId;         //领导UID
	@SerializedName("startTime")
	public String startTime;//创建时间
	@SerializedName("endTime")
	public String endTime;//完成后时间
	@SerializedName("finishTime")
	public String finishTime;//判定超时时间
	@SerializedName("percent")
	public int percent;
	@SerializedName("memo")
	public String memo;//备注
	@SerializedName("updateTime")
	public String updateTime;
	@SerializedName("recordTime")
	public String recordTime;
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public int getPercent() {
		return percent;
	}

}
