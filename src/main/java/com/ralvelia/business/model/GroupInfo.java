/*
 * Gson model of a user group summary: group id, name, photo string and code id.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class GroupInfo {

	@SerializedName("userGroupId")
	public int userGroupId;// : 9,
	@SerializedName("name")
	public String name;// : "testUser1",
	@SerializedName("photo")
	public String photo;// : "2015-06-01 09:00:00",
	@SerializedName("codeId")
	public String codeId;// : "ewjjxjx"

}
