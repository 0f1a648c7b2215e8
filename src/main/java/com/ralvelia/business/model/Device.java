/*
 * Gson model of a registered device: uuid, OS type code, token, last user id and two time strings,
 * set through the all-argument constructor and read through getters.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class Device {

	/**
	 * With no no-argument constructor, Gson creates instances without running this one and sets
	 * fields straight from JSON.
	 */
	public Device(String uuid, int osType, String token, int lastUserId,
			String updateTime, String recordTime) {
		this.uuid = uuid;
		this.osType = osType;
		this.token = token;
		this.lastUserId = lastUserId;
		this.updateTime = updateTime;
		this.recordTime = recordTime;
	}

	@SerializedName("uuid")
	public String uuid;
	@SerializedName("osType")
	public int osType;
	@SerializedName("token")
	public String token;
	@SerializedName("lastUserId")
	public int lastUserId;
	@SerializedName("updateTime")
	public String updateTime;
	@SerializedName("recordTime")
	public String recordTime;

	public String getUuid() {
		return uuid;
	}

	public int getOsType() {
		return osType;
	}

	public String getToken() {
		return token;
	}

	public int getLastUserId() {
		return lastUserId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getRecordTime() {
		return recordTime;
	}

}
