/*
 * Gson-mapped group record with public fields and read-only getters; UserGroupSessionManager
 * stores lists of it as JSON and finds entries by id and by name.
 */
package com.ralvelia.business.model.net;

import com.google.gson.annotations.SerializedName;

public class UserGroup {
	@SerializedName("id")
	public int id;
	@SerializedName("codeId")
	public String codeId;
	@SerializedName("name")
	public String name;
	@SerializedName("memo")
	public String memo;
	@SerializedName("userId")
	public int userId;
	@SerializedName("photo")
	public String photo;
	@SerializedName("recordTime")
	public String recordTime;
	@SerializedName("updateTime")
	public String updateTime;
	@SerializedName("status")
	public int status;

	/**
	 * Sets only five fields; codeId, photo and both times stay null unless Gson fills them from
	 * JSON.
	 */
	public UserGroup(int id, String name, String memo, int userId, int status) {
		super();
		this.id = id;
		this.name = name;
		this.memo = memo;
		this.userId = userId;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getCodeId() {
		return codeId;
	}

	public String getName() {
		return name;
	}

	public String getDemo() {
		return memo;
	}

	public int getUserId() {
		return userId;
	}

	public String getPhoto() {
		return photo;
	}

	public int getStatus() {
		return status;
	}
}
