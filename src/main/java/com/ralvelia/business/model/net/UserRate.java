/*
 * Gson-mapped progress counters for one user: totals and finished counts for targets and for
 * actions, the actionWeightACount count, and record and update times as strings. The getters
 * expose only the counts, so the user id and times are read through the public fields.
 */
package com.ralvelia.business.model.net;

import com.google.gson.annotations.SerializedName;

public class UserRate {
	@SerializedName("userId")
	public int userId;
	@SerializedName("targetAllCount")
	public int targetAllCount;
	@SerializedName("targetFinishCount")
	public int targetFinishCount;
	@SerializedName("actionAllCount")
	public int actionAllCount;
	@SerializedName("actionFinishCount")
	public int actionFinishCount;
	@SerializedName("actionWeightACount")
	public int actionWeightACount;
	@SerializedName("recordTime")
	public String recordTime;
	@SerializedName("updateTime")
	public String updateTime;

	public int getTargetAllCount() {
		return targetAllCount;
	}

	public int getTargetFinishCount() {
		return targetFinishCount;
	}

	public int getActionAllCount() {
		return actionAllCount;
	}

	public int getActionFinishCount() {
		return actionFinishCount;
	}

	public int getActionWeightACount() {
		return actionWeightACount;
	}

}
