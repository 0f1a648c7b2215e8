/*
 * Gson data holder for one friend; each field is filled from the JSON key in its annotation, and
 * city id, phone and login time are kept as strings.
 */
package com.ralvelia.business.model.net;

import com.google.gson.annotations.SerializedName;

public class Friend {
	@SerializedName("friendId")
	public int friendId;
	@SerializedName("name")
	public String name;
	@SerializedName("actionPoint")
	public int actionPoint;
	@SerializedName("actionGold")
	public int actionGold;
	@SerializedName("level")
	public int level;
	@SerializedName("photo")
	public String photo;
	@SerializedName("cityId")
	public String cityId;
	@SerializedName("phone")
	public String phone;
	@SerializedName("lastLoginTime")
	public String lastLoginTime;
	
}
