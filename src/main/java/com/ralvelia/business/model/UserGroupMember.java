/*
 * Gson model of one group membership; its userId field is filled from the JSON key id, not from a
 * key named userId.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * 分组内成员
 * 
 */
public class UserGroupMember {

	@SerializedName("userGroupId")
	public int userGroupId;// : 1,
	@SerializedName("id")
	public int userId;// : 1,
	@SerializedName("status")
	public int status;// : 24,
	@SerializedName("joinTime")
	public String joinTime;// : "2015-06-01",

}
