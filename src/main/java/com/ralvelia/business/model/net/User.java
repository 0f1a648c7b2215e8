/*
 * Gson maps each response key, by its SerializedName, onto the matching public field. The getters
 * return the fields unchanged, and there are no setters, so values come only from Gson or direct
 * field writes.
 */
package com.ralvelia.business.model.net;

import com.google.gson.annotations.SerializedName;

/**
 * The user model (data.userInfo of the login routes, user/searchUser, userGroup/listUserMember).
 * Stored in the session as Gson JSON. Gson matches the annotated names.
 * "未命名", "" and null mean no value for photo and phone.
 */
public class User {
	@SerializedName("id")
	public int id;
	@SerializedName("account")
	public String account;
	@SerializedName("password")
	public String password;
	@SerializedName("name")
	public String name;
	@SerializedName("phone")
	public String phone;
	/**
	 * The city id is kept as text, unlike the numeric level, point and gold fields.
	 */
	@SerializedName("cityId")
	public String cityId;
	@SerializedName("photo")
	public String photo;
	/**
	 * Numeric fields stay 0 when the response leaves them out, so 0 cannot be told apart from a
	 * missing value.
	 */
	@SerializedName("level")
	public int level;
	@SerializedName("actionPoint")
	public int actionPoint;
	@SerializedName("actionGold")
	public int actionGold;
	// Unix seconds as text
	@SerializedName("lastLoginTime")
	public String lastLoginTime;
	/**
	 * The update and record times are kept as text exactly as received; nothing here parses them.
	 */
	@SerializedName("updateTime")
	public String updateTime;
	@SerializedName("recordTime")
	public String recordTime;

	public int getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getCityId() {
		return cityId;
	}

	public String getPhoto() {
		return photo;
	}

	public int getLevel() {
		return level;
	}

	public int getActionPoint() {
		return actionPoint;
	}

	public int getActionGold() {
		return actionGold;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getRecordTime() {
		return recordTime;
	}

}
